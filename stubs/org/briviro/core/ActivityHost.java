/*
 * Stand-in for the Android runtime's activity holder (the runtime is not served anywhere): the
 * runtime hands it the activity; features take the activity, its timer and its resources here.
 */
package org.briviro.core;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public final class ActivityHost {
    private static Activity activity;
    private static Timer timer;

    private ActivityHost() {
    }

    /** The runtime hands over its activity, and with it a fresh timer. */
    public static void attach(Activity host, Timer hostTimer) {
        activity = host;
        timer = hostTimer;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Timer getTimer() {
        return timer;
    }

    /** Opens the resource with this id. */
    public static InputStream openResource(int id) throws IOException {
        if (id == 0) {
            throw new IOException("no such resource");
        }
        return activity.getResources().openRawResource(id);
    }
}
