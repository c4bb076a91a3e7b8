/*
 * Implements the greeting: a null or blank name is refused with a validation error coded
 * NAME_REQUIRED, and any other name is wrapped, so "Ada" gives "Hello, Ada!".
 */
package com.evdanor.example.service;

import com.evdanor.service.PHServiceInvoker;
import com.evdanor.service.exception.EvdanorValidationException;

import java.util.Collections;

import org.springframework.stereotype.Component;

@Component
public class GreetingServiceImpl implements GreetingService {

    @Override
    public String greet(String name) {
        // trim() makes a name of only spaces count as blank.
        if (name == null || name.trim().isEmpty()) {
            throw new EvdanorValidationException("A name is required", Collections.singletonList("NAME_REQUIRED"));
        }
        return "Hello, " + name + "!";
    }

    @Override
    public void setServiceInvoker(PHServiceInvoker serviceInvoker) {
    }
}
