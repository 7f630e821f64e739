/*
 * Holds one record parsed from JSON by Gson, mapping each key named in @SerializedName to a field;
 * the accessors only copy values in and out and apply no checks.
 */
package com.nornero.smartclass.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mlipa {

    @SerializedName("reference")
    @Expose
    private Integer reference;
    /**
     * The time values stay as the raw JSON strings; nothing here parses them, so any format check
     * falls to the caller.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("charges")
    @Expose
    private Double charges;
    /**
     * The JSON keys ACTION and MKEY are upper case and bound to these fields by the annotation, so
     * their accessors are setACTION/getACTION and setMKEY/getMKEY.
     */
    @SerializedName("ACTION")
    @Expose
    private String aCTION;
    @SerializedName("MKEY")
    @Expose
    private String mKEY;
    @SerializedName("receipt")
    @Expose
    private String receipt;
    /**
     * Long rather than Integer, so a value above 2,147,483,647 fits; Gson rejects a value with a
     * fraction or outside long range.
     */
    @SerializedName("msisdn")
    @Expose
    private Long msisdn;
    @SerializedName("objectId")
    @Expose
    private String objectId;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    public void setReference(Integer reference) {
        this.reference = reference;
    }
    public Integer getReference() {
        return reference;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    public String getCreatedAt() {
        return createdAt;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
    public Double getAmount() {
        return amount;
    }

    public void setCharges(Double charges) {
        this.charges = charges;
    }
    public Double getCharges() {
        return charges;
    }

    public void setACTION(String aCTION) {
        this.aCTION = aCTION;
    }
    public String getACTION() {
        return aCTION;
    }

    public void setMKEY(String mKEY) {
        this.mKEY = mKEY;
    }
    public String getMKEY() {
        return mKEY;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
    public String getReceipt() {
        return receipt;
    }

    public void setMsisdn(Long msisdn) {
        this.msisdn = msisdn;
    }
    public Long getMsisdn() {
        return msisdn;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    public String getObjectId() {
        return objectId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String getTimestamp() {
        return timestamp;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    public String getUpdatedAt() {
        return updatedAt;
    }

}
