package com.evdanor.service.largeobject;

import org.springframework.stereotype.Component;

/**
 * 
 * Stores a large object in a cache for a limited period of time then we can get on with what we need to do
 *
 */
@Component
public class GridGainLargeObjectStore implements LargeObjectStore {
	
	/**
	 * Name of the cache that holds large responses.
	 */
	private static final String LARGE_RESPONSE_CACHE = "largeResponseCache";

}
