/*
 * Tests GoogleBillingService through the page bridge, the way the page uses it. Each test starts
 * the activity, calls the bridge's JavaScript methods, and reads the scripts posted to the page
 * with pageCalls along with the Crashlytics and billing logs. No Play store runs here, so the real
 * client stays disconnected. connectStore swaps a mocked client into the service's private field
 * to test the connected paths. handPurchase calls the purchase listener directly, as if the store
 * had delivered a purchase.
 */
package com.welmevel.sup.android.billing;

import static com.welmevel.sup.android.TestApp.crashReports;
import static com.welmevel.sup.android.TestApp.logs;
import static com.welmevel.sup.android.TestApp.page;
import static com.welmevel.sup.android.TestApp.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welmevel.sup.android.SupJavascriptInterface;
import com.welmevel.sup.android.SupMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingServiceTest {

    /**
     * Both offers come from connectStore's mock, which makes one inapp entry per product id asked
     * for.
     */
    private static final String OFFERS = "onNativeOffersReady([{\"productId\":\"coins_100\",\"type\":\"inapp\"},"
            + "{\"productId\":\"coins_500\",\"type\":\"inapp\"}])";
    private static final String CANCELLED = "onPaymentRequestCancelled()";

    private ActivityController<SupMainActivity> app;
    private SupMainActivity activity;
    private SupJavascriptInterface page;

    @Before
    public void start() {
        // setup() runs onStart too, so the service has already created its real client before each
        // test.
        app = Robolectric.buildActivity(SupMainActivity.class).setup();
        activity = app.get();
        page = page(activity);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Acts as the store's purchase callback, with an OK result and a single purchase signed
     * "signature".
     */
    private void handPurchase(String json) throws Exception {
        ((GoogleBillingService) activity.getBillingService())
                .onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(new Purchase(json, "signature")));
    }

    /**
     * Play's store isn't here, so the real client stays disconnected. This hands the service a
     * connected client that finds each offer asked for, owns nothing and sells nothing.
     */
    private void connectStore() throws Exception {
        GoogleBillingService service = (GoogleBillingService) activity.getBillingService();
        BillingClient store = mock(BillingClient.class);
        // Reporting CONNECTED lets the service's state checks pass.
        when(store.getConnectionState()).thenReturn(BillingClient.ConnectionState.CONNECTED);
        // Answers at once with one detail per id asked for, so every offer is found.
        doAnswer(call -> {
            List<SkuDetails> offers = new ArrayList<>();
            for (String sku : call.<SkuDetailsParams>getArgument(0).getSkusList()) {
                offers.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp").toString()));
            }
            call.<SkuDetailsResponseListener>getArgument(1).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), offers);
            return null;
        }).when(store).querySkuDetailsAsync(any(), any());
        // Every checkout that reaches the store comes back as a user cancel, so the mocked store
        // never sells.
        doAnswer(call -> {
            service.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
            return result(BillingClient.BillingResponseCode.OK);
        }).when(store).launchBillingFlow(any(), any());
        // The purchases answer is posted to the main looper with an empty list, so it arrives
        // later, as a real client's would, and reports nothing owned.
        doAnswer(call -> new Handler(Looper.getMainLooper()).post(() -> call.<PurchasesResponseListener>getArgument(1)
                .onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), new ArrayList<>())))
                .when(store).queryPurchasesAsync(anyString(), any());
        // Reflection depends on the field being named billingClient. If it is renamed, this throws
        // NoSuchFieldException.
        Field client = GoogleBillingService.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(service, store);
    }

    @Test
    public void pageReceivesTheOffersItAsksFor() throws Exception {
        // The real client is still disconnected, so no query can start.
        assertFalse(page.getNativeOffers("[\"coins_100\"]"));
        connectStore();
        assertTrue(page.getNativeOffers("[\"coins_100\",\"coins_500\"]"));
        // Both offers arrive in one call to the page.
        assertEquals(Collections.singletonList(OFFERS), pageCalls(activity));

        // Stopping releases the mocked client too, so offers fail again.
        app.pause().stop();
        assertFalse(page.getNativeOffers("[\"coins_100\"]"));
    }

    @Test
    public void unknownOfferAndUnpaidStoreCancelTheCheckout() throws Exception {
        // With a disconnected client, checkout is cancelled and the client state is reported.
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
        assertTrue(crashReports().contains("Illegal google billing client state: DISCONNECTED"));

        // Connected, but no offers fetched yet, so the service has no details for the id and
        // cancels.
        connectStore();
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
        assertTrue(crashReports().contains("Missing SKU details. Product ID: coins_100"));

        // Fetching the offers gives the service their details, so the next checkout reaches the
        // store, whose mock cancels it.
        page.getNativeOffers("[\"coins_100\",\"coins_500\"]");
        assertEquals(Collections.singletonList(OFFERS), pageCalls(activity));
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
    }

    @Test
    public void paidPurchaseReachesThePageAsDone() throws Exception {
        // A purchaseState of 0 counts as paid, so the page is told the payment is done.
        String json = new JSONObject().put("productId", "coins_100").put("purchaseToken", "t")
                .put("purchaseState", 0).toString();
        handPurchase(json);
        // The purchase JSON reaches the page as a quoted string argument, followed by the
        // signature.
        assertEquals(Collections.singletonList("onPaymentRequestDone(" + JSONObject.quote(json) + ",\"signature\")"),
                pageCalls(activity));
    }

    @Test
    public void pendingPurchaseIsNotFinishedAndShowsThePopup() throws Exception {
        // A purchaseState of 4 counts as pending. The page gets not-finished first and the popup
        // second.
        handPurchase("{\"productId\":\"coins_100\",\"purchaseState\":4}");
        assertEquals(Arrays.asList("onPaymentRequestNotFinished()", "showPendingPurchasePopup()"), pageCalls(activity));
    }

    @Test
    public void receiptGivesItsProductIdAndMalformedOneIsRecorded() throws Exception {
        connectStore();
        // The receipt's json field holds the purchase JSON as a string, and its productId is
        // returned.
        assertEquals("coins_100", page.consumeTheProductOfReceipt(
                "{\"json\":\"{\\\"productId\\\":\\\"coins_100\\\",\\\"purchaseToken\\\":\\\"t\\\"}\"}"));

        // A purchase JSON with no fields gives null and a report prefixed
        // "consumeTheProductOfReceipt:".
        assertNull(page.consumeTheProductOfReceipt("{\"json\":\"{}\"}"));
        assertTrue(crashReports().contains("consumeTheProductOfReceipt:"));
    }

    @Test
    public void pollingAsksTheStoreAndStopsWhenNothingIsLeft() throws Exception {
        connectStore();
        page.tryToConsumeOwnedProducts();
        // The first poll runs on the timer's thread; its answer arrives on the main looper.
        List<String> billingLogs = logs(GoogleBillingService.class.getName());
        // Waits up to about 5 seconds (500 passes of 10 ms), idling the main looper each pass so
        // the posted answer runs.
        for (int i = 0; i < 500 && !billingLogs.contains("onQueryPurchasesResponse | success"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            billingLogs = logs(GoogleBillingService.class.getName());
        }
        assertTrue(billingLogs.contains("onQueryPurchasesResponse | success"));
        // A null timer after the empty answer shows that polling stopped.
        Field timer = GoogleBillingService.class.getDeclaredField("purchaseStatePollingTimer");
        timer.setAccessible(true);
        assertNull(timer.get(activity.getBillingService()));
    }

    @Test
    public void stopReleasesTheClientAndStartConnectsANewOne() {
        // After stop, the service has no client at all, so checkout is cancelled with the
        // not-initialized state.
        app.pause().stop();
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
        assertTrue(crashReports().contains("Illegal google billing client state: BILLING_CLIENT_NOT_INITIALIZED"));

        // restart runs onStart again, which makes a new real client that stays disconnected here.
        app.restart();
        page.tryToConsumeOwnedProducts();
        assertTrue(crashReports().contains("Illegal google billing client state: DISCONNECTED"));
    }
}
