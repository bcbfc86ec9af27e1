package com.zalvozo.apg.utils.observablescroll;

/**
 * Implemented by views that report scroll changes and can scroll smoothly on request.
 */
public interface ObservableScrollable {
    /**
     * @param callback Be notified for the scrolling event.
     */
    void setOnScrollChangedCallback(OnScrollChangedCallback callback);

    /**
     * @param dx       number of pixels to scroll by horizontally
     * @param duration the duration for scrolling
     */
    void setSmoothScroll(int dx, final int duration);
}
