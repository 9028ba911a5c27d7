/**
 * Stand-in for the Mintegral SDK (not served by any registry): only present so that the workers
 * find the Mintegral SDK class by name.
 */
package com.mbridge.msdk;

public class MBridgeSDK {
}
