package com.welmevel.sup.android;

import org.json.JSONObject;

import java.util.List;

/**
 * Hears the offers that a BillingService found for getNativeOffers.
 */
public interface NativeOffersWaiter {
    void onNativeOffersReady(List<JSONObject> offers);
}
