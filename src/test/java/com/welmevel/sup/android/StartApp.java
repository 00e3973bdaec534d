package com.welmevel.sup.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: the host (Robolectric) opens the app, shows the page it loads, then closes it.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<SupMainActivity> app = Robolectric.buildActivity(SupMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Loaded: " + shadowOf(TestApp.webView(app.get())).getLastLoadedUrl());
        app.pause().stop().destroy();
    }
}
