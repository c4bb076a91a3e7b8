/*
 * Sends exceptions to the methodstats service by building its own RabbitTemplate from the injected
 * ConnectionFactory, with the routing key and queue both fixed to imethodstatsservice. save wraps
 * each ExceptionDTO in a PHRequest that names recordException and carries the hire company ID from
 * EvdanorCallContext, then sends it one-way.
 */
package com.evdanor.service.exception;

import com.evdanor.methodstats.dto.ExceptionDTO;
import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * Sends exceptions to the methodstats service over Rabbit
 *
 */
@Component
public class RabbitExceptionStore implements ExceptionStore {
	
	private RabbitTemplate template;
	
	@Autowired
	private EvdanorCallContext evdanorCallContext;

	@Autowired
	public RabbitExceptionStore(ConnectionFactory connectionFactory) {
		template = new RabbitTemplate(connectionFactory);
		template.setRoutingKey("imethodstatsservice");
		template.setQueue("imethodstatsservice");
		// Only request-reply calls use this timeout; save calls send, which waits for no reply.
		template.setReplyTimeout(5000L);
	}

	@Override
	public void save(ExceptionDTO exceptionDTO) {
		Object[] requestObjs = new Object[] { exceptionDTO };
		Class<?>[] requestClasses = new Class<?>[] { exceptionDTO.getClass() };
		// EvdanorCallContext keeps its IDs in ThreadLocals, so the ID comes from whatever the
		// calling thread last set, or null.
		PHRequest request = new PHRequest(evdanorCallContext.getHireCompanyID(),
				"imethodstatsservice", "recordException", requestObjs, requestClasses);
		Message requestMessage = RabbitServiceInvoker.buildMessage(request);
		template.send(requestMessage);
	}

}
