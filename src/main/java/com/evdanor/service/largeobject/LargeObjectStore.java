package com.evdanor.service.largeobject;

/**
 * 
 * Store for large objects such as large responses
 *
 */
public interface LargeObjectStore {
	//TODO store on basis of ip:port/cachetoken (need a different key for each microservice to avoid clashes
}
