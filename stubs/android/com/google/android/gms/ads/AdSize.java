// Stand-in for Google's AdMob SDK: a banner's size.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Always 50 dp here; the SDK picks the height of a smart banner from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /** The height, in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
