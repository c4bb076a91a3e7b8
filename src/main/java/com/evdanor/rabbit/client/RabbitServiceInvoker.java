/*
 * Sends service requests over RabbitMQ as Java-serialized objects and, for synchronous calls,
 * waits for and unpacks the reply. Setup fills three lookups: addMethod maps an endpoint key to an
 * endpoint name, the add template methods create one RabbitTemplate per queue or exchange name,
 * and addEndpoint records an endpoint type. A call resolves key to name to template, wraps the
 * arguments and the caller's company and user in a PHRequest, serializes it in buildMessage and
 * sends it. Synchronous calls also report outbound and inbound events to the shared RequestMonitor
 * and turn a missing reply into a timeout exception.
 */
package com.evdanor.rabbit.client;

import com.evdanor.methodstats.dto.InvocationType;
import com.evdanor.service.PHServiceInvoker;
import com.evdanor.service.annotation.PHEndpointType;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;
import com.evdanor.service.dto.PHResponse;
import com.evdanor.service.exception.EvdanorServiceTimeoutException;
import com.evdanor.service.requestid.RequestMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.MessagePropertiesBuilder;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.core.ConfigurableObjectInputStream;

public class RabbitServiceInvoker implements PHServiceInvoker
{

	private static final Logger logger = LoggerFactory.getLogger(RabbitServiceInvoker.class);
	/**
	 * Reply timeout in milliseconds, as RabbitTemplate.setReplyTimeout reads it, so 60 seconds.
	 */
	private static final int DEFAULT_REQUEST_TIMEOUT = 60000;


	private final ConnectionFactory connectionFactory;
	private final RequestMonitor    requestMonitor;
	/**
	 * Keyed by queue or exchange name, and looked up with the endpoint name, so the two must match
	 * for a call to find its template.
	 */
	private Map<String, AmqpTemplate> amqpTemplates = new HashMap<String, AmqpTemplate>();
	private final Map<String, String> endpointKeyToEndpointNameMap = new HashMap<String, String>();
	private Map<String, PHEndpointType> endpointNameToTypeMap;
	private EvdanorCallContext evdanorCallContext;

	/**
	 * Registration methods must run before any call, because calls only read the maps they fill.
	 */
	public RabbitServiceInvoker( final ConnectionFactory connectionFactory,
	                             final RequestMonitor   requestMonitor,
	                             final EvdanorCallContext evdanorCallContext )
	{
		this.connectionFactory = connectionFactory;
		this.requestMonitor    = requestMonitor;
		this.evdanorCallContext = evdanorCallContext;
	}

	@Override
	public Object callSync(final String endpointKey, final String routingKey, final Class[] requestClasses, final Integer timeout,  final Object... requestObjs ) throws Throwable
	{
		return callSync(endpointKey, routingKey, requestClasses, timeout, true, requestObjs);
	}

	@Override
	public Object callSync(final String endpointKey, final String routingKey, final Class[] requestClasses, final Integer timeout, Boolean logRequests, final Object... requestObjs ) throws Throwable
	{

		// An unregistered key gives a null endpoint name, which then finds no template.
		final String endpointName = endpointKeyToEndpointNameMap.get(endpointKey);
		final PHRequest request = new PHRequest(evdanorCallContext.getHireCompanyID(), endpointName, endpointKey, requestObjs, requestClasses, timeout, evdanorCallContext.getUserID()) ;

		// Monitoring runs only if the caller allows it and either the global switch is unset or
		// on, or a request is already being tracked.
		if( logRequests && (RequestMonitor.logRequests==null || RequestMonitor.logRequests || requestMonitor.getRequestID()!=null)) {
			// Starts a fresh request ID so this call heads its own trace.
			if( requestMonitor.getRequestID()==null )
				requestMonitor.init();

			// A monitoring failure is printed and swallowed so it never stops the call itself.
			try {
				requestMonitor.recordSubServiceCall(endpointName, endpointKey, InvocationType.OUTBOUND_REQUEST);
				request.addPayloadAttribute("requestID", requestMonitor.getRequestID());
				request.addPayloadAttribute("callID", requestMonitor.getSubCallID()); // Sub call ID is read before it is incremented after the response
				request.addPayloadAttribute("initialStartTime", requestMonitor.getInitialStartTime());
				request.addPayloadAttribute("logRequests", logRequests);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		final Message requestMessage = buildMessage(request);
		final AmqpTemplate template = getTemplate(endpointName);
		Message responseMessage = null;

		// Without a routing key the template's own defaults apply; for a queue template that is
		// the default exchange with the queue name as key. With a key, the endpoint name is used
		// as the exchange.
		if( routingKey == null ) {
			responseMessage = template.sendAndReceive( requestMessage );
		}
		else {
			responseMessage = template.sendAndReceive(endpointName, routingKey, requestMessage);
		}

		if( logRequests && (RequestMonitor.logRequests==null || RequestMonitor.logRequests || requestMonitor.getRequestID()!=null)) {
			try {
				// A missing request ID here marks the call as standalone.
				if( requestMonitor.getRequestID() == null ) {
					requestMonitor.recordSubServiceCall(endpointName, endpointKey, InvocationType.INBOUND_RESPONSE, true); // Standalone call when no request ID has been set
				}
				else {
					requestMonitor.recordSubServiceCall(endpointName, endpointKey, InvocationType.INBOUND_RESPONSE);
				}
				requestMonitor.incrementNextSubCallID();  // Increment the sub call after the response logging
			}
			catch(Exception e) {
				logger.error("An error has occurred", e);
			}
		}

		// RabbitTemplate returns null when no reply arrives within the reply timeout.
		if( responseMessage == null ) {
			throw new EvdanorServiceTimeoutException("Service call to " + endpointName + ":" + endpointKey + " timedout");
		}

		// A reply with no body means the service returned nothing, which is why it yields null
		// rather than an error.
		if( responseMessage.getBody() == null ) return null; // Not the same as exception

		Object responseObj;
		try (final ByteArrayInputStream bi = new ByteArrayInputStream(responseMessage.getBody());
		     final ObjectInputStream oi = new ConfigurableObjectInputStream(bi, Thread.currentThread().getContextClassLoader())) {
			PHResponse response = (PHResponse) oi.readObject();
			if (response.getException() != null)
			{
				// A remote failure is rethrown to the caller here, so the method declares
				// Throwable.
				if( response.getException().getCause() != null)
					throw response.getException().getCause(); // Rethrow the wrapped cause when present
				else
					throw response.getException();
			}
			else
				responseObj = response.getResponseObj();
		}

		return responseObj;
	}

	@Override
	public void callAsync(final String endpointKey, final String routingKey, final Class[] requestClasses, final Object... requestObjs )
	{
		callAsync(endpointKey, routingKey, requestClasses, true, requestObjs);
	}

	@Override
	public void callAsync(final String endpointKey, final String routingKey, final Class[] requestClasses, final Boolean logRequests, final Object... requestObjs )
	{
		final String endpointName = endpointKeyToEndpointNameMap.get(endpointKey);
		// No timeout or monitoring data is attached, and no reply is awaited.
		final PHRequest request = new PHRequest(evdanorCallContext.getHireCompanyID(), endpointName, endpointKey, requestObjs, requestClasses) ;
		final Message requestMessage = buildMessage(request);
		final AmqpTemplate template = getTemplate(endpointName);

		if( routingKey == null ) {
			template.send( requestMessage );
		}
		else {
			template.send( endpointName, routingKey, requestMessage );
		}
	}

	/**
	 * Serializes the request with Java serialization and marks the body as a serialized object.
	 * When the timeout is positive it becomes the message expiration, which the broker reads as
	 * milliseconds, so a request of 5000 is dropped if not consumed within 5 seconds. Any failure
	 * is wrapped in IllegalStateException.
	 */
	public static Message buildMessage(final PHRequest request) {
		try {
			try (final ByteArrayOutputStream b = new ByteArrayOutputStream()) {
				try (final ObjectOutputStream o = new ObjectOutputStream(b)) {
					o.writeObject(request);
					final MessageBuilder messageBuilder = MessageBuilder.withBody(b.toByteArray());
					if (request.getTimeout() !=null && request.getTimeout() > 0) {
						messageBuilder.andProperties(MessagePropertiesBuilder.newInstance().setExpiration(request.getTimeout().toString()).build());
					}
					return messageBuilder.setContentType(MessageProperties.CONTENT_TYPE_SERIALIZED_OBJECT).build();
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A later call with the same key replaces the earlier name.
	 */
	public void addMethod( final String endpointName, final String endpointKey )
	{
		endpointKeyToEndpointNameMap.put(endpointKey, endpointName);
	}

	/**
	 * The map is created on first use; a repeated name replaces its type.
	 */
	public void addEndpoint( final String endpointName, final PHEndpointType endpointType )
	{
		if(endpointNameToTypeMap == null)
			endpointNameToTypeMap = new HashMap<String, PHEndpointType>();
		endpointNameToTypeMap.put(endpointName, endpointType);
	}

	public void addQueueTemplate( final String queueName )
	{
		addQueueTemplate(queueName, DEFAULT_REQUEST_TIMEOUT);
	}

	/**
	 * Both the default routing key and the queue are the queue name, so a call without a routing
	 * key lands on this queue.
	 */
	public void addQueueTemplate( final String queueName, int timeout )
	{
		if(amqpTemplates == null)
			amqpTemplates = new HashMap<>();
		RabbitTemplate template = new RabbitTemplate(connectionFactory);
		template.setRoutingKey(queueName);
		template.setQueue(queueName);
		template.setReplyTimeout(timeout);
		amqpTemplates.put(queueName, template);
	}

	/**
	 * Only the exchange is set, so the routing key stays at the template default unless the call
	 * passes one.
	 */
	public void addExchangeTemplate( final String exchangeName, int timeout )
	{
		RabbitTemplate template = new RabbitTemplate(connectionFactory);
		template.setExchange(exchangeName);
		template.setReplyTimeout(timeout);
		amqpTemplates.put(exchangeName, template);
	}

	public AmqpTemplate getTemplate( final String queueName )
	{
		return amqpTemplates.get(queueName);
	}
}
