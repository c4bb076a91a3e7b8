/*
 * Calls a remote method by service name, method name and argument types; synchronous calls return
 * the result and take a timeout, asynchronous ones return nothing, and overloads add a persistent
 * flag.
 */
package com.evdanor.service;

public interface PHServiceInvoker {

    Object callSync(String serviceName, String methodName, Class[] argTypes, Integer timeout, Object ... args ) throws Throwable;
    Object callSync(String serviceName, String methodName, Class[] argTypes, Integer timeout, Boolean persistent, Object ... args ) throws Throwable;
    
    void callAsync(String serviceName, String methodName, Class[] argTypes, Object ... args);
    void callAsync(String serviceName, String methodName, Class[] argTypes, Boolean persistent, Object ... args);
    
}
