/*
 * Tests three utilities: reference generation, serialization round trips with serialVersionUID
 * detection, and the code matcher for validation exceptions.
 */
package com.evdanor.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdanor.service.exception.EvdanorValidationException;
import com.evdanor.service.exception.EvdanorValidationExceptionCodeContains;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class UtilsTest {

    /**
     * The two nested classes differ only in declaring serialVersionUID, which isValid is expected
     * to detect.
     */
    static class WithUID implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    static class WithoutUID implements Serializable {
    }

    @Test
    public void referenceIsDatePlusEightChars() {
        // ddMMyy gives six digits, so a reference is those digits followed by eight uppercase
        // letters or digits, optionally after a prefix such as "ERR".
        String date = new SimpleDateFormat("ddMMyy").format(new Date());
        assertTrue(ReferenceUtils.generateReference().matches(date + "[A-Z0-9]{8}"));
        assertTrue(ReferenceUtils.generateReference("ERR").matches("ERR" + date + "[A-Z0-9]{8}"));
    }

    @Test
    public void serialization() {
        int[] value = {1, 2, 3};
        assertArrayEquals(value, (int[]) SerializationUtils.deserialize(SerializationUtils.serialize(value)));
        assertTrue(SerializationUtils.isValid(WithUID.class));
        assertFalse(SerializationUtils.isValid(WithoutUID.class));
        // Object does not implement Serializable, so it is expected to fail as well.
        assertFalse(SerializationUtils.isValid(Object.class));
    }

    @Test
    public void validationCodeMatcher() {
        EvdanorValidationException e = new EvdanorValidationException("invalid", Arrays.asList("NAME_EMPTY", "TOO_LONG"));
        assertTrue(new EvdanorValidationExceptionCodeContains("TOO_LONG").matches(e));
        // "NAME" is only a prefix of "NAME_EMPTY", so the matcher is expected to need a whole
        // code, not a substring.
        assertFalse(new EvdanorValidationExceptionCodeContains("NAME").matches(e));
    }
}
