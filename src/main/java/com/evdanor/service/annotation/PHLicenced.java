/*
 * Runtime-retained method annotation carrying required feature names and a
 * CurrentLicenceConsumptionProvider subclass, which falls back to
 * DefaultCurrentLicenceConsumptionProvider when omitted.
 */
package com.evdanor.service.annotation;

import com.evdanor.service.licence.CurrentLicenceConsumptionProvider;
import com.evdanor.service.licence.DefaultCurrentLicenceConsumptionProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PHLicenced {
	/**
	 * Has no default, so every use must supply this array.
	 */
	String[] requiredFeatures();
	Class<? extends CurrentLicenceConsumptionProvider> numberedCheckClass() default DefaultCurrentLicenceConsumptionProvider.class;
}
