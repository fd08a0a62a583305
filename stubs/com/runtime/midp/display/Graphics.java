/*
 * Stand-in for the MIDP host's graphics context, drawing with Java2D. f(x, y, w, h) sets the
 * clip, anchors are the MIDP ones (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM) and
 * transforms the MIDP sprite ones (0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270,
 * 5 rot90, 6 rot270, 7 mirror+rot90).
 */
package com.runtime.midp.display;

import com.game.engine.graphics.GameImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

public final class Graphics {
    private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 16);
    private static final int[][] TRANSFORMS = {{1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
            {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};
    private final Graphics2D g;

    public Graphics(Graphics2D g) {
        this.g = g;
        g.setFont(FONT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void setColor(int rgb) {
        g.setColor(new Color(rgb & 0xffffff));
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x, y, w, h, start, arc);
    }

    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        g.drawArc(x, y, w, h, start, arc);
    }

    /** Sets the clip. */
    public void f(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public int stringWidth(String s) {
        return g.getFontMetrics().stringWidth(s);
    }

    public void drawString(String s, int x, int y, int anchor) {
        FontMetrics m = g.getFontMetrics();
        x -= anchorX(anchor, m.stringWidth(s));
        y -= anchorY(anchor, m.getHeight());
        g.drawString(s, x, y + m.getAscent());
    }

    public void drawImage(GameImage image, int x, int y, int anchor) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    public void drawRegion(GameImage image, int u, int v, int w, int h, int transform, int x, int y, int anchor) {
        boolean turned = transform >= 4;
        int dw = turned ? h : w;
        int dh = turned ? w : h;
        x -= anchorX(anchor, dw);
        y -= anchorY(anchor, dh);
        // {m00, m01, m10, m11}: where a pixel (px, py) of the region lands, before the move
        // that keeps the result at (0, 0).
        int[] m = TRANSFORMS[transform];
        AffineTransform t = new AffineTransform(m[0], m[2], m[1], m[3],
                x + (m[0] < 0 || m[1] < 0 ? (m[0] < 0 ? w : h) : 0),
                y + (m[2] < 0 || m[3] < 0 ? (m[2] < 0 ? w : h) : 0));
        Graphics2D r = (Graphics2D) g.create();
        r.transform(t);
        r.drawImage(image.image(), 0, 0, w, h, u, v, u + w, v + h, null);
        r.dispose();
    }

    private static int anchorX(int anchor, int w) {
        return (anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0;
    }

    private static int anchorY(int anchor, int h) {
        return (anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0;
    }
}
