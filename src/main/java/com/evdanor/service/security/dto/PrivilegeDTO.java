package com.evdanor.service.security.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A privilege sent to the user service for registration. Equal when name, parent and system are
 * equal, so a set holds each privilege once.
 */
public class PrivilegeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String parent;
	private final boolean system;

	/**
	 * Private, so instances come only from create.
	 */
	private PrivilegeDTO(String name, String parent, boolean system) {
		this.name = name;
		this.parent = parent;
		this.system = system;
	}

	public static PrivilegeDTO create(String name, String parent, boolean system) {
		return new PrivilegeDTO(name, parent, system);
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PrivilegeDTO)) {
			return false;
		}
		PrivilegeDTO other = (PrivilegeDTO) o;
		// Objects.equals lets a null name or parent match another null.
		return system == other.system && Objects.equals(name, other.name) && Objects.equals(parent, other.parent);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields as equals, so equal privileges fall into the same set
		// bucket.
		return Objects.hash(name, parent, system);
	}
}
