package com.welmevel.sup.android.billing;

import static com.welmevel.sup.android.TestApp.crashReports;
import static com.welmevel.sup.android.TestApp.logs;
import static com.welmevel.sup.android.TestApp.page;
import static com.welmevel.sup.android.TestApp.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.welmevel.sup.android.SupJavascriptInterface;
import com.welmevel.sup.android.SupMainActivity;

import java.lang.reflect.Field;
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

    private static final String OFFERS = "onNativeOffersReady([{\"productId\":\"coins_100\",\"type\":\"inapp\"},"
            + "{\"productId\":\"coins_500\",\"type\":\"inapp\"}])";
    private static final String CANCELLED = "onPaymentRequestCancelled()";

    private ActivityController<SupMainActivity> app;
    private SupMainActivity activity;
    private SupJavascriptInterface page;

    @Before
    public void start() {
        app = Robolectric.buildActivity(SupMainActivity.class).setup();
        activity = app.get();
        page = page(activity);
    }

    private void handPurchase(String json) throws Exception {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((GoogleBillingService) activity.getBillingService())
                .onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "signature")));
    }

    @Test
    public void pageReceivesTheOffersItAsksFor() {
        assertTrue(page.getNativeOffers("[\"coins_100\",\"coins_500\"]"));
        assertEquals(Collections.singletonList(OFFERS), pageCalls(activity));

        app.pause().stop();
        assertFalse(page.getNativeOffers("[\"coins_100\"]"));
    }

    @Test
    public void unknownOfferAndUnpaidStoreCancelTheCheckout() {
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
        assertTrue(crashReports().contains("Missing SKU details. Product ID: coins_100"));

        page.getNativeOffers("[\"coins_100\",\"coins_500\"]");
        assertEquals(Collections.singletonList(OFFERS), pageCalls(activity));
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
    }

    @Test
    public void paidPurchaseReachesThePageAsDone() throws Exception {
        String json = new JSONObject().put("productId", "coins_100").put("purchaseToken", "t")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString();
        handPurchase(json);
        assertEquals(Collections.singletonList("onPaymentRequestDone(" + JSONObject.quote(json) + ",\"signature\")"),
                pageCalls(activity));
    }

    @Test
    public void pendingPurchaseIsNotFinishedAndShowsThePopup() throws Exception {
        handPurchase("{\"productId\":\"coins_100\",\"purchaseState\":" + Purchase.PurchaseState.PENDING + "}");
        assertEquals(Arrays.asList("onPaymentRequestNotFinished()", "showPendingPurchasePopup()"), pageCalls(activity));
    }

    @Test
    public void receiptGivesItsProductIdAndMalformedOneIsRecorded() {
        assertEquals("coins_100", page.consumeTheProductOfReceipt(
                "{\"json\":\"{\\\"productId\\\":\\\"coins_100\\\",\\\"purchaseToken\\\":\\\"t\\\"}\"}"));

        assertNull(page.consumeTheProductOfReceipt("{\"json\":\"{}\"}"));
        assertTrue(crashReports().contains("consumeTheProductOfReceipt:"));
    }

    @Test
    public void pollingAsksTheStoreAndStopsWhenNothingIsLeft() throws Exception {
        page.tryToConsumeOwnedProducts();
        // The first poll runs on the timer's thread; its answer arrives on the main looper.
        List<String> billingLogs = logs(GoogleBillingService.class.getName());
        for (int i = 0; i < 500 && !billingLogs.contains("onQueryPurchasesResponse | success"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            billingLogs = logs(GoogleBillingService.class.getName());
        }
        assertTrue(billingLogs.contains("onQueryPurchasesResponse | success"));
        Field timer = GoogleBillingService.class.getDeclaredField("purchaseStatePollingTimer");
        timer.setAccessible(true);
        assertNull(timer.get(activity.getBillingService()));
    }

    @Test
    public void stopReleasesTheClientAndStartConnectsANewOne() {
        app.pause().stop();
        page.checkout("coins_100", "ann");
        assertEquals(Collections.singletonList(CANCELLED), pageCalls(activity));
        assertTrue(crashReports().contains("Illegal google billing client state: BILLING_CLIENT_NOT_INITIALIZED"));

        app.restart();
        assertTrue(page.getNativeOffers("[\"coins_100\"]"));
    }
}
