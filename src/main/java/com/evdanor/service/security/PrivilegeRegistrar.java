package com.evdanor.service.security;

import com.evdanor.rabbit.client.RabbitServiceInvoker;
import com.evdanor.service.annotation.PHSecured;
import com.evdanor.service.dto.PHRequest;
import com.evdanor.service.security.dto.PrivilegeDTO;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Self registration of priveleges for all listeners and the methods they expose.
 * The privileges found on methods annotated with {@link PHSecured} are sent to the user service.
 */
@Component
public class PrivilegeRegistrar {
    
    private static final Logger logger = LoggerFactory.getLogger(PrivilegeRegistrar.class);
    
    private static final String USER_SERVICE_ENDPOINT = "userserviceAsync";
    private static final String USER_SERVICE_ENDPOINT_KEY = "registerPrivileges";
    
    private RabbitTemplate template;
    
    @Autowired
    public PrivilegeRegistrar(ConnectionFactory connectionFactory) {
    	this.template = new RabbitTemplate(connectionFactory);
    	this.template.setRoutingKey(USER_SERVICE_ENDPOINT);
    	this.template.setQueue(USER_SERVICE_ENDPOINT);
    	this.template.setReplyTimeout(5000);
    }
    
    @PostConstruct
    public void postConstruct() {
        // Only classes under the com.evdanor package are scanned, once, when the bean is created.
        Reflections reflections = new Reflections("com.evdanor", new MethodAnnotationsScanner());
        Set<Method> methods = reflections.getMethodsAnnotatedWith(PHSecured.class);
        logger.debug("Found methods {}", methods);
        Set<PrivilegeDTO> privileges = new HashSet<>();
        methods.forEach(m-> {
            PHSecured phSecured = m.getAnnotation(PHSecured.class);
            String prefix = this.getPrefix(m, phSecured);
            // The prefix privilege has no parent and is never a system privilege; duplicates
            // across methods of one class collapse in the HashSet only if PrivilegeDTO defines
            // equality.
            privileges.add(PrivilegeDTO.create(prefix, prefix, false));
            // Method privilege is named prefix_method, e.g. "Orders_cancel", with the prefix as
            // its parent; overloads with the same name produce the same entry.
            privileges.add(PrivilegeDTO.create(prefix + "_" + m.getName(), prefix, phSecured.system()));
            Arrays.asList(phSecured.privileges()).forEach(value-> {
                // Extra privileges listed on the annotation get no parent.
                privileges.add(PrivilegeDTO.create(value, null, false));
            });
        });
        // Skips the send when no annotated methods were found.
        if(!privileges.isEmpty()){
   		 logger.debug("Registering privileges {}", privileges);
   		 registerPrivileges(privileges);
   	}
    }

    private String getPrefix(Method m, PHSecured phSecured) {
        String prefix = phSecured.prefix();
        // A blank method prefix falls back to the class annotation's prefix, and otherwise to the
        // class's simple name.
        if(StringUtils.isBlank(prefix)){
            Class<?> declaringClass = m.getDeclaringClass();
            PHSecured classPHSecured = declaringClass.getAnnotation(PHSecured.class);
            if(classPHSecured!=null && !StringUtils.isBlank(classPHSecured.prefix())){
                prefix = classPHSecured.prefix();
            } else {
                prefix = declaringClass.getSimpleName();
            }
        }
        return prefix;
    }
    
    
    /**
     * Asks the user service to register the given set of privileges.
     * 
     * @param privileges a set of privileges to be registered to the server.
     */
	public void registerPrivileges(Set<PrivilegeDTO> privileges) {
		
		// No company ID is passed, unlike the method-stats request; the set is sent in one message
		// with a fire-and-forget send.
		PHRequest request = new PHRequest(null, USER_SERVICE_ENDPOINT, USER_SERVICE_ENDPOINT_KEY, new Object[]{ privileges }, new Class[]{Set.class});
        Message requestMessage = RabbitServiceInvoker.buildMessage(request);
        this.template.send(requestMessage);
    }
}
