/*
 * Serializable, mutable carrier of two strings, a reference and a stack trace, passed to
 * IErrorService.saveError; both stay null until set.
 */
package com.evdanor.service.error.dto;

import java.io.Serializable;

public class SaveErrorRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String reference;
	
	private String stackTrace;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	
	
}
