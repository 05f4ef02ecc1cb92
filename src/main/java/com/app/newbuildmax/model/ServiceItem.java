/*
 * Serializable holder for a service's id, name, image and owning property id; only the property id
 * has a setter, the other three are read through getters.
 */
package com.app.newbuildmax.model;

import java.io.Serializable;

public class ServiceItem implements Serializable {

	private String serviceId;
	private String name;
	private String image;
	private String propertyid;

	public String getServiceId(){
		return serviceId;
	}

	public String getName(){
		return name;
	}

	public String getImage(){
		return image;
	}

	public String getPropertyid(){
		return propertyid;
	}

	public void setPropertyid(String propertyid){
		this.propertyid = propertyid;
	}
}
