package com.evdanor.licence.dto;

import java.io.Serializable;

/**
 * A party to a licence, such as the one that accepted it. Only carried inside a LicenceDTO.
 */
public class PartyDTO implements Serializable {

	/**
	 * With no fields, a serialized instance carries only its class.
	 */
	private static final long serialVersionUID = 1L;
}
