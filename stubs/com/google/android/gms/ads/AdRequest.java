package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): a load request. */
public class AdRequest {
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return extras.get(adapterClass); }

    public static class Builder {
        private final AdRequest request = new AdRequest();
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { request.extras.put(adapterClass, extras); return this; }
        public AdRequest build() { return request; }
    }
}
