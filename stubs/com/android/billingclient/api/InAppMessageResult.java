// Stand-in for Google Play Billing, which no registry here serves: a store that answers unpaid.
package com.android.billingclient.api;

public class InAppMessageResult {

    private final int responseCode;

    public InAppMessageResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
