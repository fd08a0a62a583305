/*
 * Stand-in for the MIDP host's displayable canvas: the host tells it when it comes on screen,
 * paints it and hands it keys and pointer presses; repaint() asks the host for a new paint.
 */
package com.runtime.midp.display;

public abstract class DisplayItem {
    private Runnable repainter;

    protected abstract void paint(Graphics g);

    /** Called by the host as the item comes on screen. */
    protected void showNotify() {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public final void repaint() {
        if (repainter != null) {
            repainter.run();
        }
    }

    /** Set by the host that shows this item. */
    public final void setRepainter(Runnable repainter) {
        this.repainter = repainter;
    }

    public final void hostShow() {
        showNotify();
    }

    public final void hostPaint(Graphics g) {
        paint(g);
    }

    public final void hostKey(int keyCode, boolean pressed) {
        if (pressed) {
            keyPressed(keyCode);
        } else {
            keyReleased(keyCode);
        }
    }

    public final void hostPointer(int x, int y, boolean pressed) {
        if (pressed) {
            pointerPressed(x, y);
        } else {
            pointerReleased(x, y);
        }
    }
}
