/*
 * Carries one property's details, all as strings, coordinates and unit count included, so readers
 * must parse them themselves. Being Serializable lets it travel in an Intent or Bundle. With no
 * setters or constructor, the fields stay null unless filled by reflection, as a JSON deserializer
 * does.
 */
package com.app.newbuildmax.model;

import java.io.Serializable;

public class PropertiesItem implements Serializable {

	private String propertyId;
	private String name;
	private String address;
	private String billingAddress;
	private String latitude;
	private String longitude;
	private String noOfUnits;
	private String extraInfo;
	private String image;
	private String approvalStatus;
	private String approvalStatusType;

	public String getPropertyId(){
		return propertyId;
	}

	public String getName(){
		return name;
	}

	public String getAddress(){
		return address;
	}

	public String getBillingAddress(){
		return billingAddress;
	}

	public String getLatitude(){
		return latitude;
	}

	public String getLongitude(){
		return longitude;
	}

	public String getNoOfUnits(){
		return noOfUnits;
	}

	public String getExtraInfo(){
		return extraInfo;
	}

	public String getImage(){
		return image;
	}

	public String getApprovalStatus(){
		return approvalStatus;
	}

	public String getApprovalStatusType(){
		return approvalStatusType;
	}
}
