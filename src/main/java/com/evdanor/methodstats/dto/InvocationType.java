package com.evdanor.methodstats.dto;

/**
 * The direction of a recorded call, seen from the process that records it.
 */
public enum InvocationType {
	/**
	 * A single call is recorded once per constant: two records on the caller and two on the
	 * service.
	 */
	INBOUND_REQUEST,
	OUTBOUND_RESPONSE,
	OUTBOUND_REQUEST,
	INBOUND_RESPONSE;
}
