/*
 * Tests the prediction tracker from outside. Each test writes remote values to a temporary file,
 * points the remoteconfig.file property at it and starts the activity. It then checks the
 * Analytics and Crashlytics logs. The event map is stored as a JSON string under
 * REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY, so a valid map, an empty one, an entry with missing
 * fields, an unsupported type and a failed fetch each take their own path.
 */
package com.welmevel.sup.android;

import static com.welmevel.sup.android.TestApp.crashReports;
import static com.welmevel.sup.android.TestApp.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupPredictionTrackerTest {

    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clearing the property keeps remote values from one test out of the next. Without it,
     * failedFetchLogsNoEvent would find a file.
     */
    @After
    public void noRemoteValues() {
        System.clearProperty("remoteconfig.file");
    }

    private void startWithRemoteValues(JSONObject values) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        // Must be set before the activity starts, because the tracker fetches during onCreate.
        System.setProperty("remoteconfig.file", file.getPath());
        Robolectric.buildActivity(SupMainActivity.class).setup();
    }

    private static JSONObject eventMap(Object map) throws JSONException {
        // The map goes in as text, e.g. a JSONArray becomes "[{...}]" and "" stays empty, which is
        // the form the tracker parses.
        return new JSONObject().put(SupPredictionTracker.REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY, map.toString());
    }

    private static JSONObject config(String name, String event, String type) throws JSONException {
        return new JSONObject().put("name", name).put("event", event).put("type", type);
    }

    @Test
    public void onlyTheEventWhoseFlagIsOnReachesAnalytics() throws Exception {
        JSONArray map = new JSONArray().put(config("flag_a", "ev_a", "boolean")).put(config("flag_b", "ev_b", "boolean"));
        // flag_a is true and flag_b false, so only ev_a may be logged. The log line's null is the
        // empty parameter bundle.
        startWithRemoteValues(eventMap(map).put("flag_a", true).put("flag_b", false));

        assertEquals(Collections.singletonList("logEvent: ev_a null"), logs("FirebaseAnalytics"));
        assertEquals("", crashReports());
    }

    @Test
    public void emptyMapIsRecorded() throws Exception {
        // An empty string counts as not configured, and the report names the app's package.
        startWithRemoteValues(eventMap(""));
        assertTrue(crashReports().contains("prediction_config_event_map config is not configured"));
        assertTrue(crashReports().contains("config for com.welmevel.sup.android"));
    }

    @Test
    public void badJsonIsRecorded() throws Exception {
        // An entry with only a name, without event or type, is reported as a JSON parsing failure.
        startWithRemoteValues(eventMap("[{\"name\":\"flag_a\"}]"));
        assertTrue(crashReports().contains("Remote Config Fetch | JSON parsing failed: "));
    }

    @Test
    public void unsupportedTypeIsRecordedAndLogsNoEvent() throws Exception {
        // The flag is true, but the "number" type is rejected, so no event is logged.
        startWithRemoteValues(eventMap(new JSONArray().put(config("flag_a", "ev_a", "number"))).put("flag_a", true));
        assertTrue(crashReports().contains("Unsupported config type"));
        assertEquals(Collections.emptyList(), logs("FirebaseAnalytics"));
    }

    @Test
    public void failedFetchLogsNoEvent() {
        // No remote values file is set, so the fetch fails and the tracker logs that under its own
        // tag.
        Robolectric.buildActivity(SupMainActivity.class).setup();
        assertTrue(logs(SupPredictionTracker.DEBUG_TAG).contains("Remote Config Fetch Failed"));
        assertEquals(Collections.emptyList(), logs("FirebaseAnalytics"));
    }
}
