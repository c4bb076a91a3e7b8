package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Annotation that goes on a Service Client method to name the endpoint and the service method
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PHServiceMethod {
	/**
	 * Both default to empty, so a method that sets neither carries no endpoint or method name.
	 */
	String endPointName() default "";
	String name() default "";
}
