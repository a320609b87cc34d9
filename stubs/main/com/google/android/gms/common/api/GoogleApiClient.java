// Stand-in for the player's connection to Google Play Games, which can't be reached here: connected or not.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean mConnected = false;

    public void connect() {
        // Connects at once, unlike the real asynchronous connect.
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
