/*
 * Holds the details of a service-side exception for the stats service. Callers fill it through
 * setters, and only the id can be read back. The runtime test checks that this id equals the
 * reference the caller's exception carries.
 */
package com.evdanor.methodstats.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * An exception raised while serving a call, sent to the method stats service under its reference.
 */
public class ExceptionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String hireCompanyID;
	private String userID;
	/**
	 * The request is kept as its string form, not as the request object.
	 */
	private String requestToString;
	private String requestID;
	/**
	 * The stack trace and class name travel as text, so the receiver needs none of the exception's
	 * own classes to read them.
	 */
	private String stacktrace;
	private String className;
	private String serviceName;
	private String serviceMethod;
	private Date createdAt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHireCompanyID(String hireCompanyID) {
		this.hireCompanyID = hireCompanyID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setRequestToString(String requestToString) {
		this.requestToString = requestToString;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServiceMethod(String serviceMethod) {
		this.serviceMethod = serviceMethod;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
}
