package com.evdanor.dto.validators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint: at least one of the three named properties is neither null nor empty.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = OneOfThreeFieldsRequiredValidator.class)
public @interface OneOfThreeFieldsRequired {
    /**
     * These are property names on the annotated class. Each annotation reports at most one
     * violation, and an empty string counts as unset.
     */
    String fieldOneName();
    String fieldTwoName();
    String fieldThreeName();

    /**
     * The default message is the annotation's own name as literal text, not a key.
     */
    String message() default "OneOfThreeFieldsRequired";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
