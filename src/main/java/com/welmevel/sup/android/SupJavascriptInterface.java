/*
 * Connects the loaded page to billing in both directions. The page-called methods look up the
 * activity's BillingService on each call and fall back to a fixed answer when there is none. The
 * callback methods turn native results into JavaScript calls posted to the WebView. It passes
 * itself to getNativeOffers as the waiter, so found offers come back to the page as
 * onNativeOffersReady.
 */
package com.welmevel.sup.android;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmevel.sup.android.billing.BillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge to the page. Methods marked @JavascriptInterface are the page's calls into the app;
 * the others run the page's JavaScript function of the same name.
 */
public class SupJavascriptInterface implements NativeOffersWaiter {

    /**
     * Billing is asked of the activity on each call rather than kept here, because the service may
     * be null.
     */
    @NonNull private final SupMainActivity activity;
    @NonNull private final WebView webView;

    public SupJavascriptInterface(@NonNull SupMainActivity activity, @NonNull WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Runs function(arguments...) on the WebView's thread, each argument as a JSON literal.
     */
    private void callPage(String function, Object... arguments) {
        // JSONArray turns each argument into a JSON literal, so strings arrive quoted and escaped,
        // and lists and objects arrive as JSON.
        String list = new JSONArray(Arrays.asList(arguments)).toString();
        // Dropping the outer brackets leaves the argument list, e.g. ("f", "a", "b") gives
        // ["a","b"] and so f("a","b"), and no arguments give "[]" and so f().
        String script = function + "(" + list.substring(1, list.length() - 1) + ")";
        // Bridge methods run off the UI thread, and evaluateJavascript has to run on the WebView's
        // thread, hence the post.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    public void onPaymentRequestDone(String purchaseData, String signature) {
        callPage("onPaymentRequestDone", purchaseData, signature);
    }

    public void onPaymentRequestCancelled() {
        callPage("onPaymentRequestCancelled");
    }

    public void onPaymentRequestNotFinished() {
        callPage("onPaymentRequestNotFinished");
    }

    public void showPendingPurchasePopup() {
        callPage("showPendingPurchasePopup");
    }

    public void openShopIAP() {
        callPage("openShopIAP");
    }

    @Override
    public void onNativeOffersReady(List<JSONObject> offers) {
        // The list is wrapped once more so that it survives the bracket stripping in callPage as
        // one array argument, e.g. onNativeOffersReady([{...},{...}]).
        callPage("onNativeOffersReady", new JSONArray(offers));
    }

    /**
     * @param offerIdsJsonArray e.g. ["coins_100","coins_500"]
     * @return false when the offers can't be asked for; else onNativeOffersReady follows.
     */
    @JavascriptInterface
    public boolean getNativeOffers(String offerIdsJsonArray) {
        BillingService billingService = activity.getBillingService();
        // There is no billing in this build, so no query starts and onNativeOffersReady won't
        // follow.
        if (billingService == null) {
            return false;
        }
        try {
            JSONArray ids = new JSONArray(offerIdsJsonArray);
            List<String> offerIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                offerIds.add(ids.getString(i));
            }
            // Its true or false goes straight back to the page, and the offers arrive later
            // through onNativeOffersReady.
            return billingService.getNativeOffers(offerIds, this);
        } catch (JSONException e) {
            activity.recordException("getNativeOffers: ", e);
            return false;
        }
    }

    @JavascriptInterface
    public void checkout(String storeOfferId, String username) {
        BillingService billingService = activity.getBillingService();
        // Without billing, the page is told at once that the payment was cancelled, so it isn't
        // left waiting for an answer.
        if (billingService == null) {
            onPaymentRequestCancelled();
            return;
        }
        billingService.checkout(storeOfferId, username);
    }

    @Nullable
    @JavascriptInterface
    public String consumeTheProductOfReceipt(String receipt) {
        BillingService billingService = activity.getBillingService();
        // The page gets null both when billing is absent and when the service itself returns null.
        return billingService == null ? null : billingService.consumeTheProductOfReceipt(receipt);
    }

    @JavascriptInterface
    public void tryToConsumeOwnedProducts() {
        BillingService billingService = activity.getBillingService();
        if (billingService != null) {
            billingService.tryToConsumeOwnedProducts();
        }
    }

    @JavascriptInterface
    public void showInAppPromo() {
        BillingService billingService = activity.getBillingService();
        if (billingService != null) {
            billingService.showInAppPromo();
        }
    }
}
