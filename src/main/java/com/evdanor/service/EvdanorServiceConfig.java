package com.evdanor.service;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The library's Spring configuration, bean "evdanorServiceConfig": a host program starts with
 * new AnnotationConfigApplicationContext(EvdanorServiceConfig.class, its own configuration).
 * The broker is read from rabbit.host, rabbit.port, rabbit.username and rabbit.password.
 */
@Configuration
@ComponentScan("com.evdanor.service")
public class EvdanorServiceConfig {

    /**
     * Each setting falls back to a local broker's defaults (localhost, 5672, guest/guest), so a
     * context starts with no properties set.
     */
    @Bean
    public CachingConnectionFactory connectionFactory(@Value("${rabbit.host:localhost}") String host,
            @Value("${rabbit.port:5672}") int port,
            @Value("${rabbit.username:guest}") String username,
            @Value("${rabbit.password:guest}") String password) {
        // The caching factory reuses channels over one connection instead of opening one per call.
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory(host, port);
        connectionFactory.setUsername(username);
        connectionFactory.setPassword(password);
        return connectionFactory;
    }
}
