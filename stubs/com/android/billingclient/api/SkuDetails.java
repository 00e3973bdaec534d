// Stand-in for Google Play Billing, which no registry here serves: a store that answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;
    private final String sku;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.sku = new JSONObject(originalJson).getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }
}
