// Stand-in for Google Mobile Ads' status of one mediation adapter.
package com.google.android.gms.ads.initialization;

/**
 * Constructible class here; Google Mobile Ads declares AdapterStatus an interface.
 */
public class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State mInitializationState;
    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(State initializationState, String description, int latency) {
        mInitializationState = initializationState;
        mDescription = description;
        mLatency = latency;
    }

    public State getInitializationState() {
        return mInitializationState;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLatency() {
        return mLatency;
    }
}
