package com.evdanor.dto.validators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint: the first named date is set and, when the second is set, before it.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = StartDateMustBeBeforeEndDateValidator.class)
public @interface StartDateMustBeBeforeEndDate {
    /**
     * A missing first date fails. A missing second date passes, so an open-ended period is
     * allowed.
     */
    String firstDateFieldName();
    String secondDateFieldName();

    /**
     * The default message is the annotation's own name as literal text.
     */
    String message() default "StartDateMustBeBeforeEndDate";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
