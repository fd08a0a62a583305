/*
 * Stand-in for the MIDP host's MIDlet base class (the host runtime is not served anywhere).
 * kb() starts, kc() pauses, destroyApp() is the MIDlet's own exit and kd() tells the host that
 * the MIDlet has ended.
 */
package javax.microedition.midlet;

import com.runtime.midp.display.DisplayController;

public abstract class MIDlet {
    public abstract void kb();

    public abstract void kc();

    public abstract void destroyApp(boolean unconditional);

    /** Ends the MIDlet: the host stops showing it and, when it runs a window, closes it. */
    public final void kd() {
        DisplayController.of(this).show(null);
    }
}
