/*
 * Gson model holding the banner list under "slideShow". Without that key the field stays an empty
 * CopyOnWriteArrayList rather than null; its iterators work on a snapshot.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlideShow implements Serializable {

    @SerializedName("slideShow")
    @Expose
    private List<AdvBanners> slideShow = new CopyOnWriteArrayList<>();

    public List<AdvBanners> getSlideShow() {
        return slideShow;
    }

    public void setSlideShow(List<AdvBanners> slideShow) {
        this.slideShow = slideShow;
    }

}
