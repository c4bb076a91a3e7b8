package com.evdanor.service.licence;

import com.evdanor.service.dto.PHRequest;

/**
 * An interface that can be used to find out what the current licence consumption
 * for an entity is.
 */
public interface CurrentLicenceConsumptionProvider {
	/**
	 * Implementations may return null, as the default one always does.
	 */
	public Long getCount(PHRequest phRequest);
}
