/*
 * Hamcrest matcher that accepts an EvdanorValidationException whose getValidationErrors() result
 * contains the expected message; describeTo reports that message in failure output.
 */
package com.evdanor.service.exception;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public class EvdanorValidationExceptionCodeContains extends TypeSafeMatcher<EvdanorValidationException> {

    private final String message;

    public EvdanorValidationExceptionCodeContains(String message) {
        this.message = message;
    }

    public void describeTo(Description description) {
        description.appendText("expected message ").appendValue(message);
    }

    @Override
    protected boolean matchesSafely(EvdanorValidationException item) {
        // A null result is a mismatch rather than a NullPointerException.
        return item.getValidationErrors() != null && item.getValidationErrors().contains(message);
    }
}
