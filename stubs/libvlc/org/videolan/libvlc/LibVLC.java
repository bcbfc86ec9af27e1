package org.videolan.libvlc;

/**
 * Stand-in for libVLC's LibVLC instance. The real engine is native Android code that cannot load
 * on the JVM; this one holds nothing.
 */
public class LibVLC {

    public LibVLC() {
    }

    public void release() {
    }
}
