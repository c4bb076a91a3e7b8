package com.evdanor.dto.validators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint: at least one of the two named properties is neither null nor empty.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = OneOfTwoFieldsRequiredValidator.class)
public @interface OneOfTwoFieldsRequired {
    /**
     * These are property names on the annotated class. An empty string counts as unset, so ("",
     * null) fails with one violation.
     */
    String fieldOneName();
    String fieldTwoName();

    /**
     * The default message is the annotation's own name as literal text.
     */
    String message() default "OneOfTwoFieldsRequired";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
