package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's Media: it only keeps the Uri it plays. Nothing is opened or decoded.
 */
public class Media {

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    // The player keeps its own reference, so releasing the caller's one changes nothing.
    public void release() {
    }
}
