/*
 * Reads a prediction map from remote config once a fetch succeeds and turns enabled predictions
 * into analytics events. The map is a JSON array string whose elements each give a name, event and
 * type, and are parsed into RemotePredictionConfig entries held in a shared list. For each
 * "boolean" entry, the remote boolean parameter named by the entry decides whether its event is
 * logged. For example, an element {"name":"p1","event":"e1","type":"boolean"} with remote
 * parameter p1 true logs event "e1". An empty map or an unsupported type is reported to
 * Crashlytics instead.
 */
package com.welmevel.sup.android;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupPredictionTracker
{
    public static final String DEBUG_TAG = SupPredictionTracker.class.getCanonicalName();
    /**
     * Remote config key whose string value holds the JSON array of prediction entries.
     */
    public static final String REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY = "prediction_config_event_map";

    @NonNull
    private final SupMainActivity activity;
    private final SupRemoteConfig remoteConfig;
    private final SupResourceProvider supResourceProvider;
    private final SupAnalytics supAnalytics;
    /**
     * Filled by parsePredictionMap and read by logPredictionEvents; new entries are appended to
     * any already held.
     */
    private final List<RemotePredictionConfig> remotePredictionConfigs = new ArrayList<>();

    SupPredictionTracker(@NonNull final SupMainActivity activity, @NonNull final SupResourceProvider supResourceProvider, @NonNull final SupAnalytics supAnalytics)
    {
        this.activity = activity;
        this.remoteConfig = supResourceProvider.getRemoteConfig();
        // Only fetches that complete after these callbacks are registered reach this tracker.
        remoteConfig.onFetchSuccess(this::onFetchSuccess);
        remoteConfig.onFetchFail(this::onFetchFail);
        this.supResourceProvider = supResourceProvider;
        this.supAnalytics = supAnalytics;
    }

    void onFetchSuccess()
    {
        Log.d(DEBUG_TAG, "Remote Config Fetch Succeeded");
        final String predictionMap = remoteConfig.getString(REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY);
        Log.d(DEBUG_TAG, "Remote Config Map: " + predictionMap);
        // Firebase returns an empty string when the key has neither a fetched nor a default value,
        // so this means the map was never configured.
        if (predictionMap.isEmpty())
        {
            // The message names the application id from the build config to show which app needs
            // the config.
            final RuntimeException exception = new RuntimeException(REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY + " config is not configured." +
                    " Visit firebase console and setup '" + REMOTE_PREDICTION_CONFIG_EVENT_MAP_KEY + "' config for " + SupUtils.stringValueOf(supResourceProvider.getBuildConfig().get("APPLICATION_ID")));
            Log.e(DEBUG_TAG, exception.getMessage(), exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        else
        {
            parsePredictionMap(predictionMap);
            logPredictionEvents();
        }
    }

    void onFetchFail()
    {
        Log.d(DEBUG_TAG, "Remote Config Fetch Failed");
    }

    /**
     * Parsing stops at the first malformed element, and every entry added before it stays in the
     * list.
     */
    void parsePredictionMap(@NonNull final String predictionMap)
    {
        try
        {
            final JSONArray array = new JSONArray(predictionMap);

            for (int i = 0; i < array.length(); i++)
            {
                final JSONObject jsonObject = array.getJSONObject(i);
                final RemotePredictionConfig remotePredictionConfig = new RemotePredictionConfig();
                // Each of these getString calls throws JSONException when the key is missing,
                // which sends control to the catch below.
                remotePredictionConfig.setName(jsonObject.getString("name"));
                remotePredictionConfig.setEvent(jsonObject.getString("event"));
                remotePredictionConfig.setType(jsonObject.getString("type"));
                remotePredictionConfigs.add(remotePredictionConfig);
            }
        }
        catch (JSONException e)
        {
            activity.recordException("Remote Config Fetch | JSON parsing failed: ", e);
        }
    }

    void logPredictionEvents()
    {
        for (final RemotePredictionConfig config : remotePredictionConfigs)
        {
            Log.d(DEBUG_TAG, "Remote Prediction Config: " + config);

            // Only "boolean" entries are evaluated; any other type is reported without stopping
            // the loop over the remaining entries.
            if ("boolean".equals(config.getType()))
            {
                // A name with no remote or default value reads as false, so no event is logged for
                // it.
                if (remoteConfig.getBoolean(config.getName()))
                {
                    final String event = config.getEvent();

                    Log.d(DEBUG_TAG, "Remote Prediction Event: " + event);
                    supAnalytics.logPredictionEvent(event);
                }
            }
            else
            {
                final RuntimeException exception = new RuntimeException("Unsupported config type");
                Log.e(DEBUG_TAG, "Unsupported config type", exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    /**
     * Returns the live list that later parses append to.
     */
    public List<RemotePredictionConfig> getRemotePredictionConfigs()
    {
        return remotePredictionConfigs;
    }
}
