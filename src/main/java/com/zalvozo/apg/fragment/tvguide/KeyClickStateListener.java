package com.zalvozo.apg.fragment.tvguide;

/**
 * Listener for key navigation limits being reached.
 */
public interface KeyClickStateListener {
    void upReached();

    void upDownReached();
}
