/*
 * Holds one inner service line under a ChildServiceItem, mapped by Gson through @SerializedName
 * keys, and Serializable so it travels with its parent. Quantity, price and total are kept as
 * strings exactly as received or set, and nothing here computes one from another. The ten-argument
 * constructor builds an item in code, while Gson uses the empty one before filling fields from
 * JSON.
 */
package com.app.newbuildmax.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerServicesItem implements Serializable {

	/**
	 * Null until set or present in the JSON, so callers that iterate it must check for null first.
	 */
	@SerializedName("images")
	private ArrayList<ImagesInner> images;

	/**
	 * Most string fields start as "" so keys absent from the JSON read as empty text. type,
	 * piece_rate and propertyId have no initializer and stay null.
	 */
	@SerializedName("userId")
	private String userId = "";

	/**
	 * A primitive int: an absent key leaves 0, and a value Gson cannot read as a number makes
	 * parsing fail.
	 */
	@SerializedName("serviceId")
	private int serviceId;

	@SerializedName("userServiceId")
	private String userServiceId = "";

	@SerializedName("type")
	private String type;

	@SerializedName("piece_rate")
	private String piece_rate;
	@SerializedName("propertyId")
	private String propertyId;

	@SerializedName("extraInformation")
	private String extraInformation="";

	@SerializedName("serviceTotalPrice")
	private String serviceTotalPrice="";

	@SerializedName("qty")
	private String qty="";

	@SerializedName("qtyType")
	private String qtyType="";

	@SerializedName("sqft_rate")
	private String sqftRate="";

	@SerializedName("serviceName")
	private String serviceName = "";

	@SerializedName("price")
	private String price = "";

	@SerializedName("typeId")
	private String typeId = "";

	@SerializedName("unitValueType")
	private String unitValueType = "";

	/**
	 * Leaves every field at its initializer. Gson relies on this constructor, and without it the
	 * object would be created without running the field initializers, so the "" defaults would be
	 * lost.
	 */
	public InnerServicesItem() {
	}

	/**
	 * Fields outside this argument list keep their defaults: sqftRate and typeId stay "", while
	 * type, piece_rate, propertyId and images stay null.
	 */
	public InnerServicesItem(String userServiceId, String serviceName,
							 int serviceId, String userId, String qty,
							 String extraInformation, String qtyType, String price, String serviceTotalPrice, String unitvalIS) {
		this.userServiceId = userServiceId;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.userId = userId;
		this.qty = qty;
		this.extraInformation = extraInformation;
		this.qtyType = qtyType;
		this.price = price;
		this.serviceTotalPrice = serviceTotalPrice;
		// The last parameter, unitvalIS, is the value stored in unitValueType.
		this.unitValueType = unitvalIS;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getUnitValueType() {
		return unitValueType;
	}

	public void setUnitValueType(String unitValueType) {
		this.unitValueType = unitValueType;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}

	public String getPiece_rate() {
		return piece_rate;
	}

	public void setPiece_rate(String piece_rate) {
		this.piece_rate = piece_rate;
	}

	public void setExtraInformation(String extraInformation){
		this.extraInformation = extraInformation;
	}

	public String getExtraInformation(){
		return extraInformation;
	}

	public void setImages(ArrayList<ImagesInner> images){
		this.images = images;
	}

	public ArrayList<ImagesInner> getImages(){
		return images;
	}

	public void setServiceTotalPrice(String serviceTotalPrice){
		this.serviceTotalPrice = serviceTotalPrice;
	}

	public String getServiceTotalPrice(){
		return serviceTotalPrice;
	}

	public void setQtyType(String qtyType){
		this.qtyType = qtyType;
	}

	public String getQtyType(){
		return qtyType;
	}

	public void setSqftRate(String sqftRate){
		this.sqftRate = sqftRate;
	}

	public String getSqftRate(){
		return sqftRate;
	}

	public void setPrice(String price){
		this.price = price;
	}

	public String getPrice(){
		return price;
	}

	public void setQty(String qty){
		this.qty = qty;
	}

	public String getQty(){
		return qty;
	}

	public void setUserServiceId(String userServiceId){
		this.userServiceId = userServiceId;
	}

	public String getUserServiceId(){
		return userServiceId;
	}

	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}

	public String getServiceName(){
		return serviceName;
	}

	public void setServiceId(int serviceId){
		this.serviceId = serviceId;
	}

	public int getServiceId(){
		return serviceId;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getUserId(){
		return userId;
	}

	/**
	 * propertyId is not among the constructor arguments, so items built in code need setPropertyId
	 * to carry it.
	 */
	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
}
