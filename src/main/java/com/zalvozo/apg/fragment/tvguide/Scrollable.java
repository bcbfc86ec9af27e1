package com.zalvozo.apg.fragment.tvguide;

import android.view.ViewGroup;

public interface Scrollable {

    /**
     * Add {@link ObservableScrollViewCallbacks} to be used by this scrollable object
     *
     * @param listener {@link ObservableScrollViewCallbacks}
     */
    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Remove {@link ObservableScrollViewCallbacks} being used by this scrollable object
     *
     * @param listener {@link ObservableScrollViewCallbacks}
     */
    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Remove all {@link ObservableScrollViewCallbacks} being used by this scrollable object
     */
    void clearScrollViewCallbacks();

    /**
     * Sets {@link ObservableScrollViewCallbacks} to be used by this scrollable object.
     * Use {@link #addScrollViewCallbacks} instead.
     *
     * @param listener {@link ObservableScrollViewCallbacks}
     */
    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Scrolls the view to the provided value.
     *
     * @param y scrollY value.
     */
    void scrollVerticallyTo(int y);

    /**
     * @return The actual scrollY value.
     */
    int getCurrentScrollY();

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
