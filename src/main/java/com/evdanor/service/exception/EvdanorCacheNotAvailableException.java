/*
 * EvdanorException subtype built only from a message, with no cause constructor.
 */
package com.evdanor.service.exception;

public class EvdanorCacheNotAvailableException extends EvdanorException {

	private static final long serialVersionUID = 1L;

	public EvdanorCacheNotAvailableException(String message) {
        super(message);
    }
	
}
