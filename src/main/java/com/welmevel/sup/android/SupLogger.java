/*
 * Writes debug and info messages to android.util.Log, under the caller's tag.
 */
package com.welmevel.sup.android;

import android.util.Log;

public class SupLogger {

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
