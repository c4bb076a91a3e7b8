/*
 * Checked exception that SampleServiceImpl.check throws for the input "checked".
 */
package com.evdanor.sample.service;

public class SampleCheckedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SampleCheckedException(String message) {
        super(message);
    }
}
