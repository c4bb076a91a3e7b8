/*
 * Bean Validation check that two date properties of an object are in order. The two property names
 * come from the annotation, and isValid builds a getter name for each, calls it by reflection, and
 * requires the first value to be a Date strictly earlier than the second. A missing second value
 * passes, while a missing first value fails.
 */
package com.evdanor.dto.validators;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class StartDateMustBeBeforeEndDateValidator implements ConstraintValidator<StartDateMustBeBeforeEndDate, Object> {

    private String firstDateFieldName;
    private String secondDateFieldName;

    @Override
    public void initialize(StartDateMustBeBeforeEndDate constraintAnnotation) {
        this.firstDateFieldName = constraintAnnotation.firstDateFieldName();
        this.secondDateFieldName = constraintAnnotation.secondDateFieldName();
    }

    @Override
    public boolean isValid(Object object, ConstraintValidatorContext constraintContext) {
        if (object == null) {
            return true;
        }
        try {
            final Class<?> clazz = object.getClass();
            // getMethod finds only public methods, inherited ones included.
            final Method startGetter = clazz.getMethod(getAccessorMethodName(firstDateFieldName));
            final Object startGetterResult = startGetter.invoke(object, (Object[]) null);

            // A null or non-Date start fails at once, before the end getter is even looked up.
            if( startGetterResult == null || !(startGetterResult instanceof Date) ) {
                return false;
            }
            final Date firstDate = (Date) startGetterResult;
            Date secondDate = null;
            final Method endGetter = clazz.getMethod(getAccessorMethodName(secondDateFieldName));
            final Object endGetterResult = endGetter.invoke(object, (Object[]) null);

            // If the second field isnt set its always valid
            if(endGetterResult == null) return true;

            // A non-null end that is not a Date leaves secondDate null, so the return below gives
            // false.
            if( endGetterResult instanceof Date ) {
                secondDate = (Date) endGetterResult;
            }

            // before is strict: equal dates fail, while a start of 1 March and an end of 2 March
            // pass.
            return (secondDate != null) && (firstDate.before(secondDate));

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    // naive implementation
    private String getAccessorMethodName(String property) {
        // Upper-cases the first letter and prefixes get, so startDate becomes getStartDate; an
        // empty property name makes charAt throw.
        return "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }
}
