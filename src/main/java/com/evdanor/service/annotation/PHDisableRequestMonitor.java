/*
 * Member-less marker annotation for methods, retained at runtime so reflection can detect it on a
 * method.
 */
package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface PHDisableRequestMonitor {

}
