/*
 * Marker annotation with no members, usable on types, retained at runtime for reflection and
 * inherited by subclasses.
 */
package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface PHDisableRESTGeneration {
}
