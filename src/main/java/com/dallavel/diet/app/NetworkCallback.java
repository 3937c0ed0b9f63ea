package com.dallavel.diet.app;

/**
 * Receives the result of a NetworkChecker check.
 */
public interface NetworkCallback {

    /**
     * Called once, with true only when the active network is connected.
     */
    void onResult(boolean connected);
}
