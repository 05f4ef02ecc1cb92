/*
 * Holds one service entry that Gson reads from JSON by its @SerializedName keys, together with its
 * nested inner_services list of InnerServicesItem objects. Being Serializable, the whole object,
 * list included, can pass through a Bundle or other Java serialization. Getters and setters only
 * store and return fields without checks. Rates, prices and ids stay strings, so any arithmetic on
 * them needs parsing by the caller.
 */
package com.app.newbuildmax.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildServiceItem implements Serializable {

    @SerializedName("inner_services")
    private ArrayList<InnerServicesItem> innerServices;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    @SerializedName("sqft_rate")
    private String sqftRate;

    @SerializedName("image")
    private String image;

    /**
     * The JSON key is serviceName while the field and its accessors use UsserviceName. It starts
     * as "", so a missing key yields an empty name rather than null.
     */
    @SerializedName("serviceName")
    private String UsserviceName = "";

    private int UsserviceId;

    /**
     * A String here, while InnerServicesItem reads the same serviceId key into an int.
     */
    @SerializedName("serviceId")
    private String serviceId;

    /**
     * A primitive int, so a missing key leaves 0.
     */
    @SerializedName("isAddedToPO")
    private int isAddedToPO;

    @SerializedName("piece_rate")
    private String piece_rate;

    @SerializedName("propertyId")
    private String propertyid;

    @SerializedName("type")
    private String type;

    @SerializedName("userServiceId")
    private String userServiceId;

    /**
     * These string fields start as "" rather than null, because Gson builds the object through the
     * no-arg constructor and overwrites only the keys present in the JSON.
     */
    @SerializedName("reff_no")
    private String reff_no="";
    @SerializedName("unit_no")
    private String unit_no="";

    @SerializedName("typeId")
    private String typeId="";

    @SerializedName("unitValueType")
    private String unitValueType="";

    /**
     * Typed Object with no JSON key. Whatever is stored here must itself be Serializable, or
     * serializing the item throws NotSerializableException.
     */
    private Object objtoatl="";

    @SerializedName("price")
    private String price;

    /**
     * Sets only the name and inner list. Every other field keeps its initializer: for example
     * reff_no is "", code is null and isAddedToPO is 0.
     */
    public ChildServiceItem(String name, ArrayList<InnerServicesItem> innerServices){
        this.name = name;
        this.innerServices = innerServices;
    }

    public ChildServiceItem(){}

    public String getUnitValueType() {
        return unitValueType;
    }

    public void setUnitValueType(String unitValueType) {
        this.unitValueType = unitValueType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsserviceName() {
        return UsserviceName;
    }

    public void setUsserviceName(String usserviceName) {
        UsserviceName = usserviceName;
    }

    public int getUsserviceId() {
        return UsserviceId;
    }

    public void setUsserviceId(int usserviceId) {
        UsserviceId = usserviceId;
    }


    public void setInnerServices(ArrayList<InnerServicesItem> innerServices){
        this.innerServices = innerServices;
    }

    public ArrayList<InnerServicesItem> getInnerServices(){
        return innerServices;
    }

    public void setImage(String image){
        this.image = image;
    }

    public String getImage(){
        return image;
    }

    public void setIsAddedToPO(int isAddedToPO){
        this.isAddedToPO = isAddedToPO;
    }

    public int getIsAddedToPO(){
        return isAddedToPO;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    public void setSqftRate(String sqftRate){
        this.sqftRate = sqftRate;
    }

    public String getSqftRate(){
        return sqftRate;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setServiceId(String serviceId){
        this.serviceId = serviceId;
    }

    public String getServiceId(){
        return serviceId;
    }

    public String getPiece_rate() {
        return piece_rate;
    }

    public void setPiece_rate(String piece_rate) {
        this.piece_rate = piece_rate;
    }

    public String getPropertyid() {
        return propertyid;
    }

    public void setPropertyid(String propertyid) {
        this.propertyid = propertyid;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getPrice() {
        return price;
    }



    public String getUserServiceId() {
        return userServiceId;
    }

    public void setUserServiceId(String userServiceId) {
        this.userServiceId = userServiceId;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public String getReff_no() {
        return reff_no;
    }

    public void setReff_no(String reff_no) {
        this.reff_no = reff_no;
    }

    public String getUnit_no() {
        return unit_no;
    }

    public void setUnit_no(String unit_no) {
        this.unit_no = unit_no;
    }

    public Object getObjtoatl() {
        return objtoatl;
    }

    public void setObjtoatl(Object objtoatl) {
        this.objtoatl = objtoatl;
    }
}
