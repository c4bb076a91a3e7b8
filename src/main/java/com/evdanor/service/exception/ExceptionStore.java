package com.evdanor.service.exception;

import com.evdanor.methodstats.dto.ExceptionDTO;

/**
 * 
 * Use this interface to get the methodstats microservice to store the exceptions
 * TODO shouldn't this go out of process (maybe adopt the methodstats repository was an idea and use that)
 *
 */
public interface ExceptionStore {
	
	/**
	 * Hands an exception record to storage; the Rabbit implementation sends it without waiting for
	 * a reply.
	 */
	void save(ExceptionDTO exceptionDTO);

}
