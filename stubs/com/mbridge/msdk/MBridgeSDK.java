package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.SDKInitStatusListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK (not served by any registry): the SDK object; init always succeeds.
 * The workers also find the Mintegral SDK by this class name.
 */
public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    /**
     * Config and context go unused here; the Mintegral SDK starts up with them.
     */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
    }

    private Boolean coppa;
    private Integer consent;

    public void setCoppaStatus(Context context, boolean status) { coppa = status; }
    public void setConsentStatus(Context context, int status) { consent = status; }
    /** What the privacy setters were last given, for tests. */
    public Boolean getCoppaStatus() { return coppa; }
    public Integer getConsentStatus() { return consent; }
}
