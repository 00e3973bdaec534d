/*
 * Bridges Google Play Billing to the app's JavaScript interface: it queries in-app product
 * details, launches purchase flows, consumes purchases from receipts, and polls owned purchases
 * until none is left in a non-purchased state. A single BillingClient is built in the constructor,
 * ended and set to null on onStop or onDestroy, and rebuilt on onStart or onResume when null; most
 * operations first check its connection state. getNativeOffers must run before checkout, because
 * the product details cached in skuDetailsList by its callback are what checkout looks up. Results
 * from both the purchase flow and polling go through processOkBillingStatus, which reports
 * purchased items to JavaScript and stops polling once every item is purchased.
 */
package com.welmevel.sup.android.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welmevel.sup.android.NativeOffersWaiter;
import com.welmevel.sup.android.SupJavascriptInterface;
import com.welmevel.sup.android.SupLogger;
import com.welmevel.sup.android.SupMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingService implements BillingService, PurchasesUpdatedListener, ConsumeResponseListener,
        PurchasesResponseListener, SkuDetailsResponseListener {

    @NonNull private static final String DEBUG_TAG = GoogleBillingService.class.getName();
    /**
     * Returned by getBillingClientConnectionState when billingClient is null; onStart and onResume
     * compare against it to decide whether to rebuild the client, and
     * getBillingClientConnectionStateName gives it its own name.
     */
    private final static int BILLING_CLIENT_NOT_INITIALIZED_CODE = -1;

    @NonNull private final SupLogger logger;
    @NonNull private final SupJavascriptInterface jsInterface;
    @NonNull private final SupMainActivity activity;

    /**
     * Replaced as a whole on each successful details response, so checkout only finds products
     * from the latest getNativeOffers result.
     */
    private List<SkuDetails> skuDetailsList; // Retrieved when asking for all offers
    /**
     * Non-null only while polling is active; stopPurchaseStatePolling cancels and clears it.
     */
    private Timer purchaseStatePollingTimer = null;
    /**
     * Set by each getNativeOffers call, even one that returns false, and called from
     * onSkuDetailsResponse.
     */
    @Nullable private NativeOffersWaiter nativeOffersWaiter;
    private BillingClient billingClient;

    public GoogleBillingService(@NonNull SupMainActivity activity,
                                @NonNull SupJavascriptInterface jsInterface, @NonNull SupLogger logger) {
        this.activity = activity;
        this.jsInterface = jsInterface;

        this.logger = logger;
        // Connection starts asynchronously here, so calls made right after construction may not
        // yet see a CONNECTED client.
        initBillingClient();
    }

    /**
     * Folds a missing client into the state values as -1, so callers compare one int instead of
     * checking for null first.
     */
    private int getBillingClientConnectionState() {
        return billingClient == null ? BILLING_CLIENT_NOT_INITIALIZED_CODE :
                billingClient.getConnectionState();
    }

    /**
     * Returns false without querying when not connected, leaving the waiter uncalled by this call;
     * otherwise requests details for the given in-app product IDs and returns true, with results
     * arriving in onSkuDetailsResponse.
     */
    @Override
    public boolean getNativeOffers(List<String> offerIds, @NonNull NativeOffersWaiter waiter) {
        logger.d(DEBUG_TAG, "getNativeOffers: " + offerIds);

        nativeOffersWaiter = waiter;

        if (getBillingClientConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            return false;
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(offerIds)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
        return true;
    }

    /**
     * On a non-OK code only records the error, so the waiter is not called and the cached list
     * keeps its previous value. On success caches the list for checkout and hands each product's
     * raw JSON to the waiter as a JSONObject; an entry that fails to parse is recorded and left
     * out, so the waiter may get fewer offers than were returned.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            activity.recordErrorMessage("GoogleBillingService | onSkuDetailsResponse"
                    + " responseCode: " + result.getResponseCode()
                    + " message: " + result.getDebugMessage());
            return;
        }
        logger.i(DEBUG_TAG, "onSkuDetailsResponse: success");

        this.skuDetailsList = skuDetailsList;
        List<JSONObject> offers = new ArrayList<>();
        for (SkuDetails skuDetails: skuDetailsList) {
            String json = skuDetails.getOriginalJson();
            try {
                JSONObject offer = new JSONObject(json);
                offers.add(offer);
                logger.i(DEBUG_TAG, "Available Product: " + offer);
            } catch (JSONException e) {
                activity.recordException(e);
            }
        }
        nativeOffersWaiter.onNativeOffersReady(offers);
    }

    /**
     * Expects a receipt whose "json" field holds a string that is itself JSON with purchaseToken
     * and productId; for example {"json":"{\"purchaseToken\":\"t1\",\"productId\":\"p1\"}"}
     * consumes token t1 and returns p1. The product ID is returned as soon as the consume request
     * is queued, before onConsumeResponse reports its outcome; null means the client was not
     * connected or the receipt could not be parsed.
     */
    @Nullable
    @Override
    public String consumeTheProductOfReceipt(@NonNull String receipt) {
        int state = getBillingClientConnectionState();
        if (state != BillingClient.ConnectionState.CONNECTED) {
            activity.recordException(new GoogleBillingServiceIllegalStateException(state));
            return null;
        }
        try {
            String realReceipt = new JSONObject(receipt).getString("json");
            JSONObject jsonReceipt = new JSONObject(realReceipt);
            String purchaseToken = jsonReceipt.getString("purchaseToken");
            String productId = jsonReceipt.getString("productId");

            logger.i(DEBUG_TAG, "consumeTheProductOfReceipt: productId: " + productId);

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, this);
            return productId;
        } catch (JSONException e) {
            activity.recordException("consumeTheProductOfReceipt:", e);
        }
        return null;
    }

    /**
     * Outcome of consumeAsync; a failure is only recorded, together with the token, and is not
     * reported to JavaScript.
     */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String token) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            activity.recordErrorMessage("GoogleBillingService | onConsumeResponse"
                    + " responseCode: " + billingResult.getResponseCode()
                    + " message: " + billingResult.getDebugMessage()
                    + " token: " + token);
            return;
        }
        logger.i(DEBUG_TAG, "onConsumeResponse: success");
    }

    /**
     * Needs a CONNECTED client and product details cached by an earlier getNativeOffers; if either
     * is missing, JavaScript is told the request was cancelled. Otherwise the purchase flow is
     * launched and its result arrives in onPurchasesUpdated.
     */
    @Override
    public void checkout(@NonNull String storeOfferId, @Nullable String username) {
        logger.i(DEBUG_TAG, "checkout storeOfferID: " + storeOfferId);

        int state = getBillingClientConnectionState();
        if (state != BillingClient.ConnectionState.CONNECTED) {
            activity.recordException(new GoogleBillingServiceIllegalStateException(state));
            jsInterface.onPaymentRequestCancelled();
            return;
        }
        final SkuDetails skuDetails = getSkuDetails(storeOfferId);
        if (skuDetails == null) {
            activity.recordException(new MissingSkuDetailsException(storeOfferId));
            jsInterface.onPaymentRequestCancelled();
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Linear search of the cached details by product ID; returns null when nothing is cached or no
     * entry matches.
     */
    @Nullable
    private SkuDetails getSkuDetails(@NonNull String productId) {
        if (skuDetailsList != null) {
            for (SkuDetails currentSkuDetails : skuDetailsList) {
                if (currentSkuDetails.getSku().equals(productId)) {
                    return currentSkuDetails;
                }
            }
        }
        return null;
    }

    /**
     * onStart and onResume rebuild the client only when an earlier onStop or onDestroy has set it
     * to null; a client that exists but is disconnected is left as it is.
     */
    @Override
    public void onStart() {
        if (getBillingClientConnectionState() == BILLING_CLIENT_NOT_INITIALIZED_CODE) {
            initBillingClient();
        }
    }

    @Override
    public void onResume() {
        if (getBillingClientConnectionState() == BILLING_CLIENT_NOT_INITIALIZED_CODE) {
            initBillingClient();
        }
    }

    /**
     * Ends the connection and any polling; the next onStart or onResume then builds a new client.
     */
    @Override
    public void onStop() {
        endBillingClientConnection();
    }

    @Override
    public void onDestroy() {
        endBillingClientConnection();
    }


    /**
     * Starts polling only on a CONNECTED client. A CONNECTING client is skipped without recording
     * anything, while any other state is recorded as an illegal state.
     */
    @Override
    public void tryToConsumeOwnedProducts() {
        logger.d(DEBUG_TAG, "tryToConsumeOwnedProducts");

        int state = getBillingClientConnectionState();
        if (state != BillingClient.ConnectionState.CONNECTED) {
            if (state != BillingClient.ConnectionState.CONNECTING) {
                activity.recordException(new GoogleBillingServiceIllegalStateException(state));
            }
            return;
        }
        startPurchaseStatePolling();
    }

    /**
     * Polling callback. Success reuses processOkBillingStatus with isPaymentResult false, so no
     * pending-purchase popup is shown from polling; any error code stops polling.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            logger.d(DEBUG_TAG, "onQueryPurchasesResponse | success");
            processOkBillingStatus(purchases, false);
        } else {
            activity.recordErrorMessage("GoogleBillingService | onQueryPurchasesResponse"
                    + " responseCode: " + result.getResponseCode()
                    + " message: " + result.getDebugMessage());
            stopPurchaseStatePolling();
        }
    }

    private void initBillingClient() {
        logger.i(DEBUG_TAG, "initBillingClient");

        // enablePendingPurchases lets purchases in the PENDING state be delivered, and this object
        // is the purchase-update listener, so results of launchBillingFlow come back in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Both connection callbacks only log the current state, so later calls depend on their own
        // connection-state checks.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logger.i(DEBUG_TAG, "Billing client connection: billing service connection established"
                        + " (state: " + getBillingClientConnectionStateName(getBillingClientConnectionState()) + ")");
            }

            @Override
            public void onBillingServiceDisconnected() {
                logger.i(DEBUG_TAG, "Billing client connection: billing service disconnected"
                        + " (state: " + getBillingClientConnectionStateName(getBillingClientConnectionState()) + ")");
            }
        });
    }

    /**
     * Polling stops before the client is ended. Setting billingClient to null makes its state read
     * as BILLING_CLIENT_NOT_INITIALIZED_CODE, which is what onStart and onResume look for to
     * rebuild.
     */
    private void endBillingClientConnection() {
        logger.i(DEBUG_TAG, "endBillingClientConnection");
        stopPurchaseStatePolling();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * OK results go to processOkBillingStatus as payment results. A user cancel is only logged at
     * info level, while any other code is recorded as an error; in both cases JavaScript is told
     * the request was cancelled.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                logger.i(DEBUG_TAG, "onPurchasesUpdated: OK");
                logger.d(DEBUG_TAG, "onPurchasesUpdated | success");
                processOkBillingStatus(purchases, true);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                logger.i(DEBUG_TAG, "onPurchasesUpdated responseCode: " + result.getResponseCode()
                        + " message: " + result.getDebugMessage());
                jsInterface.onPaymentRequestCancelled();
                break;
            default:
                activity.recordErrorMessage("GoogleBillingService | onPurchasesUpdated"
                        + " responseCode: " + result.getResponseCode()
                        + " message: " + result.getDebugMessage());
                jsInterface.onPaymentRequestCancelled();
                break;
        }
    }

    /**
     * Sends each PURCHASED item's original JSON and signature to JavaScript. If every item is
     * PURCHASED, or the list is empty, polling stops; otherwise JavaScript is told the request is
     * not finished, and for a result from the purchase flow a pending-purchase popup is shown. For
     * example, one PURCHASED and one PENDING item give one onPaymentRequestDone call, then
     * onPaymentRequestNotFinished, and polling keeps running.
     */
    private void processOkBillingStatus(List<Purchase> purchases, boolean isPaymentResult) {
        logger.d(DEBUG_TAG, "processOkBillingStatus | isPaymentResult: " + isPaymentResult);
        boolean isAllConsumedOwnedProducts = true;
        for (Purchase purchase: purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String purchaseData = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                logger.d(DEBUG_TAG, "purchase data : " + purchaseData );
                logger.d(DEBUG_TAG, "signature: " + signature);
                logger.d(DEBUG_TAG, "product IDs: " + purchase.getSkus() );
                jsInterface.onPaymentRequestDone(purchaseData, signature);
            } else {
                isAllConsumedOwnedProducts = false;
            }
        }
        if (isAllConsumedOwnedProducts) {
            stopPurchaseStatePolling();
        } else {
            jsInterface.onPaymentRequestNotFinished();
            if (isPaymentResult) {
                jsInterface.showPendingPurchasePopup();
            }
        }
    }

    /**
     * Runs the first query at once and then every 10 seconds (10 seconds converted to 10000
     * milliseconds) on the Timer's background thread; each run checks the connection again and
     * skips the query when it is not CONNECTED.
     */
    private void startPurchaseStatePolling() {
        purchaseStatePollingTimer = new Timer();
        TimerTask purchaseStateUpdateTask = new TimerTask() {
            public void run() {
                if (getBillingClientConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, GoogleBillingService.this);
                }
            }
        };
        purchaseStatePollingTimer.schedule(purchaseStateUpdateTask, 0,
                TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS));
    }

    /**
     * Does nothing when polling is not running. A cancelled Timer cannot schedule again, which is
     * why startPurchaseStatePolling creates a new one each time.
     */
    private void stopPurchaseStatePolling() {
        if (purchaseStatePollingTimer != null) {
            purchaseStatePollingTimer.cancel();
            purchaseStatePollingTimer = null;
        }
    }

    /**
     * Asks the billing client to show in-app messages of the category set below; when the listener
     * gets response code 2, the shop is opened on the JavaScript side.
     */
    @Override
    public void showInAppPromo() {
        final InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(3)
                .build();

        InAppMessageResponseListener responseListener = new InAppMessageResponseListener() {
            @Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                if (inAppMessageResult.getResponseCode() == 2) {
                    jsInterface.openShopIAP();
                }
            }
        };

        billingClient.showInAppMessages(activity, inAppMessageParams, responseListener);
    }

    /**
     * Static so the nested exception constructors can use it. -1 maps to
     * BILLING_CLIENT_NOT_INITIALIZED, and any value not listed maps to UNKNOWN.
     */
    @NonNull
    private static String getBillingClientConnectionStateName(int connectionState) {
        switch (connectionState) {
            case BILLING_CLIENT_NOT_INITIALIZED_CODE:
                return "BILLING_CLIENT_NOT_INITIALIZED";
            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";
            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";
            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Created only to be passed to activity.recordException and not thrown in this class; the
     * message names the state, for example CONNECTING or BILLING_CLIENT_NOT_INITIALIZED.
     */
    private static class GoogleBillingServiceIllegalStateException extends IllegalStateException {

        public GoogleBillingServiceIllegalStateException(int state) {
            super("Illegal google billing client state: " + getBillingClientConnectionStateName(state));
        }
    }

    /**
     * Recorded when checkout finds no cached details for the requested product ID.
     */
    private static class MissingSkuDetailsException extends RuntimeException {
        public MissingSkuDetailsException(String productId) {
            super("Missing SKU details. Product ID: " + productId);
        }
    }
}
