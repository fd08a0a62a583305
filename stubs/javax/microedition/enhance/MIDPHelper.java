/*
 * Stand-in for the MIDP host's resource helper: d(Class, path) opens a resource of the MIDlet,
 * or gives null when there is none.
 */
package javax.microedition.enhance;

import java.io.InputStream;

public final class MIDPHelper {
    private MIDPHelper() {
    }

    public static InputStream d(Class<?> owner, String path) {
        return MIDPHelper.class.getResourceAsStream(path);
    }
}
