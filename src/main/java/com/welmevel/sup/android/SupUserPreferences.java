/*
 * Stores app settings, counters, IDs and advertising identifiers in the private SharedPreferences
 * file "BL_PREFERENCES", opened through the application context. A single editor is reused for
 * every write, and each write uses apply, which updates the in-memory values at once and saves to
 * disk in the background. The constructor decides the first-open flag and, on first open, stores
 * the current time. Getters return 0 or an empty string when a key is absent.
 */
package com.welmevel.sup.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Interacts with shared preferences.
 */
public class SupUserPreferences {
    /**
     * Holds the first-open result for this instance; the stored flag is already false by the time
     * the constructor returns.
     */
    private Boolean isFirstOpen = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SupUserPreferences(Activity activity) {
        preferences = activity.getApplicationContext().getSharedPreferences("BL_PREFERENCES", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Must run before getFirstOpen, which reads the field this sets.
        setupFirstOpening();
        if (getFirstOpen()) {
            setFirstOpenTime();
        }
    }

    private void setupFirstOpening() {
        // A missing key defaults to true and is overwritten with false right away, so only the
        // first instance created while the key is absent sees true.
        setFirstOpen(preferences.getBoolean("isFirstOpen", true));
        editor.putBoolean("isFirstOpen", false).apply();
    }

    /**
     * @return Boolean flag that is true if application is opened for first time.
     */
    @NonNull
    public Boolean getFirstOpen() {
        return isFirstOpen;
    }

    @NonNull
    public String getBLUniqueID() {
        // Generated once and persisted; later calls read the same UUID back.
        String uniqueId = preferences.getString("uniqueID", null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            editor.putString("uniqueID", uniqueId).apply();
        }
        return uniqueId;
    }

    private void setFirstOpenTime() {
        editor.putLong("firstOpenTime", System.currentTimeMillis()).apply();
    }

    /**
     * @return long value in milliseconds that contains time stamp of the first opening.
     */
    public long getFirstOpenTime() {
        // Returns 0 when no first-open time has been stored.
        return preferences.getLong("firstOpenTime", 0 );
    }

    private void setFirstOpen(Boolean isFirstOpen) {
        this.isFirstOpen = isFirstOpen;
    }

    public int getURLLoadCount() {
        return preferences.getInt("urlLoadCount", 0);
    }

    public void setURLLoadCount(int urlLoadCount) {
        editor.putInt("urlLoadCount", urlLoadCount).apply();
    }

    public int getPurchaseCount() {
        return preferences.getInt("purchaseCount", 0);
    }

    public void setPurchaseCount(int purchaseCount) {
        editor.putInt("purchaseCount", purchaseCount).apply();
    }

    public void setString(String key, String value) {
        editor.putString(key, value).apply();
    }

    /**
     * Missing keys read as an empty string, not null; the last-attempted game ID getter below goes
     * through this method, so it does the same.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Sets google advertising id to preferences.
     */
    public void setGAID(String gaid) {
        editor.putString("GAID", gaid).apply();
    }

    public String getGAID() {
        return preferences.getString("GAID", "");
    }

    /**
     * Sets huawei advertising id to preferences
     */
    public void setHAID(String haid) {
        editor.putString("HAID", haid).apply();
    }

    public String getHAID() {
        return preferences.getString("HAID", "");
    }

    public void setLastAttemptedGameID(String lastAttemptedGameID) {
        setString("lastAttemtedGameID", lastAttemptedGameID);
    }

    public String getLastAttemptedGameID() {
        return getString("lastAttemtedGameID");
    }
}
