// Stand-in for Google Mobile Ads' request configuration and its builder.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private final int mTagForChildDirectedTreatment;
    private final int mTagForUnderAgeOfConsent;
    private final List<String> mTestDeviceIds;
    private final String mMaxAdContentRating;

    private RequestConfiguration(Builder builder) {
        mTagForChildDirectedTreatment = builder.mTagForChildDirectedTreatment;
        mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
        mTestDeviceIds = builder.mTestDeviceIds;
        mMaxAdContentRating = builder.mMaxAdContentRating;
    }

    public int getTagForChildDirectedTreatment() {
        return mTagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return mTagForUnderAgeOfConsent;
    }

    public List<String> getTestDeviceIds() {
        return mTestDeviceIds;
    }

    public String getMaxAdContentRating() {
        return mMaxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(mTagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(mTagForUnderAgeOfConsent)
                .setTestDeviceIds(mTestDeviceIds)
                .setMaxAdContentRating(mMaxAdContentRating);
    }

    @Override
    public String toString() {
        return "RequestConfiguration{tagForChildDirectedTreatment=" + mTagForChildDirectedTreatment
                + ", tagForUnderAgeOfConsent=" + mTagForUnderAgeOfConsent
                + ", testDeviceIds=" + mTestDeviceIds + ", maxAdContentRating=" + mMaxAdContentRating + "}";
    }

    public static class Builder {
        private int mTagForChildDirectedTreatment = -1;
        private int mTagForUnderAgeOfConsent = -1;
        private List<String> mTestDeviceIds = Collections.emptyList();
        private String mMaxAdContentRating = "";

        /**
         * Any int is stored here, while the Mobile Ads builder keeps only -1, 0 or 1 and ignores
         * other values; the under-age setter differs likewise.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            mTagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            mTagForUnderAgeOfConsent = tag;
            return this;
        }

        /**
         * This stub keeps the caller's list itself; the Mobile Ads builder copies the IDs into its
         * own list.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            mTestDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            mMaxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
