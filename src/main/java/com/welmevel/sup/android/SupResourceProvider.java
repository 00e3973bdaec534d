package com.welmevel.sup.android;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out what the app reads from its build: resources, the remote config and build values.
 */
public class SupResourceProvider {

    @NonNull private final Activity activity;
    private SupRemoteConfig remoteConfig;

    public SupResourceProvider(@NonNull Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public String getSource() {
        return activity.getString(R.string.source);
    }

    /**
     * Created on first use, then the same one for this provider's life.
     */
    @NonNull
    public SupRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = new SupRemoteConfig(activity, R.xml.remote_config_defaults);
        }
        return remoteConfig;
    }

    @NonNull
    public Map<String, Object> getBuildConfig() {
        Map<String, Object> buildConfig = new HashMap<>();
        buildConfig.put("APPLICATION_ID", activity.getPackageName());
        return buildConfig;
    }
}
