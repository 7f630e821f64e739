/*
 * Holds one record parsed from JSON by Gson. Each field takes the value of the key named in its
 * @SerializedName, and the getters and setters only read and write those fields, with no check
 * that the counts agree with one another.
 */
package com.nornero.smartclass.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Corona {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("criticalCases")
    @Expose
    private Integer criticalCases;
    @SerializedName("newDeaths")
    @Expose
    private Integer newDeaths;
    @SerializedName("newCases")
    @Expose
    private Integer newCases;
    @SerializedName("totalDeaths")
    @Expose
    private Integer totalDeaths;
    /**
     * The JSON key has two underscores while the field has one; Gson follows the annotation, so
     * renaming this field keeps the mapping.
     */
    @SerializedName("__v")
    @Expose
    private Integer _v;
    @SerializedName("totalRecovered")
    @Expose
    private Integer totalRecovered;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("totalCases")
    @Expose
    private Integer totalCases;
    @SerializedName("activeCases")
    @Expose
    private Integer activeCases;

    public void setCountry(String country) {
        this.country = country;
    }
    public String getCountry() {
        return country;
    }

    public void setCriticalCases(Integer criticalCases) {
        this.criticalCases = criticalCases;
    }
    public Integer getCriticalCases() {
        return criticalCases;
    }

    public void setNewDeaths(Integer newDeaths) {
        this.newDeaths = newDeaths;
    }
    public Integer getNewDeaths() {
        return newDeaths;
    }

    public void setNewCases(Integer newCases) {
        this.newCases = newCases;
    }
    public Integer getNewCases() {
        return newCases;
    }

    public void setTotalDeaths(Integer totalDeaths) {
        this.totalDeaths = totalDeaths;
    }
    public Integer getTotalDeaths() {
        return totalDeaths;
    }

    public void set__v(Integer _v) {
        this._v = _v;
    }
    public Integer get__v() {
        return _v;
    }

    public void setTotalRecovered(Integer totalRecovered) {
        this.totalRecovered = totalRecovered;
    }
    public Integer getTotalRecovered() {
        return totalRecovered;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
    public String get_id() {
        return _id;
    }

    public void setTotalCases(Integer totalCases) {
        this.totalCases = totalCases;
    }
    public Integer getTotalCases() {
        return totalCases;
    }

    public void setActiveCases(Integer activeCases) {
        this.activeCases = activeCases;
    }
    public Integer getActiveCases() {
        return activeCases;
    }

}
