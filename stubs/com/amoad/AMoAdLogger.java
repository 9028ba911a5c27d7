package com.amoad;

/** Stand-in for the AMoAd SDK (not served by any registry): its log switch. */
public class AMoAdLogger {
    private static final AMoAdLogger INSTANCE = new AMoAdLogger();

    public static AMoAdLogger getInstance() { return INSTANCE; }
    public void setEnabled(boolean enabled) {}
}
