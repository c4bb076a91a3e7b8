package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a proxy service client interface and corresponding generated concrete implementation
 */
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface PHServiceClient {
	//TODO add a code for versioning ie this endpoint accepts code v1.1+
	//TODO can we reject anonymous methods? ie lambdas or inner classes
	//TODO what about elements 
}
