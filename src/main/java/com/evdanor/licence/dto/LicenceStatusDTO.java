package com.evdanor.licence.dto;

import java.io.Serializable;

/**
 * The status of a licence. Only carried inside a LicenceDTO.
 */
public class LicenceStatusDTO implements Serializable {

	/**
	 * With no fields, a serialized instance carries only its class.
	 */
	private static final long serialVersionUID = 1L;
}
