package com.evdanor.service.register;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Supposed to be a singleton class. The process starter (most likely main() method 
 * of a process utilising service manager) must create the instance and setup the
 * interested service as well as manager above their configured services. Without 
 * this registarion, there will be no queue-service bindings. This class must be 
 * setup before running the ServiceManager.
 */
public class ServiceRegister {

	private static ServiceRegister instance = null;
	private Map<String, Set<String>> queueNames;
	private Set<String> syncQueueNames;
	
	protected ServiceRegister(){}
	
	public static ServiceRegister getInstance(){
		// Lazy creation without locking, so the instance should be fetched once from a single
		// thread before others use it.
		if(instance == null){
			instance = new ServiceRegister();
		}
		return instance;
	}
	
	/**
	 * A registry for all queues which will be used for getting service requests.
	 * A set of methods which are executed by this queue must be registered against
	 * this queue. If the operation is not asynchronous, the queue should be added 
	 * as sync queue as well.
	 * @param queueName the name of the queue.
	 * @param sync false if the operation is a void operation, true otherwise.
	 */
	public void addQueueName(String queueName, boolean sync){
		this.addQueueName(queueName, sync, null);
	}
	
	/**
	 * A registry for all queues which will be used for getting service requests.
	 * A set of methods which are executed by this queue must be registered against
	 * this queue. If the operation is not asynchronous, the queue should be added 
	 * as sync queue as well.
	 * 
	 * @param queueName the name of the queue.
	 * @param sync false if the operation is a void operation, true otherwise.
	 * @param routingKey a set of routing keys.
	 */
	public void addQueueName(String queueName, boolean sync, Set<String> routingKey){
		if(queueNames == null){
			queueNames = new HashMap<String, Set<String>>();
		}

		if(syncQueueNames == null){
			syncQueueNames = new HashSet<String>();
		}
		
		// A second registration of the same name replaces the earlier routing keys, and a sync
		// flag set before is kept because the sync set is never cleared.
		queueNames.put(queueName, routingKey);
		
		if(sync){
			syncQueueNames.add(queueName);
		}

	}
	
	/**
	 * @return name of queues registered.
	 */
	public Map<String,Set<String>> getQueueNames(){
		// Returns null until the first addQueueName call, and gives out the live map rather than a
		// copy.
		return queueNames;
	}
	
	/**
	 * @return the sync queues registered, mapped to their routing keys.
	 */
	public Map<String,Set<String>> getSyncQueueNames(){
		Map<String,Set<String>> syncQueueNamesMap = new HashMap<String, Set<String>>();
		if(this.syncQueueNames != null) {
			for (String syncQueueName : syncQueueNames) {
				// Every sync queue was also put into queueNames by addQueueName, so this lookup
				// finds it; its value is null when no routing keys were given.
				syncQueueNamesMap.put(syncQueueName,  queueNames.get(syncQueueName));
			}
		}
		return syncQueueNamesMap;
	}
}
