// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel): OnItemClickListener.
package org.imaginativeworld.whynotimagecarousel;

/** Told which slide was tapped or long-pressed. */
public interface OnItemClickListener {
    void onClick(int position, CarouselItem carouselItem);

    void onLongClick(int position, CarouselItem carouselItem);
}
