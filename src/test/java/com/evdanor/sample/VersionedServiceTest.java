/*
 * Starts a Spring context with the framework config, a routing-key bean, the version 2
 * implementation and its client, then calls both service methods through the client and checks the
 * queue names the provider reports. The expected replies contain the "v2" text that only
 * VersionedServiceImpl adds, so a passing call shows that it reached that implementation.
 */
package com.evdanor.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdanor.sample.client.VersionedClient;
import com.evdanor.sample.service.VersionedServiceImpl;
import com.evdanor.service.EvdanorServiceConfig;
import com.evdanor.service.PHServiceProvider;
import com.evdanor.service.routingkey.PHRoutingKeyResolver;


import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A service at major version 2 is served and called on its versioned queues over the broker.
 */
public class VersionedServiceTest {

    /**
     * Supplies the routing-key resolver bean, built from the exchange endpoint name declared on
     * VersionedService and the key that echoRouted is called with below.
     */
    public static class HostBeans {
        @Bean
        public PHRoutingKeyResolver versionedKeys() {
            return new FixedRoutingKeys("versionedExchange", "east");
        }
    }

    @Test
    public void majorVersionTwoIsServedAndCalled() {
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(EvdanorServiceConfig.class,
                HostBeans.class, VersionedServiceImpl.class, VersionedClient.class)) {
            VersionedClient client = ctx.getBean(VersionedClient.class);
            assertEquals("v2 a", client.echo("a"));
            assertEquals("east v2 b", client.echoRouted("east", "b"));
            PHServiceProvider provider = ctx.getBean(PHServiceProvider.class);
            // The test expects the queue name to carry the major version, "versionedservice" plus
            // 2, and no queue under the bare endpoint name.
            assertTrue(provider.getQueueNames().containsKey("versionedservice2"));
            assertFalse(provider.getQueueNames().containsKey("versionedservice"));
        }
    }
}
