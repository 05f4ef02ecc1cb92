/*
 * Holds one image's id and URL as strings, readable only through getters.
 */
package com.app.newbuildmax.model;

import java.io.Serializable;

public class ImagesInner implements Serializable {

	private String id;
	private String url;

	public String getId(){
		return id;
	}

	public String getUrl(){
		return url;
	}
}
