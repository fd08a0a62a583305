/*
 * Stand-in for the MIDP host's media manager: createPlayer gives a player that keeps its state
 * and level, and plays nothing (the sound device is not rebuilt).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException {
        // MIDP throws IllegalArgumentException for a null stream; this stub throws IOException.
        if (stream == null) {
            throw new IOException("no media");
        }
        stream.close();
        return new SilentPlayer();
    }

    private static final class SilentPlayer implements Player, VolumeControl {
        private int state = UNREALIZED;
        private int level = 100;

        public void realize() {
            state = Math.max(state, REALIZED);
        }

        public void prefetch() {
            state = Math.max(state, PREFETCHED);
        }

        public void start() {
            state = STARTED;
        }

        public void close() {
            state = CLOSED;
        }

        public int getState() {
            return state;
        }

        public void setLoopCount(int count) {
        }

        /**
         * MIDP also accepts the fully qualified control name, for which this stub returns null.
         */
        public Object getControl(String type) {
            return "VolumeControl".equals(type) ? this : null;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }
    }
}
