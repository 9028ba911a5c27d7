/** Stand-in for the InMobi SDK (not served by any registry): why a request failed. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) { this.message = message; }

    public String getMessage() { return message; }
}
