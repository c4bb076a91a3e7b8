package com.evdanor.service.context;

import org.springframework.stereotype.Component;

/**
 * Ideally this would have a shortened set and store all non-proprietary in metadata
 * @TODO seeing what is here and what is in the queue
 *
 */
@Component
public class EvdanorCallContext {
	/**
	 * Static ThreadLocals, so the values belong to the current thread, not to the bean; every
	 * instance sees the same values.
	 */
	private static ThreadLocal<String> hireCompanyID = new ThreadLocal<String>();
	private static ThreadLocal<String> userID = new ThreadLocal<String>();
	private static ThreadLocal<String> reEntrantID = new ThreadLocal<String>();
	
	/**
	 * Call at the end of each request, or a pooled thread carries one caller's company and user
	 * into the next request.
	 */
	public void clean() {
		hireCompanyID.set(null);
		userID.set(null);
		reEntrantID.set(null);
	}

	public void setHireCompanyID(String hireCompanyIDStr) {
		hireCompanyID.set(hireCompanyIDStr);
	}

	public void setUserID(String userIDStr) {
		userID.set(userIDStr);
	}
	
	public void setReEntrantID(String reEntrantIDStr) {
		reEntrantID.set(reEntrantIDStr);
	}

	public String getHireCompanyID() {
		// The fields are always set when the class loads, so the null check never returns early;
		// an unset thread gets null from get().
		return hireCompanyID == null ? null : hireCompanyID.get();
	}

	public String getUserID() {
		return userID == null ? null : userID.get();
	}

	public String getReEntrantID() {
		return reEntrantID == null ? null : reEntrantID.get();
	}
	
}
