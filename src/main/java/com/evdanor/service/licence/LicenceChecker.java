/*
 * Fetches the active licence for a feature from a remote licence service over RabbitMQ using
 * request-reply. The constructor fixes where requests go and how long to wait, and getLicence
 * builds the request from the current call context's hire company. It sends the request,
 * deserializes the reply into a PHResponse and returns its LicenceDTO. Every failure path returns
 * null, including no reply, an empty body, a remote exception and a deserialization error.
 */
package com.evdanor.service.licence;

import com.evdanor.licence.dto.LicenceDTO;
import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;
import com.evdanor.service.dto.PHResponse;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenceChecker {
	private static final String LICENCE_SERVICE_ENDPOINT_KEY = "getActiveLicence";
	private static final String LICENCE_SERVICE_ENDPOINT = "licenceservice";

	@Autowired
	private EvdanorCallContext evdanorCallContext;

	/**
	 * Template for communicating with licence service
	 */
	private RabbitTemplate template;

	@Autowired
	public LicenceChecker(ConnectionFactory connectionFactory) {
		// The routing key and queue both use the licence service name, and sendAndReceive blocks
		// for up to 5000 ms before giving up and returning null.
		this.template = new RabbitTemplate(connectionFactory);
		this.template.setRoutingKey(LICENCE_SERVICE_ENDPOINT);
		this.template.setQueue(LICENCE_SERVICE_ENDPOINT);
		this.template.setReplyTimeout(5000L);
	}

	public LicenceDTO getLicence(String featureID) {
		System.out.println("checking for feature " + featureID + " and hc " + this.evdanorCallContext.getHireCompanyID());

		// Argument values and their declared types are matched by position, so both arrays must
		// keep the same order and length.
		Object[] requestObjs = new Object[] { featureID, this.evdanorCallContext.getHireCompanyID() };
		Class[] requestClasses = new Class[] { String.class, String.class };

		PHRequest request = new PHRequest(this.evdanorCallContext.getHireCompanyID(), LICENCE_SERVICE_ENDPOINT, LICENCE_SERVICE_ENDPOINT_KEY, requestObjs, requestClasses);

		Message requestMessage = RabbitServiceInvoker.buildMessage(request);

		Message responseMessage = this.template.sendAndReceive(requestMessage);

		// A null message covers a reply timeout as well as a missing reply.
		if (responseMessage != null && responseMessage.getBody() != null) {
			try (ByteArrayInputStream incoming = new ByteArrayInputStream(responseMessage.getBody())) {
				try (ObjectInputStream objectInputStream = new ObjectInputStream(incoming)) {
					PHResponse response = (PHResponse) objectInputStream.readObject();
					// A remote exception is reported to the caller as null, the same result as no
					// licence.
					if (response.getException() != null) {
						return null;
					}
					return (LicenceDTO) response.getResponseObj();
				}
			} catch (Exception e) {
				// Stream, class-not-found and ClassCastException failures while reading the reply
				// also end as null.
				return null;
			}
		} else {
			return null;
		}
	}
}
