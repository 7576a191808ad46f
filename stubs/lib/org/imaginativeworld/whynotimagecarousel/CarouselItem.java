// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel): CarouselItem.
package org.imaginativeworld.whynotimagecarousel;

/** One slide: the URL of its image. */
public class CarouselItem {
    private final String imageUrl;

    public CarouselItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
