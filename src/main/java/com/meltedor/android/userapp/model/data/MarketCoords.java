/*
 * Holds a latitude and a longitude as strings read from the JSON keys "lat" and "long", with no
 * parsing or range check.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketCoords implements Serializable
{

    @SerializedName("lat")
    private String lat;
    /**
     * Because "long" is a Java keyword, the field is named _long and mapped back to the key with
     * SerializedName.
     */
    @SerializedName("long")
    private String _long;

    public void setLat(String lat)
    {
        this.lat = lat;
    }

    public String getLat()
    {
        return lat;
    }

    public void setLong(String _long)
    {
        this._long = _long;
    }

    public String getLong()
    {
        return _long;
    }

    /**
     * For example, lat "1.5" with a null long gives MarketCoords{lat = '1.5',long = 'null'}.
     */
    @Override
    public String toString()
    {
        return
                "MarketCoords{" +
                        "lat = '" + lat + '\'' +
                        ",long = '" + _long + '\'' +
                        "}";
    }
}
