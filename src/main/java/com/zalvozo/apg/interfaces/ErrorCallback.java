/*
 * Declares one no-argument callback, onRetryClicked, that implementing classes must provide.
 */
package com.zalvozo.apg.interfaces;

public interface ErrorCallback {
    void onRetryClicked();
}
