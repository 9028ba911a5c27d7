package com.five_corp.ad;

/** Stand-in for the Five SDK (not served by any registry): its config, of which only the test flag is set. */
public class FiveAdConfig {
    public boolean isTest;
}
