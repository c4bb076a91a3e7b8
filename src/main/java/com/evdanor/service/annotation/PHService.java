package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PHM Service annotation
 * 
 *
 */
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface PHService {
	/**
	 * OLD_STYLE by default; major and minor have no defaults and must always be given.
	 */
	PHClientType type() default PHClientType.OLD_STYLE; //old style keeps the legacy behaviour with GenericServiceClient
	int major();
	int minor();
	//TODO do we want version and maybe also timeout
}
