/*
 * Scroll direction values, passed to onUpOrCancelMotionEvent when a touch ends.
 */
package com.zalvozo.apg.fragment.tvguide;

public enum ScrollState {STOP, UP, DOWN}
