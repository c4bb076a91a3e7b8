package com.evdanor.service.exception;

/**
 * Unchecked, so a generated client can rethrow it from methods that do not declare it. A service
 * listener marks it processed once it has a reference and has been recorded.
 */
public class EvdanorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a service listener assigns it. The same value becomes the id of the ExceptionDTO
	 * sent to the stats service.
	 */
	private String reference;
	private boolean processed;
	/**
	 * The class is sent as text, as a simple name such as "IllegalArgumentException", so the
	 * caller needs no copy of the cause's class.
	 */
	private String className;
	private String stacktrace;
	private String code;

	public EvdanorException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), or null when the cause is null.
	 */
	public EvdanorException(Throwable cause) {
		super(cause);
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
