/*
 * Serializable data holder for one licence record, tying a licenced feature and owning company to
 * a contract, a status and a party, with who accepted it and when, the contract and licence
 * validity ranges and a licence count. Every field has a plain getter and setter following the
 * JavaBean pattern with a public no-argument constructor. getServiceID is the one read-only value
 * and comes from the contract rather than a field of its own.
 */
package com.evdanor.licence.dto;

import java.io.Serializable;
import java.util.Date;

public class LicenceDTO implements Serializable{
	/**
	 * Fixed at 1, so Java serialization does not reject a stream only because compiler-computed
	 * class details differ.
	 */
	private static final long serialVersionUID = 1L;
	

	private String id;
	private String licencedFeatureID;
	private String owningEvdanorCompanyID;
	private ContractDTO contract;
	private LicenceStatusDTO status;
	private PartyDTO party;
	/**
	 * Field and accessors share this spelling, so bean-style property access must use the name
	 * accepetedAt.
	 */
	private Date accepetedAt;
	private PartyDTO acceptedBy;
	private Date contractValidFrom;
	private Date contractValidTo;
	private Date licenceValidFrom;
	private Date licenceValidTo;
	
	/**
	 * Boxed, so an unset count stays null instead of defaulting to zero.
	 */
	private Integer numberOfLicences;
	
	

	public LicenceDTO(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicencedFeatureID() {
        return licencedFeatureID;
    }

    public void setLicencedFeatureID(String licencedFeatureID) {
        this.licencedFeatureID = licencedFeatureID;
    }

	public String getOwningEvdanorCompanyID() {
		return owningEvdanorCompanyID;
	}

	public void setOwningEvdanorCompanyID(String owningEvdanorCompanyID) {
		this.owningEvdanorCompanyID = owningEvdanorCompanyID;
	}

	public ContractDTO getContract() {
		return contract;
	}

	public void setContract(ContractDTO contract) {
		this.contract = contract;
	}

	public LicenceStatusDTO getStatus() {
		return status;
	}

	public void setStatus(LicenceStatusDTO status) {
		this.status = status;
	}

	public PartyDTO getParty() {
		return party;
	}

	public void setParty(PartyDTO party) {
		this.party = party;
	}

	public Date getAccepetedAt() {
		return accepetedAt;
	}

	public void setAccepetedAt(Date accepetedAt) {
		this.accepetedAt = accepetedAt;
	}

	public PartyDTO getAcceptedBy() {
		return acceptedBy;
	}

	public void setAcceptedBy(PartyDTO acceptedBy) {
		this.acceptedBy = acceptedBy;
	}

	public Date getContractValidFrom() {
		return contractValidFrom;
	}

	public void setContractValidFrom(Date contractValidFrom) {
		this.contractValidFrom = contractValidFrom;
	}

	public Date getContractValidTo() {
		return contractValidTo;
	}

	public void setContractValidTo(Date contractValidTo) {
		this.contractValidTo = contractValidTo;
	}

	public Date getLicenceValidFrom() {
		return licenceValidFrom;
	}

	public void setLicenceValidFrom(Date licenceValidFrom) {
		this.licenceValidFrom = licenceValidFrom;
	}

	public Date getLicenceValidTo() {
		return licenceValidTo;
	}

	public void setLicenceValidTo(Date licenceValidTo) {
		this.licenceValidTo = licenceValidTo;
	}
	
    /**
     * No backing field or setter: it returns the contract's service ID, and throws
     * NullPointerException when no contract has been set.
     */
    public Integer getServiceID() {
        return contract.getServiceID();
    }

    public Integer getNumberOfLicences() {
		return numberOfLicences;
	}

	public void setNumberOfLicences(Integer numberOfLicences) {
		this.numberOfLicences = numberOfLicences;
	}

	
	
}
