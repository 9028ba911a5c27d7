package com.unity3d.ads.metadata;

import android.content.Context;

/** Stand-in for the Unity Ads SDK (not served by any registry): privacy metadata, which it drops. */
public class MediationMetaData {
    public MediationMetaData(Context context) {}
    public void set(String key, Object value) {}
    public void commit() {}
}
