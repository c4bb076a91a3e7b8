package com.evdanor.service.annotation.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited //to inherit from interfaces
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PHCacheable {
	/**
	 * Cache name at the moment not used less service method for key generation - have added it for safety
	 * @return
	 */
	String cacheName();
	
	/**
	 * The override expiry in seconds
	 * @return
	 */
	long expiry() default 0; //0 is use default
}
