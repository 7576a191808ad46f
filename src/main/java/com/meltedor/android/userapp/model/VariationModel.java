package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One variation of a variable product: its id, its price as a decimal string and the attribute
 * options that make it (for example size "1L").
 */
public class VariationModel {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("attributes")
    @Expose
    private List<Attribute> attributes;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * One attribute of a variation and the option it takes.
     */
    public static class Attribute {

        @SerializedName("option")
        @Expose
        private String option;

        public String getOption() {
            return option;
        }
    }
}
