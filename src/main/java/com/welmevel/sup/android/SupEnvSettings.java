/*
 * Reads the source string from SupResourceProvider and computes two flags once in the constructor:
 * whether it equals "android-app" or whether it equals "huawei-app". getSource asks the provider
 * again on each call, but the flags keep the value seen at construction.
 */
package com.welmevel.sup.android;

import androidx.annotation.NonNull;

public class SupEnvSettings {

    @NonNull private static final String DEBUG_TAG = SupEnvSettings.class.getName();
    @NonNull private final SupResourceProvider supResourceProvider;

    private final boolean isAndroidApp;
    private final boolean isHuaweiApp;

    public SupEnvSettings(@NonNull SupResourceProvider supResourceProvider) {
        this.supResourceProvider = supResourceProvider;

        isAndroidApp = getSource().equals("android-app");
        isHuaweiApp = getSource().equals("huawei-app");
    }

    @NonNull
    public String getSource() {
        return supResourceProvider.getSource();
    }

    public boolean isAndroidApp() {
        return isAndroidApp;
    }

    public boolean isHuaweiApp() {
        return isHuaweiApp;
    }
}
