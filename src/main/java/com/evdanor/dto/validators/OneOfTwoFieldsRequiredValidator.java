/*
 * Bean Validation check that passes when at least one of two configured properties of the
 * validated object reads as a non-empty string. The property names come from the annotation in
 * initialize, and each value is read through Commons BeanUtils as a String.
 */
package com.evdanor.dto.validators;

import java.lang.reflect.InvocationTargetException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.beanutils.BeanUtils;

public class OneOfTwoFieldsRequiredValidator implements ConstraintValidator<OneOfTwoFieldsRequired, Object> {

    private String fieldOneFieldName;
    private String fieldTwoFieldName;

    @Override
    public void initialize(OneOfTwoFieldsRequired constraintAnnotation) {
        this.fieldOneFieldName = constraintAnnotation.fieldOneName();
        this.fieldTwoFieldName = constraintAnnotation.fieldTwoName();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // A null object passes, leaving its presence to other constraints.
        if (value == null) {
            return true;
        }
        String fieldOneValue;
        String fieldTwoValue;
        try {
            fieldOneValue = BeanUtils.getProperty(value, fieldOneFieldName);
            fieldTwoValue = BeanUtils.getProperty(value, fieldTwoFieldName);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // A missing getter or a failing getter is rethrown unchecked instead of yielding an
            // invalid result.
            throw new RuntimeException(e);
        }
        // For example null and "" fail, while "" and " " pass because whitespace is not empty.
        return notNullOrEmpty(fieldOneValue) || notNullOrEmpty(fieldTwoValue);
    }

    private Boolean notNullOrEmpty(String fieldValue) {
        return (fieldValue != null) && (!fieldValue.isEmpty());
    }
}
