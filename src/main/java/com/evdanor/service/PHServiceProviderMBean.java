/*
 * JMX view of a running service process: liveness with optional memory figures, the queues and
 * routing keys it serves and which of them are synchronous, log levels, process id and shutdown.
 */
package com.evdanor.service;

import java.util.Map;
import java.util.Set;

/**
 * The JMX view of PHServiceProvider, registered as com.evdanor.jmx:type=EvdanorService.
 */
public interface PHServiceProviderMBean {
    boolean isAlive();

    Map<String, String> isAlive(boolean requestStats);

    Map<String, Set<String>> getQueueNames();

    void shutdown();

    int getProcessID();

    void setRequestLogging(Boolean requestLoggingOn);

    void setLogLevel(String loggerName, String level);

    Map<String, String> getLogLevels();

    Map<String, Set<String>> getSyncQueueNames();
}
