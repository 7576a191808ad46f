/*
 * Holds one country and one city, with names in English and Arabic, plus that city's areas as two
 * lists of strings parsed by Gson. Every value is set from the JSON key in its SerializedName.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AreasData implements Serializable {
    /**
     * The country code is kept as a String exactly as it appears in the JSON, with no check on its
     * length or format.
     */
    @SerializedName("country_code")
    @Expose
    private String country_code;
    @SerializedName("country_en")
    @Expose
    private String country_en;
    @SerializedName("country_ar")
    @Expose
    private String country_ar;

    @SerializedName("city_en")
    @Expose
    private String city_en;

    @SerializedName("city_ar")
    @Expose
    private String city_ar;

    /**
     * A missing "area_en" key leaves this null, not an empty list, so callers must check before
     * iterating.
     */
    @SerializedName("area_en")
    @Expose
    private List<String> area_en;

    @SerializedName("area_ar")
    @Expose
    private List<String> area_ar;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_en() {
        return country_en;
    }

    public void setCountry_en(String country_en) {
        this.country_en = country_en;
    }

    public String getCountry_ar() {
        return country_ar;
    }

    public void setCountry_ar(String country_ar) {
        this.country_ar = country_ar;
    }

    public String getCity_en() {
        return city_en;
    }

    public void setCity_en(String city_en) {
        this.city_en = city_en;
    }

    public String getCity_ar() {
        return city_ar;
    }

    public void setCity_ar(String city_ar) {
        this.city_ar = city_ar;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public List<String> getArea_en() {
        return area_en;
    }

    /**
     * Stores the caller's list by reference; later changes to that list show through getArea_en.
     */
    public void setArea_en(List<String> area_en) {
        this.area_en = area_en;
    }

    public List<String> getArea_ar() {
        return area_ar;
    }

    public void setArea_ar(List<String> area_ar) {
        this.area_ar = area_ar;
    }
}
