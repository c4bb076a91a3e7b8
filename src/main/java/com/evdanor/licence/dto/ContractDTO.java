package com.evdanor.licence.dto;

import java.io.Serializable;

/**
 * The contract a licence is held under; it names the service the licence is for.
 */
public class ContractDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so this is null when no service is set.
	 */
	private Integer serviceID;

	public Integer getServiceID() {
		return serviceID;
	}
}
