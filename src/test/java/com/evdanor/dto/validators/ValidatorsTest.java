/*
 * Runs the three class-level constraints through the default Bean Validation provider on small
 * annotated classes. Each violated constraint adds one to the returned set, so the assertions
 * count failed rules.
 */
package com.evdanor.dto.validators;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class ValidatorsTest {

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Both rules sit on one class, so a single Fields can yield zero, one or two violations.
     */
    @OneOfTwoFieldsRequired(fieldOneName = "a", fieldTwoName = "b")
    @OneOfThreeFieldsRequired(fieldOneName = "a", fieldTwoName = "b", fieldThreeName = "c")
    public static class Fields {
        private final String a, b, c;

        Fields(String a, String b, String c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        public String getA() { return a; }
        public String getB() { return b; }
        public String getC() { return c; }
    }

    @StartDateMustBeBeforeEndDate(firstDateFieldName = "start", secondDateFieldName = "end")
    public static class Period {
        private final Date start, end;

        Period(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() { return start; }
        public Date getEnd() { return end; }
    }

    @Test
    public void oneOfFieldsRequired() {
        // b alone meets both rules.
        assertEquals(0, validator.validate(new Fields(null, "x", null)).size());
        // only the three-field rule is met by the third field
        assertEquals(1, validator.validate(new Fields("", null, "x")).size());
        // Empty strings count as missing, so with a, b and c all empty each rule reports once.
        assertEquals(2, validator.validate(new Fields("", null, "")).size());
    }

    @Test
    public void startDateMustBeBeforeEndDate() {
        assertEquals(0, validator.validate(new Period(new Date(1000), new Date(2000))).size());
        // A missing end date is allowed; only the start date is required.
        assertEquals(0, validator.validate(new Period(new Date(1000), null)).size());
        // 2000 ms is not before 1000 ms, so the ordering rule fails once.
        assertEquals(1, validator.validate(new Period(new Date(2000), new Date(1000))).size());
        // A missing start fails even when an end is present.
        assertEquals(1, validator.validate(new Period(null, new Date(1000))).size());
    }
}
