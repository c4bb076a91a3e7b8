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
public @interface PHEndpoint {
	
	//TODO add a code for versioning ie this endpoint accepts code v1.1+
	//TODO do a better job of excluding local dev etc
	/**
	 * The name used to send and receive messages to and from this endpoint
	 * @return
	 */
	String name();
	
	/**
	 * Optional black listing of which client name this endpoint is valid for
	 * @return
	 */
	String clientName() default "";
	
	/**
	 * 
	 * @return true if you want the client to make this endpoint optional (ie use EvdanorCallContext service method) and thus allow multiple defaults
	 * not sure if we needed this
	 */
	boolean defaultEndpoint() default false;
	
	/**
	 * true if restricted to queue endpoints (the ones that most services use)
	 * @return
	 */
	boolean synchronous() default true;

	/**
	 * Whether this endpoint is durable
	 * @return
	 */
	boolean durable() default false;
	
	/**
	 * Number of consumers for this endpoint
	 * @return
	 */
	int consumerCount() default 10; //TODO default this in the client side

	/**
	 * The timeout for the end point
	 * @return
	 */
	int timeout() default 60000;
	/**
	 * Defaults to QUEUE; EXCHANGE is the only other kind an endpoint can declare.
	 */
	PHEndpointType type()  default PHEndpointType.QUEUE;
}
