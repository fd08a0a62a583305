/*
 * Stand-in for the MIDP host's display: one per MIDlet, it holds the DisplayItem shown and tells
 * the host (the launcher's window) when that changes.
 */
package com.runtime.midp.display;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

public final class DisplayController {
    private static final Map<MIDlet, DisplayController> DISPLAYS = new IdentityHashMap<>();
    private DisplayItem current;
    private Runnable onChange;

    public static synchronized DisplayController of(MIDlet midlet) {
        return DISPLAYS.computeIfAbsent(midlet, m -> new DisplayController());
    }

    /** null shows nothing: the MIDlet has ended. */
    public void show(DisplayItem item) {
        current = item;
        if (onChange != null) {
            onChange.run();
        }
    }

    public DisplayItem current() {
        return current;
    }

    /** The host's hook, run whenever another item is shown. */
    public void onChange(Runnable hook) {
        onChange = hook;
    }
}
