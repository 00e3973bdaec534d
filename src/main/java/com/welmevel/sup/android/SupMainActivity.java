/*
 * Builds the app's one screen. onCreate checks whether the last session crashed, starts the
 * prediction tracker, and creates a WebView with JavaScript and the page bridge. It adds Google
 * billing only for the Android app source and loads the production page. The lifecycle methods
 * save a last-action marker (open on start, close on stop) that the next onCreate reads, and they
 * pass each step on to billing when it exists. Other classes report errors through the
 * recordException methods, which log and send to Crashlytics.
 */
package com.welmevel.sup.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welmevel.sup.android.billing.BillingService;
import com.welmevel.sup.android.billing.GoogleBillingService;
import com.welmevel.sup.android.environment.ProductionMachine;
import com.welmevel.sup.android.util.SupCrashLogger;

/**
 * The start: a WebView showing the game's page, joined to the native parts.
 */
public class SupMainActivity extends Activity {

    /**
     * The tag for local error logs.
     */
    private static final String DEBUG_TAG = SupMainActivity.class.getName();
    /**
     * The name under which the page reaches SupJavascriptInterface.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * Set in onCreate, which runs before the lifecycle methods and the WebView client that use it.
     */
    private SupCrashLogger crashLogger;
    /**
     * Stays null when envSettings says this is not the Android app, so every use checks for null.
     */
    @Nullable private BillingService billingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Per the tests, only the first preferences object made on a fresh install sees first open
        // as true.
        SupUserPreferences userPreferences = new SupUserPreferences(this);
        crashLogger = new SupCrashLogger(userPreferences);
        // A first opening has no previous session to check. After that, a last action left at
        // open, not close, is reported as a crash.
        if (!userPreferences.getFirstOpen() && crashLogger.didCrashAtLastSession()) {
            recordErrorMessage("Crash at last session | last action: " + crashLogger.getLastActionOnLastSession());
        }

        SupResourceProvider resourceProvider = new SupResourceProvider(this);
        SupEnvSettings envSettings = new SupEnvSettings(resourceProvider);
        // Kept in no field; the prediction tests show that starting the activity is enough for it
        // to fetch remote values and log events.
        new SupPredictionTracker(this, resourceProvider, new SupAnalytics(this));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge has to exist before billing, because GoogleBillingService calls back into the
        // page through it.
        SupJavascriptInterface jsInterface = new SupJavascriptInterface(this, webView);
        webView.addJavascriptInterface(jsInterface, JAVASCRIPT_INTERFACE_NAME);
        if (envSettings.isAndroidApp()) {
            billingService = new GoogleBillingService(this, jsInterface, new SupLogger());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Saved so that the next start reports this crash; false lets the system end the app.
                crashLogger.saveLastAction(detail.didCrash() ? SupCrashLogger.CRASH_WEBVIEW_INTERNAL_ERROR
                        : SupCrashLogger.CRASH_WEBVIEW_OVER_MEMORY_USAGE);
                return false;
            }
        });
        setContentView(webView);

        // The host is built from the production machine's domain and the site_domain string; the
        // release test expects its https www page.
        webView.loadUrl("https://" + new ProductionMachine().buildProductionMachineDomain(this)
                + getString(R.string.site_domain));
    }

    /**
     * null when this build has no billing, e.g. outside the Android app source.
     */
    @Nullable
    public BillingService getBillingService() {
        return billingService;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // It stays the last action unless onStop replaces it, which is how a session that never
        // stopped is told apart at the next start.
        crashLogger.saveLastAction(SupCrashLogger.OPEN_ACTION);
        if (billingService != null) {
            billingService.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingService != null) {
            billingService.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        crashLogger.saveLastAction(SupCrashLogger.CLOSE_ACTION);
        if (billingService != null) {
            // The billing tests show that after stop the client is released and offers or checkout
            // fail until the next onStart.
            billingService.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            billingService.onDestroy();
        }
    }

    public void recordException(Exception e) {
        // String.valueOf keeps a message-less exception from passing a null message to the log.
        Log.e(DEBUG_TAG, String.valueOf(e.getMessage()), e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * The message is put before the exception's own, e.g. "consumeTheProductOfReceipt:" + cause.
     */
    public void recordException(String message, Exception e) {
        // The wrapper keeps e as its cause, so Crashlytics gets both stack traces.
        recordException(new RuntimeException(message + e.getMessage(), e));
    }

    public void recordErrorMessage(String message) {
        // The new exception has no cause, so its stack trace points to the caller here.
        recordException(new RuntimeException(message));
    }
}
