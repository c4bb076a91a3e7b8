/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.evdanor.licence.exception;

public class LicenceException extends Exception {

private static final long serialVersionUID = 1L;

    public LicenceException(String message) {
        super(message);
    }
	
}
