/** Stand-in for the AppLovin MAX host (not served by any registry): init parameters (the adapter reads none). */
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterInitializationParameters {
}
