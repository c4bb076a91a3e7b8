package com.evdanor.service.requestid;

import com.evdanor.methodstats.dto.InvocationType;
import com.evdanor.methodstats.dto.MethodInvocationDTO;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helps in maintaining a thread local context which helps developers to trace
 * couple of services call across multiple processes. Also helps in recording
 * service call details like their queue name, method name, invocation time
 * and the time elapsed since the request started.
 */
@Component
public class RequestMonitor {

	/**
	 * Not read anywhere in this class.
	 */
	public static Boolean logRequests;

	@Autowired
	private MethodInvocationStore methodInvocationStore;

	private static ThreadLocal<String> requestID = new ThreadLocal<String>();

	private static ThreadLocal<String> currentCallID = new ThreadLocal<String>();
	private static ThreadLocal<Integer> currentSubCallID = new ThreadLocal<Integer>();
	private static ThreadLocal<Long> initialStartTime = new ThreadLocal<Long>();
	private static ThreadLocal<String> reference = new ThreadLocal<String>();
	private String hostName;

	public RequestMonitor() {
		try {
			// When resolving fails, hostName stays null and every record is saved with a null
			// server.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			System.out.println("unable to resolve hostname");
		}
	}

	
	/**
	 * Thread-local values stay on pooled threads, so clean() must run once a request ends, or the
	 * next request on that thread inherits its IDs and reference.
	 */
	public static void clean(){
		requestID.set(null);
		currentCallID.set(null);
		currentSubCallID.set(null);
		initialStartTime.set(null);
		reference.set(null);
	}
	
	/**
	 * Must be initialised before recording stats.
	 */
	public void init() {
		requestID.set(UUID.randomUUID().toString());
		currentCallID.set("1");
		currentSubCallID.set(1);
		initialStartTime.set(System.currentTimeMillis());
		// A reference from an earlier request on this thread is cleared, so reusing a thread does
		// not carry it over.
		reference.set(null);
	}

	/**
	 * Allows explicit setting of requestID in cases when a user reauests call
	 * other services and you have to continue with that requestID.
	 * 
	 * @param requestIDStr the request ID.
	 */
	public void setRequestID(String requestIDStr) {
		requestID.set(requestIDStr);
	}

	public String getRequestID() {
		// The ThreadLocal field is set when declared, so the null branch is never taken.
		return requestID == null ? null : requestID.get();
	}

	/**
	 * Gets the current call stack ID. It is set to "1" by {@link #init()}.
	 * If at this point some other service calls are made using this call
	 * stack ID, they will be treated as child calls of this call.
	 * 
	 * @see #incrementNextSubCallID()
	 * @return the current call stack ID of the process.
	 */
	public String getCallID() {
		return currentCallID.get();
	}

	public void setInitialStartTime(Long initialStartTimeMili) {
		initialStartTime.set(initialStartTimeMili);
	}

	public Long getInitialStartTime() {
		return initialStartTime.get();
	}

	/**
	 * Returns reference set by {@link #setReference(String)}. Defaults to null
	 * until some value is explicitly set using {@link #setReference(String)}.
	 * 
	 * @return reference ID associated with this request.
	 */
	public String getReference() {
		return reference.get();
	}

	/**
	 * Sets reference associated with this request process. Any invocation from
	 * this point onwards will reflect this reference. These invoked service
	 * information will be persisted with the help of {@link MethodInvocationStore}.
	 * 
	 * @param referenceStr
	 *            reference associated with this request process.
	 */
	public void setReference(String referenceStr) {
		reference.set(referenceStr);
	}

	/**
	 * Used for recording a service call with the current call ID.
	 * Parameters must provide all required details about the method being
	 * called.
	 * @param queueName queue of the service being invoked.
	 * @param methodName method being invoked.
	 * @param invocationType how the method being invoked (Put, Get, Delete et al?) Make sure HTTP mapping make sense here.
	 */
	public void recordServiceCall(String queueName,
			String methodName, InvocationType invocationType) {
		
		// calls to the method stats service itself are not recorded, since saving goes through that service
		if("imethodstatsservice".equalsIgnoreCase(queueName)){
			return;
		}
		
		MethodInvocationDTO methodInvocation = new MethodInvocationDTO(queueName,
				methodName, invocationType ,requestID.get(), currentCallID.get(), false);
		methodInvocation.setInvocationDateTime(Calendar.getInstance().getTime());
		methodInvocation.setServer(hostName);

		Long currentTime = System.currentTimeMillis();

		// When init() was not run on this thread, the first recorded call becomes the start of the
		// request.
		if (initialStartTime.get() == null) {
			initialStartTime.set(currentTime);
		}

		methodInvocation.setInvocationTime(currentTime);
		// A second clock read, so the total can be a few milliseconds larger than invocationTime
		// minus the start, and it is 0 or close to it on the first call of a request.
		Long totalInvocationTime = System.currentTimeMillis()
				- initialStartTime.get();
		methodInvocation.setTotalInvocationTime(totalInvocationTime);
		methodInvocationStore.save(methodInvocation, reference.get());
	}

	/**
	 * Saves the sub-service call with complete status set to "false". If the operation is complete, then the method {@link #recordSubServiceCall(String, String, InvocationType, Boolean)}
	 * must be called with complete status to "true". In-progress sub service calls must either be cleaned with a script or called with complete status.
	 * @param queueName queue of the service being invoked.
	 * @param methodName method being invoked.
	 * @param invocationType how the method being invoked (Put, Get, Delete et al?) Make sure HTTP mapping make sense here.
	 */
	public void recordSubServiceCall(String queueName,
			String methodName, InvocationType invocationType) {
		recordSubServiceCall(queueName, methodName, invocationType, false);
	}
	
	/**
	 * Used for recording call from one service to another service. This is
	 * mostly preferred when the endpoint being called is a sub service.
	 * Parameters must provide all required details about the method being
	 * called. Once this service call gets a response, {@link #incrementNextSubCallID()}
	 * must be used to increment the sub ID numbering.
	 * 
	 * @param queueName queue of the service being invoked.
	 * @param methodName method being invoked.
	 * @param invocationType how the method being invoked (Put, Get, Delete et al?) Make sure HTTP mapping make sense here.
	 * @param complete true if the method invocation is complete, false otherwise.
	 */
	public void recordSubServiceCall(String queueName,
			String methodName,
			InvocationType invocationType, Boolean complete) {

		if("imethodstatsservice".equalsIgnoreCase(queueName)){
			return;
		}
		
		MethodInvocationDTO methodInvocation = new MethodInvocationDTO(queueName,
				methodName, invocationType, requestID.get(),
				getSubCallID(), complete);

		Long currentTime = System.currentTimeMillis();

		if (initialStartTime.get() == null) {
			initialStartTime.set(currentTime);
		}

		methodInvocation.setInvocationTime(currentTime);
		Long totalInvocationTime = System.currentTimeMillis()
				- initialStartTime.get();
		methodInvocation.setTotalInvocationTime(totalInvocationTime);
		methodInvocation.setInvocationDateTime(Calendar.getInstance().getTime());
		methodInvocation.setServer(hostName);
		methodInvocationStore.save(methodInvocation, reference.get());
	}

	/**
	 * Used for recording a service call when there is an error within the
	 * invoked method.
	 * 
	 * @param queueName queue of the service being invoked.
	 * @param methodName method being invoked.
	 * @param invocationType how the method being invoked (Put, Get, Delete et al?) Make sure HTTP mapping make sense here.
	 * @param errorID ID of the error.
	 */
	public void recordServiceCall(String queueName,
			String methodName,
			InvocationType invocationType, String errorID) {

		if("imethodstatsservice".equalsIgnoreCase(queueName)){
			return;
		}

		
		MethodInvocationDTO methodInvocation = new MethodInvocationDTO(queueName,
				methodName, invocationType, requestID.get(),
				getCallID(), false);

		Long currentTime = System.currentTimeMillis();

		if (initialStartTime.get() == null) {
			initialStartTime.set(currentTime);
		}

		methodInvocation.setInvocationTime(currentTime);
		Long totalInvocationTime = System.currentTimeMillis()
				- initialStartTime.get();
		methodInvocation.setTotalInvocationTime(totalInvocationTime);
		methodInvocation.setInvocationDateTime(Calendar.getInstance().getTime());
		methodInvocation.setServer(hostName);
		methodInvocation.setErrorID(errorID);
		methodInvocationStore.save(methodInvocation, reference.get());
	}

	/**
	 * Used for changing the sub-call ID to the specified course. Next
	 * sub-service call will begin with this ID.
	 * 
	 * @param currentSubCallID the sub-call ID to continue with.
	 */
	public void setCurrentSubCallID(Integer currentSubCallID) {
		RequestMonitor.currentSubCallID.set(currentSubCallID);
	}

	/**
	 * Gets current sub ID which will be currently used. First time server
	 * starts with 1 and you should be increamenting the get to next value by
	 * invoking {@link #incrementNextSubCallID()} once your call is complete
	 * which is tracked by this ID.
	 * 
	 * @return the subCallID
	 */
	public String getSubCallID() {
		if (currentSubCallID.get() == null) {
			currentSubCallID.set(1);
		}
		Integer tmpCurrentSubCallID = currentSubCallID.get();
		String tmpCurrentSubCallIDStr;
		if (tmpCurrentSubCallID > 9) {
			// Numbers above 9 get a leading zero, so 10 gives "1.010" after call ID "1" while 9
			// gives "1.9"; stored IDs depend on this exact form.
			tmpCurrentSubCallIDStr = "0" + tmpCurrentSubCallID;
		} else {
			tmpCurrentSubCallIDStr = tmpCurrentSubCallID.toString();
		}

		return currentCallID.get() + "." + tmpCurrentSubCallIDStr;
	}

	/**
	 * Should be preferred if a service will be making a series of calls to other
	 * services. Mostly when you are recording sub service calls, as currently
	 * thread is not used. Thus since the master tread will be sequential the
	 * calls will also be sequential. As soon as call stack ends (its call tree
	 * is complete and response is returned to callee process), the service 
	 * must make call to this method. For recording after the serial calls to
	 * other microservices are complete, 
	 * {@link #recordServiceCall(String, String, InvocationType)}
	 * can be used, which doesn't need this method to be used.
	 * @see #recordServiceCall(String, String, InvocationType)
	 */
	public void incrementNextSubCallID() {
		// Throws a NullPointerException if nothing has set the sub-call ID on this thread yet;
		// init() or getSubCallID() sets it to 1.
		currentSubCallID.set(currentSubCallID.get()+1);
	}
	
	/**
	 * Should be preferred if a service will be making a series of calls to other
	 * services. Mostly when you are recording sub service calls, as currently
	 * thread is not used. Thus since the master tread will be sequential the
	 * calls will also be sequential. As soon as call stack ends, the service 
	 * must make call to this method.
	 * 
	 * @param currentCallIDStr The most current call. Generally be of the format "1"
	 * @see #recordServiceCall(String, String, InvocationType)
	 */
	public void setCurrentCallID(String currentCallIDStr) {
		RequestMonitor.currentCallID.set(currentCallIDStr);
	}

}
