package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK (not served by any registry): the reward handed over on close. */
public class RewardInfo {}
