package com.zalvozo.apg.utils.observablescroll;

/**
 * The Listener for listening the scrolling event.
 */
public interface OnScrollChangedCallback {
    /**
     * Receives horizontal and vertical scroll amounts from an ObservableScrollable.
     */
    void onScroll(int dx, int dy);
}
