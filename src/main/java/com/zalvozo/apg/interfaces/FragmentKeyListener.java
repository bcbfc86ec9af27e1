/*
 * Declares two boolean-returning hooks that take a key code and KeyEvent, one for key-down and one
 * for key-up.
 */
package com.zalvozo.apg.interfaces;

import android.view.KeyEvent;

public interface FragmentKeyListener {
    boolean callSuperOnKeyDown(int keyCode, KeyEvent event);
    boolean callSuperOnKeyUp(int keyCode, KeyEvent event);
}
