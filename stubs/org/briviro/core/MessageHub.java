/*
 * Stand-in for the Android runtime's message hub: a message goes to the registered listeners in
 * the order they registered, until one of them consumes it.
 */
package org.briviro.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class MessageHub {
    private static final List<Listener> LISTENERS = new ArrayList<>();

    private MessageHub() {
    }

    public interface Listener {
        boolean consume(Message msg);
    }

    public static Message obtain(int what, Object obj) {
        return Message.obtain(null, what, obj);
    }

    public static synchronized void register(Listener listener) {
        LISTENERS.add(listener);
    }

    public static synchronized void unregister(Listener listener) {
        LISTENERS.remove(listener);
    }

    public static void send(int what) {
        send(obtain(what, null));
    }

    /** Returns whether a listener consumed it. */
    public static boolean send(Message msg) {
        Listener[] listeners;
        synchronized (MessageHub.class) {
            listeners = LISTENERS.toArray(new Listener[0]);
        }
        for (Listener listener : listeners) {
            if (listener.consume(msg)) {
                return true;
            }
        }
        return false;
    }
}
