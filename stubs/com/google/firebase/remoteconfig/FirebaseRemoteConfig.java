// Stand-in for Firebase Remote Config: the real library fetches only from Google's servers for a
// Firebase project, which can't be had here. In place of that server, a fetch reads a JSON object
// of values from the file that the system property remoteconfig.file names; with no such file the
// fetch fails, as with no network. Its tasks are Play services' own.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Map<Application, FirebaseRemoteConfig> instances = new WeakHashMap<>();

    private final Application application;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    /**
     * One instance for each Application.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        return instances.computeIfAbsent(ActivityThread.currentApplication(), FirebaseRemoteConfig::new);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads a defaults XML resource: defaultsMap, then entry elements, each with a key and a value.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = application.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
            return Tasks.forResult(null);
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "setDefaultsAsync failed", e);
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            Log.w(TAG, "fetch failed: no remoteconfig.file");
            return Tasks.forException(new IOException("no remoteconfig.file"));
        }
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            activated.clear();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                activated.put(key, values.getString(key));
            }
            return Tasks.forResult(true);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fetch failed", e);
            return Tasks.forException(e);
        }
    }

    /**
     * The activated value, else the default, else "".
     */
    public String getString(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
