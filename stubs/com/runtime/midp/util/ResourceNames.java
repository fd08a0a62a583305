/*
 * Stand-in for the Android runtime's resource names: resolve gives the id of a drawable named in
 * R, with or without its file extension, or 0 when there is none.
 */
package com.runtime.midp.util;

import android.app.Activity;

import org.briviro.core.ActivityHost;

public final class ResourceNames {
    private ResourceNames() {
    }

    public static int resolve(String nameInR) {
        String name = nameInR.contains(".") ? nameInR.substring(0, nameInR.lastIndexOf('.')) : nameInR;
        Activity activity = ActivityHost.getActivity();
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
