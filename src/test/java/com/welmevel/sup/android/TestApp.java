package com.welmevel.sup.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reads what the started app shows: its WebView, the page's bridge, the page calls and the log.
 */
public final class TestApp {

    private TestApp() {
    }

    public static WebView webView(SupMainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static SupJavascriptInterface page(SupMainActivity activity) {
        return (SupJavascriptInterface) shadowOf(webView(activity)).getJavascriptInterface(SupMainActivity.JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Runs the main looper's due tasks one at a time and returns each script the page was given.
     */
    public static List<String> pageCalls(SupMainActivity activity) {
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = shadowOf(webView(activity)).getLastEvaluatedJavascript();
            // Each call builds a new script string, so a repeated call is told apart by identity.
            if (script != null && script != last) {
                calls.add(script);
                last = script;
            }
        }
        return calls;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * What the app reported to Crashlytics, in one text.
     */
    public static String crashReports() {
        return String.join("\n", logs("FirebaseCrashlytics"));
    }
}
