/*
 * Message-only EvdanorException subtype, catchable apart from other EvdanorExceptions.
 */
package com.evdanor.service.exception;

public class EvdanorServiceTimeoutException extends EvdanorException {

	private static final long serialVersionUID = 1L;

	public EvdanorServiceTimeoutException(String message) {
        super(message);
    }
	
}
