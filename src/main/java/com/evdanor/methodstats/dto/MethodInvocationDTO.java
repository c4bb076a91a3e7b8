/*
 * Records one call of a service method for the stats service. The constructor fixes the queue,
 * method, direction, request, call and completion flag. Timing, server and the error link are set
 * afterwards through setters.
 */
package com.evdanor.methodstats.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One recorded call of a service method, sent to the method stats service.
 */
public class MethodInvocationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String queueName;
	private final String methodName;
	private final InvocationType invocationType;
	private final String requestID;
	/**
	 * The call id sits under the request id. The runtime test expects "1.1" on every record of a
	 * single client call.
	 */
	private final String callID;
	private final Boolean complete;
	private Date invocationDateTime;
	private String server;
	private Long invocationTime;
	private Long totalInvocationTime;
	private String errorID;

	public MethodInvocationDTO(String queueName, String methodName, InvocationType invocationType,
			String requestID, String callID, Boolean complete) {
		this.queueName = queueName;
		this.methodName = methodName;
		this.invocationType = invocationType;
		this.requestID = requestID;
		this.callID = callID;
		this.complete = complete;
	}

	/**
	 * Only the request and call ids can be read back, and the runtime test groups the records of
	 * one call by them.
	 */
	public String getRequestID() {
		return requestID;
	}

	public String getCallID() {
		return callID;
	}

	public void setInvocationDateTime(Date invocationDateTime) {
		this.invocationDateTime = invocationDateTime;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setInvocationTime(Long invocationTime) {
		this.invocationTime = invocationTime;
	}

	public void setTotalInvocationTime(Long totalInvocationTime) {
		this.totalInvocationTime = totalInvocationTime;
	}

	public void setErrorID(String errorID) {
		this.errorID = errorID;
	}
}
