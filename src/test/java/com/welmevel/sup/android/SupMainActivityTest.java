/*
 * Starts SupMainActivity under Robolectric and checks its effects: the loaded URL and JavaScript
 * setting, the bridge, the first-open preferences and the crash-at-last-session report. The
 * session tests depend on the order of starts. A start that is never stopped leaves the open
 * action saved, so the next start reports it. A full stop saves the close action, and the start
 * after that reports nothing.
 */
package com.welmevel.sup.android;

import static com.welmevel.sup.android.TestApp.crashReports;
import static com.welmevel.sup.android.TestApp.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmevel.sup.android.util.SupCrashLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SupMainActivityTest {

    @Test
    public void startLoadsReleasePageWithBridgeAndRecordsFirstOpening() {
        // setup() runs create, start and resume, so onCreate and the first open marker have both
        // run.
        SupMainActivity activity = Robolectric.buildActivity(SupMainActivity.class).setup().get();

        WebView webView = webView(activity);
        assertEquals("https://www.welmevel.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(TestApp.page(activity));
        // The activity made the first preferences object, so a new one here is already a later
        // opening.
        SupUserPreferences later = new SupUserPreferences(activity);
        assertFalse(later.getFirstOpen());
        assertNotEquals(0, later.getFirstOpenTime());
        // No report on the first start, because onCreate skips the crash check when first open is
        // true.
        assertEquals("", crashReports());
    }

    @Test
    public void preferencesSeeFirstOpeningOnceAndKeepItsTimeAndId() {
        // get() without setup() doesn't run onCreate, so the first object below really is the
        // first opening.
        SupMainActivity activity = Robolectric.buildActivity(SupMainActivity.class).get();

        SupUserPreferences first = new SupUserPreferences(activity);
        SupUserPreferences later = new SupUserPreferences(activity);

        assertTrue(first.getFirstOpen());
        assertFalse(later.getFirstOpen());
        assertNotEquals(0, first.getFirstOpenTime());
        assertEquals(first.getFirstOpenTime(), later.getFirstOpenTime());
        assertEquals(first.getBLUniqueID(), later.getBLUniqueID());
    }

    @Test
    public void sessionThatDidNotStopIsReportedAtNextStartWithItsLastAction() {
        // Set up but never stopped, so the open action stays saved as the last action.
        Robolectric.buildActivity(SupMainActivity.class).setup();

        ActivityController<SupMainActivity> next = Robolectric.buildActivity(SupMainActivity.class).setup();
        assertTrue(crashReports().contains("Crash at last session | last action: " + SupCrashLogger.OPEN_ACTION));

        // Stopping saves the close action. The log is then cleared, so only what the third start
        // reports is checked.
        next.pause().stop().destroy();
        ShadowLog.clear();
        Robolectric.buildActivity(SupMainActivity.class).setup();
        assertEquals("", crashReports());
    }

    /**
     * Calls the WebView client directly and reads the saved action back through the lastUserAction
     * preference.
     */
    @Test
    public void goneRenderProcessSavesItsCrashAction() {
        SupMainActivity activity = Robolectric.buildActivity(SupMainActivity.class).setup().get();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

        // didCrash true maps to the internal error action.
        client.onRenderProcessGone(webView(activity), renderProcessGone(true));
        assertEquals(SupCrashLogger.CRASH_WEBVIEW_INTERNAL_ERROR, new SupUserPreferences(activity).getString("lastUserAction"));

        // didCrash false maps to the over-memory action, and it replaces the earlier value.
        client.onRenderProcessGone(webView(activity), renderProcessGone(false));
        assertEquals(SupCrashLogger.CRASH_WEBVIEW_OVER_MEMORY_USAGE, new SupUserPreferences(activity).getString("lastUserAction"));
    }

    /**
     * A minimal detail; the client reads only didCrash, so the priority is a fixed 0.
     */
    private static RenderProcessGoneDetail renderProcessGone(boolean didCrash) {
        return new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return didCrash;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
    }
}
