package com.evdanor.service.manager;

/**
 * The service manager expects an implementation of this interface to be defined as soon as the manager is started.
 * Implementation of this interface has an encapsulated method for checking whether the process utilizing ServiceManager is alive or not.
 * There may be many different ways of checking this.
 */
public interface ServiceManagerAliveProvider {

	/**
	 * Returns false if the process utilizing ServiceManager is not alive.
	 * Returns true if it is alive.
	 * @return false if the process utilizing ServiceManager is not alive.
	 */
	boolean isAlive();
}
