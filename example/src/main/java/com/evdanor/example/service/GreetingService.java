package com.evdanor.example.service;

import com.evdanor.service.EvdanorService;
import com.evdanor.service.annotation.PHService;

/**
 * Served on queue "greetingservice"; javac writes its client, GreetingClient, at compile time.
 */
@PHService(major = 1, minor = 0)
public interface GreetingService extends EvdanorService {
    /**
     * A null or blank name is rejected by the implementation.
     */
    String greet(String name);
}
