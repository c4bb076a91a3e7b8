/*
 * Service contract, extending EvdanorService, with one operation that takes a SaveErrorRequest.
 */
package com.evdanor.service.error;

import com.evdanor.service.EvdanorService;
import com.evdanor.service.error.dto.SaveErrorRequest;

public interface IErrorService extends EvdanorService {
	void saveError(SaveErrorRequest saveErrorRequest);
}
