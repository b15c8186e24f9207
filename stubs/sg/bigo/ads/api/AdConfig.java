// Stand-in for the Bigo Ads SDK's start configuration.
package sg.bigo.ads.api;

public class AdConfig {
    private final String mAppId;
    private final boolean mDebug;

    private AdConfig(String appId, boolean debug) {
        mAppId = appId;
        mDebug = debug;
    }

    public String getAppId() {
        return mAppId;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public static class Builder {
        private String mAppId;
        private boolean mDebug;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(mAppId, mDebug);
        }
    }
}
