package org.briviro.plugin.feature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.runtime.midp.feature.Feature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.briviro.core.ActivityHost;
import org.briviro.core.MessageHub;
import org.robolectric.Robolectric;

/**
 * The runtime's part, and no more: it builds an Activity, hands it to ActivityHost with a timer,
 * creates features from their class names, configures them, delivers messages through the hub and
 * ends the features with onDestroy.
 */
final class PluginRuntime {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ManualTimer timer = new ManualTimer();
    private final List<Feature> features = new ArrayList<>();

    PluginRuntime() {
        ActivityHost.attach(activity, timer);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    <T extends Feature> T start(String className, String configure) throws Exception {
        Feature feature = (Feature) Class.forName(className).newInstance();
        feature.configure(configure);
        features.add(feature);
        return (T) feature;
    }

    boolean send(int what, Object obj) {
        return MessageHub.send(MessageHub.obtain(what, obj));
    }

    /** Ends every feature started. */
    void end() {
        for (Feature feature : features) {
            feature.onDestroy();
        }
        features.clear();
    }

    /**
     * A timer outside any thread: it records what is scheduled and runs it when asked, in order
     * of delay, on the test's thread.
     */
    static final class ManualTimer extends Timer {
        record Scheduled(TimerTask task, long delay) {
        }

        final List<Scheduled> pending = new ArrayList<>();

        ManualTimer() {
            super(true);
            cancel(); // ends Timer's own thread; anything not overridden here fails loudly
        }

        @Override
        public void schedule(TimerTask task, long delay) {
            pending.add(new Scheduled(task, delay));
        }

        /** Runs the pending task of least delay, then the main looper; gives that delay. */
        long runNext() {
            Scheduled next = pending.stream().min(Comparator.comparingLong(Scheduled::delay)).get();
            pending.remove(next);
            next.task().run();
            shadowOf(Looper.getMainLooper()).idle();
            return next.delay();
        }
    }
}
