/*
 * Stand-in for the MIDP host's image class: decoded from PNG bytes or a resource path, or made
 * blank and mutable to draw into.
 */
package com.game.engine.graphics;

import com.runtime.midp.display.Graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class GameImage {
    private final BufferedImage image;

    private GameImage(BufferedImage image) {
        this.image = image;
    }

    public static GameImage createImage(byte[] data, int offset, int length) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data, offset, length));
        if (decoded == null) {
            throw new IOException("not an image");
        }
        return new GameImage(decoded);
    }

    public static GameImage createFromPath(String path) throws IOException {
        InputStream in = GameImage.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        try (InputStream stream = in) {
            byte[] data = stream.readAllBytes();
            return createImage(data, 0, data.length);
        }
    }

    /**
     * Blank pixels start black here (TYPE_INT_RGB is zero-filled), unlike MIDP's
     * Image.createImage(width, height), which makes every pixel white.
     */
    public static GameImage createImage(int width, int height) {
        return new GameImage(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
    }

    public Graphics getGraphics() {
        return new Graphics(image.createGraphics());
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public BufferedImage image() {
        return image;
    }
}
