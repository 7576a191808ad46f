/*
 * Holds one address as plain strings plus a selected flag, with each field mapped to a JSON key by
 * Gson. It is Serializable, so it can move through Java serialization. Every string starts as ""
 * and selected starts as false. An instance built with the no-argument constructor, or read from
 * JSON that lacks a key, therefore keeps these defaults instead of null.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressModel implements Serializable {

    @SerializedName("street")
    String street = "";
    @SerializedName("floor")
    String floor = "";
    @SerializedName("city")
    String city = "";
    @SerializedName("building")
    String building = "";
    @SerializedName("dist")
    String dist = "";
    @SerializedName("flat")
    String flat = "";
    /**
     * This primitive boolean can never be null, and its getter is named getSelected rather than
     * isSelected.
     */
    @SerializedName("selected")
    boolean selected = false;
    /**
     * Kept as one unparsed string, and nothing in this class checks or splits it.
     */
    @SerializedName("coordinates")
    String coordinates = "";

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }


    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
