package com.evdanor.service.requestid;

import com.evdanor.methodstats.dto.MethodInvocationDTO;

/**
 * Implementation of this interface is to store your method information into the database
 * so that later you can use this data to analyse your service.
 */
public interface MethodInvocationStore {

	/**
	 * Invoked by {@link RequestMonitor} when any method is invoked, and that information
	 * needs to be persisted somewhere.
	 * 
	 * @param methodInvocationDTO the object storing details about the method invocation.
	 * @param reference the reference associated.
	 */
	void save(MethodInvocationDTO methodInvocationDTO, String reference);

}
