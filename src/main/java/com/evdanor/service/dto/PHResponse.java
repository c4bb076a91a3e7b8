/*
 * Holds the result or the exception of a served call, set through setters by the side that served
 * it. A caller detects failure by a non-null exception, as the runtime test does for an unknown
 * method.
 */
package com.evdanor.service.dto;

import com.evdanor.service.exception.EvdanorException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer to a PHRequest: the method's result, or the exception it ended with.
 */
public class PHResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed Serializable so the result can travel in the reply body.
	 */
	private Serializable responseObj;
	private EvdanorException exception;
	private final Map<String, Object> payloadAttributes = new HashMap<>();

	public Serializable getResponseObj() {
		return responseObj;
	}

	public void setResponseObj(Serializable responseObj) {
		this.responseObj = responseObj;
	}

	public EvdanorException getException() {
		return exception;
	}

	public void setException(EvdanorException exception) {
		this.exception = exception;
	}

	public void addPayloadAttribute(String name, Object value) {
		payloadAttributes.put(name, value);
	}
}
