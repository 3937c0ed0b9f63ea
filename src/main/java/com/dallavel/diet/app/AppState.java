package com.dallavel.diet.app;

/**
 * State shared by every screen: the prefs file's name, the one action counter that drives the
 * interstitials of all screens, and whether an interstitial is showing.
 */
public class AppState {

    public static final String PREFS_NAME = "diet_prefs";

    /**
     * One count for all screens: actions add up across them.
     */
    public static int clickCount = 0;

    public static boolean isAdShowing = false;
}
