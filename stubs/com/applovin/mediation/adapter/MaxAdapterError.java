/** Stand-in for the AppLovin MAX host (not served by any registry): the errors an adapter reports. */
package com.applovin.mediation.adapter;

/**
 * Holds a fixed code and message; this stub defines only four of the host's many error constants.
 */
public class MaxAdapterError {
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-1, "Internal error");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-2, "Bad request");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-3, "Ad not ready");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(-4, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public MaxAdapterError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return "MaxAdapterError(" + errorCode + ", " + errorMessage + ")"; }
}
