package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//TODO, this is technology specific, it should be injected, bot bundled here.
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited //to apply it to method from the interface
public @interface PHSecured {
	// Empty prefix by default; system decides whether the prefix is passed on with the privileges.
	String prefix() default "";

	String[] privileges() default {};

	// False keeps the existing behaviour, where the prefix is not passed on.
	boolean system() default false; //determines if we want to pass the "prifix:" to the authentication decesion manager - default is false to preserve existing behaviour
}
