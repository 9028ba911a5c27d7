package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Unity Ads SDK (not served by any registry): privacy metadata; the last committed values are kept for tests. */
public class MediationMetaData {
    private static Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MediationMetaData(Context context) {}
    public void set(String key, Object value) { values.put(key, value); }
    public void commit() { committed = values; }
    public static Map<String, Object> getCommitted() { return committed; }
}
