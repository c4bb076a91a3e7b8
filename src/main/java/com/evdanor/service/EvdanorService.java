/*
 * Finds the interface that marks an implementation as a remote service, and lets the framework
 * hand the implementation an invoker for outgoing calls.
 */
package com.evdanor.service;

import com.evdanor.service.annotation.PHService;

public interface EvdanorService {
    void setServiceInvoker(PHServiceInvoker serviceInvoker);
    
    /**
     * Checks only the interfaces declared directly by the runtime class, in declaration order, and
     * returns the first one annotated with PHService, or null when there is none.
     */
    default Class<?> getServiceInterface() throws ClassNotFoundException {
        Class<?> candidateClz = this.getClass();
        PHService serviceAnnotation;
        for (Class<?>  anInterface : candidateClz.getInterfaces()) {
            System.out.println("Found interface:" + candidateClz.getSimpleName());
            serviceAnnotation = anInterface.getAnnotation(PHService.class);
            if (serviceAnnotation != null) {
                return anInterface;
            }
        }
        return null;
    }
}
