/*
 * The two endpoint kinds; PHEndpoint.type defaults to QUEUE.
 */
package com.evdanor.service.annotation;

public enum PHEndpointType {
	QUEUE,
	EXCHANGE;
}
