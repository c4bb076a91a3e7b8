package com.evdanor.service.annotation;

/**
 * OLD_STYLE clients follow the legacy path; TRY clients only need the annotations.
 */
public enum PHClientType {
	/**
	 * Client uses the old syntax and has to extend ServiceInvocationContext
	 */
	OLD_STYLE, 
	/**
	 * Client just has to have annotations
	 */
	TRY;
}
