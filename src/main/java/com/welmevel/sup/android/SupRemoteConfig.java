/*
 * Wraps Firebase Remote Config and passes the result of a single fetch to callbacks registered by
 * other classes. The constructor sets the fetch settings and resource defaults, starts
 * fetchAndActivate, and on completion runs every success or failure Runnable in registration
 * order. A callback registered after the task completes is never run.
 */
package com.welmevel.sup.android;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class SupRemoteConfig
{
    /**
     * Success and failure callbacks are stored separately, and each list runs only for its own
     * outcome.
     */
    private final List<Runnable> fetchSuccessCallbacks = new ArrayList<>();
    private final List<Runnable> fetchFailCallbacks = new ArrayList<>();
    private final FirebaseRemoteConfig firebaseRemoteConfig;

    SupRemoteConfig(final Activity activity, final int remoteConfigDefaultsResourceId)
    {
        // retrieve Remote Config
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 seconds makes fetches within an hour of the last one reuse cached values.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // apply the settings and set the default values from the resource
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaultsResourceId);

        // fetch parameters from firebaseRemoteConfig
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful())
            {
                onFetchSuccess();
            }
            else
            {
                onFetchFail();
            }
        });
    }

    public void onFetchSuccess(final Runnable runnable)
    {
        fetchSuccessCallbacks.add(runnable);
    }

    public void onFetchFail(final Runnable runnable)
    {
        fetchFailCallbacks.add(runnable);
    }

    private void onFetchSuccess()
    {
        for (final Runnable callback : fetchSuccessCallbacks)
        {
            callback.run();
        }
    }

    private void onFetchFail()
    {
        for (final Runnable callback : fetchFailCallbacks)
        {
            callback.run();
        }
    }

    /**
     * Reads the activated value, falling back to the resource defaults.
     */
    public String getString(final String key)
    {
        return firebaseRemoteConfig.getString(key);
    }

    public boolean getBoolean(final String key)
    {
        return firebaseRemoteConfig.getBoolean(key);
    }
}
