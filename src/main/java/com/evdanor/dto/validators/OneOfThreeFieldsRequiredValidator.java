/*
 * Bean Validation check that passes when at least one of three configured properties of the
 * validated object reads as a non-empty string. initialize stores the three property names from
 * the annotation once, and isValid reads each value through Commons BeanUtils, which returns it
 * converted to a String, then ORs the three tests.
 */
package com.evdanor.dto.validators;

import java.lang.reflect.InvocationTargetException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.beanutils.BeanUtils;

public class OneOfThreeFieldsRequiredValidator implements ConstraintValidator<OneOfThreeFieldsRequired, Object> {

    private String fieldOneFieldName;
    private String fieldTwoFieldName;
    private String fieldThreeFieldName;

    @Override
    public void initialize(OneOfThreeFieldsRequired constraintAnnotation) {
        this.fieldOneFieldName = constraintAnnotation.fieldOneName();
        this.fieldTwoFieldName = constraintAnnotation.fieldTwoName();
        this.fieldThreeFieldName = constraintAnnotation.fieldThreeName();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // A null object passes, so this constraint says nothing about whether the object itself
        // must be present.
        if (value == null) {
            return true;
        }
        String fieldOneValue;
        String fieldTwoValue;
        String fieldThreeValue;
        try {
            fieldOneValue = BeanUtils.getProperty(value, fieldOneFieldName);
            fieldTwoValue = BeanUtils.getProperty(value, fieldTwoFieldName);
            fieldThreeValue = BeanUtils.getProperty(value, fieldThreeFieldName);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // A property name with no readable getter arrives as NoSuchMethodException and is
            // rethrown unchecked, so validation errors out rather than returning false.
            throw new RuntimeException(e);
        }
        // Fails only when all three are null or empty; for example null, "" and "x" pass because
        // the third counts.
        return notNullOrEmpty(fieldOneValue) || notNullOrEmpty(fieldTwoValue) || notNullOrEmpty(fieldThreeValue);
    }

    private Boolean notNullOrEmpty(String fieldValue) {
        return (fieldValue != null) && (!fieldValue.isEmpty());
    }
}
