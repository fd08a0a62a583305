/*
 * Tracks game keys as bit masks fed by key events and touch areas, and gives each frame a stable
 * snapshot of them. Press and release calls set bits in the live pressed, released and held masks.
 * latchKeys copies these into the last* masks and clears the pressed and released edges, and the
 * was* queries read only those copies, so one press shows up in one latched snapshot while held
 * persists until release. Every event resets an idle counter that isHeldAfterIdle uses for its
 * repeat delay.
 */
package src;

public final class KeyInput {
    /**
     * Package-visible, unlike the other masks, and kept across latchKeys.
     */
    static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int lastHeldKeys = 0;
    private static int lastPressedKeys = 0;
    private static int lastReleasedKeys = 0;
    /**
     * When false, pressKey, releaseKey, pressMask and releaseMask wipe the live masks instead of
     * recording; the latched masks stay until the next latchKeys.
     */
    static boolean enabled = true;

    /**
     * The counter is clamped at 10, so it never overflows. Trace: a key event sets it to 0, calls
     * one to ten raise it to 10 and return false, and call eleven reaches 11, is pulled back to 10
     * and tests lastHeldKeys, as does every later call until the next event.
     */
    public static final boolean isHeldAfterIdle(int key, int ticks) {
        boolean result = false;
        if (++idleCounter > 10) {
            idleCounter = 10;
            if ((lastHeldKeys & key) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Clears only the live masks; clearLatched handles the snapshot.
     */
    public static final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * An unmapped code gives mask 0 and changes no bits, but it still resets the idle counter.
     */
    public static final void pressKey(int key) {
        if (!enabled) {
            clearKeys();
            return;
        }
        int mask = keyMask(key);
        pressedKeys |= mask;
        heldKeys |= mask;
        idleCounter = 0;
    }

    /**
     * The comparisons are strict, so the border is outside: for {0, 280, 80, 80}, integer points
     * need x from 1 to 79 and y from 281 to 359.
     */
    static boolean inArea(int[] area, int  x, int  y) {
        return
                x > area[0] &&
                x < area[0] + area[2] &&
                y > area[1] &&
                y < area[1] + area[3];
    }

    /**
     * Call this once per frame, after input events and before the was* queries. Clearing pressed
     * and released here makes each edge last one frame.
     */
    public static final void latchKeys() {
        lastPressedKeys = pressedKeys;
        lastHeldKeys = heldKeys;
        lastReleasedKeys = releasedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Pressed is left set, so a press and a release within one frame both appear at the next
     * latch.
     */
    public static final void releaseKey(int key) {
        if (!enabled) {
            clearKeys();
            return;
        }
        int mask = keyMask(key);
        releasedKeys |= mask;
        heldKeys &= ~mask;
        idleCounter = 0;
    }

    // Maps a key code to its bit in the key masks; the digit keys '0'..'9' use bits 0..9.
    private static final int keyMask(int key) {
        int mask;
        switch (key) {
            // Each group pairs negative key codes with positive alternates that share one bit; for
            // example, -3 and 2 both give 16384.
            case -22:
            case -7:
            case 22:
                mask = GameScreen.RIGHT_SOFT;
                break;
            case -21:
            case -6:
            case 21:
                mask = GameScreen.LEFT_SOFT;
                break;
            case -20:
            case -5:
            case 20:
                mask = 262144;
                break;
            case -4:
            case 5:
                mask = 32768;
                break;
            case -3:
            case 2:
                mask = 16384;
                break;
            case -2:
            case 6:
                mask = 8192;
                break;
            case -1:
            case 1:
                mask = 4096;
                break;
            case 35:
                mask = 1024;
                break;
            case 42:
                mask = 2048;
                break;
            case 48:
                mask = 1;
                break;
            case 49:
                mask = 2;
                break;
            case 50:
                mask = 4;
                break;
            case 51:
                mask = 8;
                break;
            case 52:
                mask = 16;
                break;
            case 53:
                mask = 32;
                break;
            case 54:
                mask = 64;
                break;
            case 55:
                mask = 128;
                break;
            case 56:
                mask = 256;
                break;
            case 57:
                mask = 512;
                break;
            default:
                mask = 0;
        }
        return mask;
    }

    /**
     * Takes bits directly, so one call can set several keys: 16400 is 16384 | 16, the bits keyMask
     * gives for -3 and '4'.
     */
    public static final void pressMask(int keys) {
        if (!enabled) {
            clearKeys();
            return;
        }
        pressedKeys |= keys;
        heldKeys |= keys;
        idleCounter = 0;
    }

    public static final void releaseMask(int keys) {
        if (!enabled) {
            clearKeys();
            return;
        }
        releasedKeys |= keys;
        heldKeys &= ~keys;
        idleCounter = 0;
    }

    /**
     * Queries report nothing until the next latchKeys.
     */
    public static final void clearLatched() {
        lastPressedKeys = 0;
        lastHeldKeys = 0;
        lastReleasedKeys = 0;
    }

    /**
     * Takes a mask, not a key code, and is true if any of its bits appears in the snapshot.
     */
    public static final boolean wasPressed(int key) {
        return (lastPressedKeys & key) != 0;
    }

    public static final boolean wasReleased(int key) {
        return (lastReleasedKeys & key) != 0;
    }

    public static final boolean wasHeld(int key) {
        return (lastHeldKeys & key) != 0;
    }

    /**
     * Turns every held key into a release for the next latch; it does not check enabled.
     */
    public static final void releaseHeld() {
        int keys = heldKeys;
        releasedKeys |= keys;
        heldKeys &= ~keys;
        idleCounter = 0;
    }

    /**
     * Reset to 0 by the event methods and counted up by isHeldAfterIdle.
     */
    private static int idleCounter = 0;
    // touch areas: x, y, width, height, key mask
    static int[][][] hitAreas = new int[][][]{{
            new int[]{0, 280, 80, 80, 65536},
            new int[]{560, 280, 80, 80, 131072}},{
            new int[]{4, 240, 37, 55, 16400},
            new int[]{94, 240, 37, 55, 32832},
            new int[]{42, 206, 55, 37, 4100},
            new int[]{42, 292, 55, 37, 8448},
            new int[]{566, 260, 64, 66, 262176},
            new int[]{0, 334, 46, 28, 65536},
            new int[]{589, 332, 46, 28, 131072},
            new int[]{564, 173, 44, 45, 2},
            new int[]{510, 220, 43, 40, 8},
            new int[]{470, 265, 44, 40, 1}},{
            new int[]{4, 240, 37, 55, 16400},
            new int[]{94, 240, 37, 55, 32832},
            new int[]{42, 206, 55, 37, 4100},
            new int[]{42, 292, 55, 37, 8448},
            new int[]{564, 262, 66, 64, 262176},
            new int[]{0, 334, 46, 28, 65536},
            new int[]{589, 332, 46, 28, 131072},
            new int[]{581, 83, 46, 40, 2},
            new int[]{566, 129, 47, 40, 8},
            new int[]{544, 175, 46, 42, 128},
            new int[]{508, 220, 45, 42, 512},
            new int[]{472, 262, 43, 45, 2048},
            new int[]{423, 287, 44, 43, 1024},
            new int[]{374, 295, 45, 42, 1}},{
            new int[]{4, 240, 37, 55, 16400},
            new int[]{94, 240, 37, 55, 32832},
            new int[]{42, 206, 55, 37, 4100},
            new int[]{42, 292, 55, 37, 8448},
            new int[]{566, 260, 64, 66, 262176},
            new int[]{200, 334, 46, 24, 65536},
            new int[]{394, 334, 46, 24, 131072}},{
            new int[]{0, 0, 640, 360, 32}},{
            new int[]{0, 0, 640, 360, 1}},{
            new int[]{4, 240, 37, 55, 16400},
            new int[]{94, 240, 37, 55, 32832},
            new int[]{42, 206, 55, 37, 4100},
            new int[]{42, 292, 55, 37, 8448},
            new int[]{564, 265, 67, 70, 262176},
            new int[]{200, 170, 80, 80, 65536},
            new int[]{354, 170, 80, 80, 131072}},{
            new int[]{55, 129, 66, 40, 4100},
            new int[]{55, 278, 66, 40, 8448},
            new int[]{23, 189, 129, 71, 262176},
            new int[]{560, 280, 80, 80, 131072}},{
            new int[]{291, 87, 49, 55, 16400},
            new int[]{373, 87, 49, 55, 32832},
            new int[]{394, 334, 46, 24, 131072}},{
            new int[]{257, 257, 46, 47, 16400},
            new int[]{335, 257, 46, 47, 32832},
            new int[]{271, 8, 109, 50, 4100},
            new int[]{295, 305, 54, 34, 8448},
            new int[]{394, 334, 46, 24, 131072}},{
            new int[]{394, 334, 46, 24, 131072}},{
            new int[]{0, 0, 640, 360, -1}},{
            new int[]{14, 251, 39, 50, 16400},
            new int[]{105, 255, 34, 49, 32832},
            new int[]{50, 215, 56, 36, 4100},
            new int[]{50, 304, 52, 34, 8448},
            new int[]{566, 250, 74, 68, 262176}}};
}
