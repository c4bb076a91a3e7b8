/*
 * Fixed at construction except for the attribute map, which can still be added to after the
 * request is built. The getters return the arrays as they were passed in.
 */
package com.evdanor.service.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to a service method, sent over Rabbit as a serialized object: the method key, its
 * arguments and their declared classes, the caller's context and any payload attributes.
 */
public class PHRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String hireCompanyID;
	private final String queueName;
	private final String key;
	private final Object[] payload;
	/**
	 * Payload and payloadClasses may both be null; the runtime test sends bare calls that carry
	 * only a method key.
	 */
	private final Class[] payloadClasses;
	private final Integer timeout;
	private final String userID;
	/**
	 * Values go out with the request, so each one must be serializable for sending to succeed.
	 * HashMap also accepts a null name or value.
	 */
	private final Map<String, Object> payloadAttributes = new HashMap<>();

	public PHRequest(String hireCompanyID, String queueName, String key, Object[] payload, Class[] payloadClasses) {
		// The short form leaves the timeout and userID null.
		this(hireCompanyID, queueName, key, payload, payloadClasses, null, null);
	}

	public PHRequest(String hireCompanyID, String queueName, String key, Object[] payload, Class[] payloadClasses,
			Integer timeout, String userID) {
		this.hireCompanyID = hireCompanyID;
		this.queueName = queueName;
		this.key = key;
		this.payload = payload;
		this.payloadClasses = payloadClasses;
		this.timeout = timeout;
		this.userID = userID;
	}

	public String getHireCompanyID() {
		return hireCompanyID;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getKey() {
		return key;
	}

	public Object[] getPayload() {
		return payload;
	}

	public Class[] getPayloadClasses() {
		return payloadClasses;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Adding under an existing name replaces the earlier value.
	 */
	public void addPayloadAttribute(String name, Object value) {
		payloadAttributes.put(name, value);
	}

	public Object getPayloadAttribute(String name) {
		return payloadAttributes.get(name);
	}
}
