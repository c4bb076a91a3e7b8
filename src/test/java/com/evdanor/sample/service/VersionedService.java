/*
 * Declares a service at major version 2 with a queue endpoint and an exchange endpoint, each with
 * a timeout of 10000. echo carries no @PHServiceMethod, while echoRouted is bound to the exchange
 * and routes on its key argument.
 */
package com.evdanor.sample.service;

import com.evdanor.service.EvdanorService;
import com.evdanor.service.annotation.PHEndpoint;
import com.evdanor.service.annotation.PHEndpointType;
import com.evdanor.service.annotation.PHEndpoints;
import com.evdanor.service.annotation.PHRoutingKey;
import com.evdanor.service.annotation.PHService;
import com.evdanor.service.annotation.PHServiceMethod;

@PHService(major = 2, minor = 0)
@PHEndpoints(endpoints = {
        @PHEndpoint(name = "versionedservice", timeout = 10000),
        @PHEndpoint(name = "versionedExchange", type = PHEndpointType.EXCHANGE, timeout = 10000)
})
public interface VersionedService extends EvdanorService {

    String echo(String value);

    @PHServiceMethod(endPointName = "versionedExchange")
    String echoRouted(@PHRoutingKey String key, String value);
}
