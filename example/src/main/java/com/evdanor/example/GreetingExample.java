/*
 * Starts a Spring context with the library configuration and this package's beans, then sends each
 * command-line argument to the greeting service through its client and prints the greeting or the
 * rejection.
 */
package com.evdanor.example;

import com.evdanor.example.client.GreetingClient;
import com.evdanor.example.service.GreetingService;
import com.evdanor.service.EvdanorServiceConfig;
import com.evdanor.service.exception.EvdanorException;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Serves GreetingServiceImpl and calls it over RabbitMQ through the generated client, once for
 * each command-line argument.
 */
@Configuration
@ComponentScan("com.evdanor.example")
public class GreetingExample {

    public static void main(String[] args) {
        // Try-with-resources closes the context after the last name. With no arguments the loop
        // does nothing and the context only starts and closes.
        try (AnnotationConfigApplicationContext ctx =
                new AnnotationConfigApplicationContext(EvdanorServiceConfig.class, GreetingExample.class)) {
            GreetingService greetings = ctx.getBean(GreetingClient.class);
            for (String name : args) {
                try {
                    // A blank name is refused with an EvdanorException, and catching it here lets
                    // the remaining names still be sent.
                    System.out.println(greetings.greet(name));
                } catch (EvdanorException e) {
                    System.out.println("Rejected: " + e.getMessage());
                }
            }
        }
    }
}
