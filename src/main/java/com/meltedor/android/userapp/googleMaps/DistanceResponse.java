package com.meltedor.android.userapp.googleMaps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A distance matrix reply: one row per origin, one element per destination, each with the road
 * distance in metres.
 */
public class DistanceResponse {

    @SerializedName("rows")
    @Expose
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    /**
     * The results for one origin.
     */
    public static class Row {

        @SerializedName("elements")
        @Expose
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    /**
     * The result for one origin and destination pair.
     */
    public static class Element {

        @SerializedName("distance")
        @Expose
        private Distance distance;

        public Distance getDistance() {
            return distance;
        }
    }

    /**
     * A distance; value is in metres.
     */
    public static class Distance {

        @SerializedName("value")
        @Expose
        private int value;

        public int getValue() {
            return value;
        }
    }
}
