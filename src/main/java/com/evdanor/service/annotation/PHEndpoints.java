package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Annotation to help define what endpoints you can talk to
 *
 */
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface PHEndpoints {
	/**
	 * Holds several PHEndpoint entries, since one type can carry only one PHEndpoint directly.
	 */
	PHEndpoint[] endpoints();
}
