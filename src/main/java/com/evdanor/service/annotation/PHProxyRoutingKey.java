package com.evdanor.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that goes in a proxy service method sendEmail(@PHProxyRoutingKey String routingKey, EmailMessage emailMessage) then in the invoke the first argument is stripped off and set as the routing key
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PHProxyRoutingKey {
}
