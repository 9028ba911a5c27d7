/*
 * Keeps only the child-directed tag and the maximum content rating, while the real class also
 * holds under-age-of-consent and test device settings that toBuilder here cannot copy.
 */
package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): the child and rating tags. */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_UNSPECIFIED = "";
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int childDirected;
    private final String rating;

    private RequestConfiguration(int childDirected, String rating) {
        this.childDirected = childDirected;
        this.rating = rating;
    }

    public int getTagForChildDirectedTreatment() { return childDirected; }
    public String getMaxAdContentRating() { return rating; }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(childDirected).setMaxAdContentRating(rating);
    }

    public static class Builder {
        private int childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private String rating = MAX_AD_CONTENT_RATING_UNSPECIFIED;

        public Builder setTagForChildDirectedTreatment(int tag) { childDirected = tag; return this; }
        public Builder setMaxAdContentRating(String maxRating) { rating = maxRating; return this; }
        public RequestConfiguration build() { return new RequestConfiguration(childDirected, rating); }
    }
}
