/*
 * Implements SampleService with plain string results, so tests can check each call by its reply.
 * The exception is record, which returns nothing and instead stores its value in a shared static
 * queue.
 */
package com.evdanor.sample.service;

import com.evdanor.service.PHServiceInvoker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SampleServiceImpl implements SampleService {

    /**
     * Static and shared across instances; since record runs on the asynchronous endpoint, a test
     * can wait on this queue with poll or take.
     */
    public static final BlockingQueue<String> RECORDED = new LinkedBlockingQueue<>();

    @Override
    public String greet(String name) {
        return "Hello " + name;
    }

    @Override
    public String greet(String name, Tone tone) {
        // LOUD gives "HELLO BO" for "bo"; any other tone, null included, gives "Hello bo".
        return tone == Tone.LOUD ? greet(name).toUpperCase() : greet(name);
    }

    @Override
    public void record(String value) {
        RECORDED.add(value);
    }

    @Override
    public String route(String region, String value) {
        return region + ":" + value;
    }

    @Override
    public String check(String value) throws SampleCheckedException {
        if ("checked".equals(value)) {
            throw new SampleCheckedException(value);
        }
        throw new IllegalArgumentException("bad value " + value);
    }

    @Override
    public String quiet(String value) {
        return value;
    }

    @Override
    public String licenced(String value) {
        return "licenced " + value;
    }

    @Override
    public void setServiceInvoker(PHServiceInvoker serviceInvoker) {
    }
}
