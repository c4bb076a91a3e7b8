/*
 * Serves remote calls that arrive over AMQP as Java-serialized request objects. It binds the
 * caller's hire company and user to the call context, optionally records the inbound call with the
 * request monitor, checks licence features for registered endpoints, and invokes the matching
 * public service method by reflection. Results or failures go into a response that is serialized
 * back to the reply-to address, and the call context and request monitor are then cleaned. The
 * ping key bypasses reflection and reports the alive providers' combined state instead.
 */
package com.evdanor.service.listener;

import com.evdanor.licence.dto.LicenceDTO;
import com.evdanor.methodstats.dto.ExceptionDTO;
import com.evdanor.methodstats.dto.InvocationType;
import com.evdanor.service.EvdanorService;
import com.evdanor.service.annotation.PHLicenced;
import com.evdanor.service.context.EvdanorCallContext;
import com.evdanor.service.dto.PHRequest;
import com.evdanor.service.dto.PHResponse;
import com.evdanor.service.exception.EvdanorException;
import com.evdanor.service.exception.RabbitExceptionStore;
import com.evdanor.service.licence.CurrentLicenceConsumptionProvider;
import com.evdanor.service.licence.LicenceChecker;
import com.evdanor.service.manager.ServiceManagerAliveProvider;
import com.evdanor.service.requestid.RequestMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageListener;

public class ServiceListener implements MessageListener{

	private static final Logger logger = LoggerFactory.getLogger(ServiceListener.class);
	
	/**
	 * Stamped as the code on every exception that is wrapped into a new EvdanorException rather
	 * than passed through.
	 */
	private static final String DEFAULT_UNCAUGHT_EXCEPTION_CODE = "";
	
	/**
	 * Request key answered directly with a liveness flag; it is never dispatched to the service or
	 * recorded by the request monitor.
	 */
	private static final String SERVICE_MANAGER_ALIVE_METHOD = "serviceManagerPing";
	
	private final AmqpTemplate amqpTemplate;
	
	private final EvdanorService service;
	
	private final RequestMonitor requestMonitor; 
	
	private final RabbitExceptionStore exceptionManager;
	
	private final LicenceChecker licenceChecker;
	
	/**
	 * Keyed by each provider's concrete class, so two providers of the same class leave only the
	 * later one.
	 */
	private Map<Class<? extends CurrentLicenceConsumptionProvider>, CurrentLicenceConsumptionProvider> currentLicenceConsumptionProviderMap;
	
	/**
	 * Created lazily by addEndpointKeyToLicenceRequirements; while null, no endpoint is
	 * licence-checked.
	 */
	private Map<String, PHLicenced> endpointKeyToLicenceRequirements;
	
	private EvdanorCallContext evdanorCallContext;
		
	/**
	 * A null or empty list makes the ping always answer true.
	 */
	private List<ServiceManagerAliveProvider> aliveProviders;
	
	public ServiceListener(AmqpTemplate amqpTemplate, 
			EvdanorService service, 
			RabbitExceptionStore exceptionManager, 
			RequestMonitor requestMonitor,
			EvdanorCallContext evdanorCallContext,
			List<CurrentLicenceConsumptionProvider> currentLicenceConsumptionProviders,
			LicenceChecker licenceChecker,
			List<ServiceManagerAliveProvider> aliveProviders)
	{
		this.service = service;
		this.exceptionManager = exceptionManager;
		this.requestMonitor = requestMonitor;
		this.amqpTemplate = amqpTemplate;
		this.evdanorCallContext = evdanorCallContext;
		this.licenceChecker = licenceChecker;
		this.aliveProviders = aliveProviders;
		this.currentLicenceConsumptionProviderMap = new HashMap<>();
		
		if(currentLicenceConsumptionProviders != null)
		{
			for(CurrentLicenceConsumptionProvider consumptionProvider : currentLicenceConsumptionProviders)
				currentLicenceConsumptionProviderMap.put(consumptionProvider.getClass(), consumptionProvider);
		}
	}
	
	@Override
	public void onMessage(Message message) {
		PHResponse response = new PHResponse();
		
		try( ByteArrayInputStream byteIn = new ByteArrayInputStream(message.getBody());
				ObjectInputStream objectIn = new ObjectInputStream(byteIn); )
		{
			PHRequest request = (PHRequest)objectIn.readObject();
			
			// Set before anything else so that the licence check and exception records below can
			// read the caller's identity.
			this.evdanorCallContext.setHireCompanyID(request.getHireCompanyID());
			this.evdanorCallContext.setUserID(request.getUserID());
			
			String requestID = (String)request.getPayloadAttribute("requestID");
			Boolean logRequests = (Boolean)request.getPayloadAttribute("logRequests");
			// Recording needs the request's own flag to be true, plus either the static switch
			// being unset or on, or a request ID arriving from an upstream call. For example, with
			// the static switch false, a request carrying requestID "r1" is recorded but one
			// without it is not. The same test is repeated before the outbound record so both ends
			// are logged together.
			if(Boolean.TRUE.equals(logRequests) && (RequestMonitor.logRequests == null || RequestMonitor.logRequests || requestID != null) && 
					!request.getKey().equals(SERVICE_MANAGER_ALIVE_METHOD))
			{
				// No incoming ID starts a new chain; otherwise the chain continues from the
				// caller's call ID and start time, with sub-calls numbered from 1.
				if(requestID == null)
					this.requestMonitor.init();
				else
				{
					this.requestMonitor.setRequestID(requestID);
					this.requestMonitor.setCurrentCallID((String)request.getPayloadAttribute("callID"));
					this.requestMonitor.setInitialStartTime((Long)request.getPayloadAttribute("initialStartTime"));
					this.requestMonitor.setCurrentSubCallID(1);
				}
				
				try
				{
					this.requestMonitor.recordServiceCall(request.getQueueName(), request.getKey(), InvocationType.INBOUND_REQUEST);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			boolean validLicence = true;
			// Only endpoints registered with requirements and callers with a non-blank hire
			// company are checked; every required feature must resolve to a licence, and the first
			// missing one fails the call.
			if(endpointKeyToLicenceRequirements != null && endpointKeyToLicenceRequirements.containsKey(request.getKey()) &&
					this.evdanorCallContext.getHireCompanyID() != null && !this.evdanorCallContext.getHireCompanyID().trim().isEmpty())
			{
				PHLicenced phLicenced = endpointKeyToLicenceRequirements.get(request.getKey());
			
				for(String requiredFeature : phLicenced.requiredFeatures())
				{
					LicenceDTO licenceDTO = this.licenceChecker.getLicence(requiredFeature);
					if(licenceDTO == null)
					{
						validLicence = false;
						break;
					}
				}
			}
			
			
			String exceptionID = null;
			if(!request.getKey().equals(SERVICE_MANAGER_ALIVE_METHOD))
			{
				try
				{
					// getMethod finds only public methods, matched by exact parameter classes; a
					// key with no such method throws NoSuchMethodException, which is reported like
					// any other failure.
					Method method = service.getClass().getMethod(request.getKey(), request.getPayloadClasses());
					logger.debug("recieved msg " + request.getQueueName() + ":" + request.getKey());
					if(validLicence)
					{
						Object payloadObject = method.invoke(service, request.getPayload());
						logger.debug("response msg " + request.getQueueName() + ":" + request.getKey());
						response = new PHResponse();
						// A result that is not Serializable fails this cast inside the try, so the
						// caller gets an exception response instead of a result.
						response.setResponseObj((Serializable)payloadObject);
					} else
					{
						throw new EvdanorException("No valid licence");
					}
				}catch(Exception exp)
				{
					exp.printStackTrace();
					// A fresh reference per failure ties the stored exception record, the
					// exception in the response and the outbound monitor record together.
					exceptionID = UUID.randomUUID().toString();
					
					EvdanorException pe;
					// unwrap the exception thrown by the invoked service method; exceptions without a cause are used as they are
					Throwable exception = exp.getCause() != null ? exp.getCause() : exp;
					String expClassName = exception.getClass().getSimpleName();
					
					// An EvdanorException already marked processed is passed back unchanged and no
					// new record is saved, though the fresh reference still goes to the outbound
					// monitor record.
					if(exception instanceof EvdanorException)
					{
						pe = (EvdanorException) exception;
						if(!pe.isProcessed())
						{	
							// The stack trace is taken from the caught exception, so for invoked
							// methods it includes the reflection wrapper as well as the cause.
							String stacktrace = ExceptionUtils.getStackTrace(exp);
	
							pe.setReference(exceptionID);
							pe.setProcessed(true);
							pe.setClassName(expClassName);
							pe.setStacktrace(stacktrace);
							
							ExceptionDTO exceptionDTO = new ExceptionDTO();
							exceptionDTO.setId(exceptionID);
							exceptionDTO.setHireCompanyID(evdanorCallContext.getHireCompanyID());
							exceptionDTO.setUserID(evdanorCallContext.getUserID());
							if(request.getPayload() != null)
							{
								try
								{
									StringBuilder requestStr = new StringBuilder();
									// Failures while building this text are ignored so that the
									// exception record is still saved.
									for(Object payloadObj : request.getPayload())
										requestStr.append(payloadObj.toString());
									exceptionDTO.setRequestToString(requestStr.toString());
								}catch(Exception ex2)
								{}
							}
							exceptionDTO.setRequestID(requestID);
							exceptionDTO.setStacktrace(stacktrace);
							exceptionDTO.setClassName(expClassName);
							exceptionDTO.setServiceName(request.getQueueName());
							exceptionDTO.setServiceMethod(request.getKey());
							exceptionDTO.setCreatedAt(Calendar.getInstance().getTime());
							
							exceptionManager.save(exceptionDTO);		
						}
					}else
					{
						String stacktrace = ExceptionUtils.getStackTrace(exp);
						
						// Unchecked exceptions are reduced to their message, while checked ones
						// are kept as the wrapper's cause.
						if(exception instanceof RuntimeException)
							pe = new EvdanorException(exception.getMessage());
						else
							pe = new EvdanorException(exception);

						pe.setStacktrace(stacktrace);
						pe.setClassName(expClassName);
						pe.setCode(DEFAULT_UNCAUGHT_EXCEPTION_CODE);
						pe.setProcessed(true);
						pe.setReference(exceptionID);

						ExceptionDTO exceptionDTO = new ExceptionDTO();
						exceptionDTO.setId(exceptionID);
						exceptionDTO.setRequestID(requestID);
						exceptionDTO.setStacktrace(stacktrace);
						exceptionDTO.setClassName(expClassName);
						exceptionDTO.setServiceName(request.getQueueName());
						exceptionDTO.setServiceMethod(request.getKey());
						exceptionDTO.setCreatedAt(Calendar.getInstance().getTime());
						
						exceptionManager.save(exceptionDTO);
					}
					
					response.setException(pe);
				}
			} else
			{
				response = new PHResponse();
				
				// Any single provider reporting not alive makes the answer false; the loop stops
				// at the first one.
				if(aliveProviders != null && !aliveProviders.isEmpty())
				{
					Boolean isAlive = Boolean.TRUE;
					for(ServiceManagerAliveProvider aliveProvider : aliveProviders)
					{
						if(!aliveProvider.isAlive())
						{
							isAlive = Boolean.FALSE;
							break;
						}
					}
					
					response.setResponseObj(isAlive);
				} else
				{
					response.setResponseObj(Boolean.TRUE);
				}
			}
			
			if(Boolean.TRUE.equals(logRequests) && (RequestMonitor.logRequests == null || RequestMonitor.logRequests || requestID != null) &&
					!request.getKey().equals(SERVICE_MANAGER_ALIVE_METHOD))
			{
				try
				{
					this.requestMonitor.recordServiceCall(request.getQueueName(), request.getKey(), InvocationType.OUTBOUND_RESPONSE, exceptionID);
					// These attributes let the caller continue the same request chain in its next
					// call.
					response.addPayloadAttribute("requestID", this.requestMonitor.getRequestID());
					response.addPayloadAttribute("callID", this.requestMonitor.getSubCallID());
					response.addPayloadAttribute("initialStartTime", this.requestMonitor.getInitialStartTime());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			

			// Messages without a reply-to address are still processed but receive no reply.
			if(message.getMessageProperties().getReplyToAddress() != null)
			{
				try(ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
						ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);)
				{
					objectOut.writeObject(response);
					
					Message responseMessage = MessageBuilder
								.withBody(byteOut.toByteArray())
								.setCorrelationId(message.getMessageProperties().getCorrelationId())
								.setContentType("application/x-java-serialized-object")
								.build();
					
					amqpTemplate.send(message.getMessageProperties().getReplyToAddress().getExchangeName(), message.getMessageProperties().getReplyToAddress().getRoutingKey(), responseMessage);		
				}
			}

			evdanorCallContext.clean();
			RequestMonitor.clean();
		} catch (Exception ex)
		{
			// Failures outside the service call, such as an unreadable body or an error while
			// sending the reply, are only logged here.
			logger.error(null, ex);
		}
	}
	
	/**
	 * Registering the same endpoint key again replaces its earlier requirements.
	 */
	public void addEndpointKeyToLicenceRequirements(String endpointKey, PHLicenced phLicenced)
	{
		if(this.endpointKeyToLicenceRequirements == null)
			this.endpointKeyToLicenceRequirements = new HashMap<String, PHLicenced>();
		
		this.endpointKeyToLicenceRequirements.put(endpointKey, phLicenced);
	}
}
