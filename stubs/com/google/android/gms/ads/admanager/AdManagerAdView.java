/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): only present so that
 * AppOpenAdWorker finds the AdMob SDK class by name.
 */
package com.google.android.gms.ads.admanager;

public class AdManagerAdView {
}
