package com.google.ads.mediation.admob;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): the key for network extras. */
public class AdMobAdapter {}
