/*
 * Declares a sample service at version 1.0 that exercises the framework's annotations. It has
 * three named endpoints: a synchronous queue, an asynchronous queue and an exchange. It also uses
 * per-method endpoint binding, security with a "Sample" prefix, caching, a routing key, a
 * request-monitor opt-out and licensing. Methods pick their endpoint by name through
 * @PHServiceMethod, while check, quiet and licenced name none.
 */
package com.evdanor.sample.service;

import com.evdanor.service.EvdanorService;
import com.evdanor.service.annotation.PHDisableRequestMonitor;
import com.evdanor.service.annotation.PHEndpoint;
import com.evdanor.service.annotation.PHEndpointType;
import com.evdanor.service.annotation.PHEndpoints;
import com.evdanor.service.annotation.PHLicenced;
import com.evdanor.service.annotation.PHRoutingKey;
import com.evdanor.service.annotation.PHSecured;
import com.evdanor.service.annotation.PHService;
import com.evdanor.service.annotation.PHServiceMethod;
import com.evdanor.service.annotation.cache.PHCacheable;

@PHService(major = 1, minor = 0)
@PHEndpoints(endpoints = {
        @PHEndpoint(name = "sampleservice"),
        @PHEndpoint(name = "sampleserviceAsync", synchronous = false),
        @PHEndpoint(name = "sampleExchange", type = PHEndpointType.EXCHANGE)
})
@PHSecured(prefix = "Sample")
public interface SampleService extends EvdanorService {

    // Only the one-argument greet carries a cache; the two-argument overload shares its endpoint
    // but not its cache.
    @PHSecured
    @PHServiceMethod(endPointName = "sampleservice")
    @PHCacheable(cacheName = "greetings", expiry = 300)
    String greet(String name);

    enum Tone { PLAIN, LOUD }

    @PHSecured
    @PHServiceMethod(endPointName = "sampleservice")
    String greet(String name, Tone tone);

    @PHServiceMethod(endPointName = "sampleserviceAsync")
    void record(String value);

    // The region argument is marked as the routing key for the exchange endpoint.
    @PHServiceMethod(endPointName = "sampleExchange")
    String route(@PHRoutingKey String region, String value);

    /** Throws SampleCheckedException for "checked", an IllegalArgumentException otherwise. */
    String check(String value) throws SampleCheckedException;

    /** Secured without @PHServiceMethod, so it gets no REST endpoint. */
    @PHSecured
    @PHDisableRequestMonitor
    String quiet(String value);

    @PHLicenced(requiredFeatures = "sampleFeature")
    String licenced(String value);
}
