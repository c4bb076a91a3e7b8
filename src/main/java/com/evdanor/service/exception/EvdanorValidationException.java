package com.evdanor.service.exception;

import java.util.List;

/**
 * Thrown when a request fails validation, carrying one message per failed rule.
 */
public class EvdanorValidationException extends EvdanorException {

	private static final long serialVersionUID = 1L;

	private final List<String> validationErrors;

	public EvdanorValidationException(String message, List<String> validationErrors) {
		super(message);
		// The list is stored as passed, not copied, so later changes to it show here; it may be
		// null.
		this.validationErrors = validationErrors;
	}

	public List<String> getValidationErrors() {
		return validationErrors;
	}
}
