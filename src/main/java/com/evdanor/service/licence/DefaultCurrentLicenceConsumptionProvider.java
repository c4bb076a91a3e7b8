package com.evdanor.service.licence;

import com.evdanor.service.dto.PHRequest;

/**
 * Default implementation that always returns null; it is fed the PHRequest of the call
 * whose consumption is being checked.
 */
public class DefaultCurrentLicenceConsumptionProvider implements CurrentLicenceConsumptionProvider {

	@Override
	public Long getCount(PHRequest phRequest) {
		// The request is ignored, so every caller receives null rather than a count.
		return null;
	}

}
