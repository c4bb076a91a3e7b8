/*
 * Records method invocations by sending each one as a one-way RabbitMQ message to the
 * "imethodstatsservice" queue. The constructor fixes the template's destination once, and save
 * wraps the DTO and reference in a PHRequest tagged with the hire company ID from the call
 * context.
 */
package com.evdanor.service.requestid;

import com.evdanor.methodstats.dto.MethodInvocationDTO;
import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitMethodInvocationStore implements MethodInvocationStore {
	
	@Autowired
	private EvdanorCallContext evdanorCallContext;
	
	private RabbitTemplate template;
	
	@Autowired
	public RabbitMethodInvocationStore(ConnectionFactory connectionFactory) {
		this.template = new RabbitTemplate(connectionFactory);
		// send() without an explicit routing key uses this one, so every save goes to the same
		// place.
		this.template.setRoutingKey("imethodstatsservice");
		this.template.setQueue("imethodstatsservice");
		this.template.setReplyTimeout(5000);
	}
	
	@Override
	public void save(MethodInvocationDTO methodInvocationDTO, String reference) {
		// The Class array pairs with the argument array position by position, using the DTO's
		// runtime class rather than its declared type.
		PHRequest request = new PHRequest(evdanorCallContext.getHireCompanyID(), "imethodstatsservice", 
				"recordMethodInvocationWithReference", new Object[]{methodInvocationDTO, reference}, new Class[]{
						methodInvocationDTO.getClass(), String.class
				});
		Message requestMessage = RabbitServiceInvoker.buildMessage(request);
		// send() does not wait for a reply, so the reply timeout set above never applies here.
		this.template.send(requestMessage);
	}

}
