package src;

import com.runtime.midp.display.DisplayController;
import com.runtime.midp.display.Graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;

/**
 * Starts the game as its host does, on an empty record folder, and plays the host's part: frames,
 * keys, pointer and what the window shows.
 */
public abstract class GameCase {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    GameMidlet midlet;
    GameScreen game;

    @Before
    public void wipeRecords() {
        File[] files = new File(System.getProperty("midp.records")).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** A fresh start, past the logo, on the title menu, with the dice loaded the same each time. */
    GameScreen start() {
        try {
            Field dice = GameData.class.getDeclaredField("random");
            dice.setAccessible(true);
            dice.set(null, new Random(7));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        KeyInput.clearKeys();
        KeyInput.clearLatched();
        midlet = new GameMidlet();
        game = (GameScreen) DisplayController.of(midlet).current();
        frames(31);
        return game;
    }

    /** A new game, into its first stage. */
    Battle newGame() {
        start();
        choose(1);
        frames(12);
        return game.roleScene;
    }

    /** A private field of the first commit's classes, as a test reads it. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames until done, waiting for other threads too; false when it never came. */
    boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            frames(1);
        }
        return done.getAsBoolean();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.runFrame();
        }
    }

    /** Presses and lets go of key, a frame each. */
    void tap(int key) {
        game.keyPressed(key);
        game.runFrame();
        game.keyReleased(key);
        game.runFrame();
    }

    /** The title menu's item key, through the menu as a player picks it. */
    void choose(int item) {
        while (game.menu.menuItems[game.menu.cursor] != item) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** The colour that the window shows at x, y. */
    int pixel(int x, int y) {
        BufferedImage shown = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        game.hostPaint(new Graphics(shown.createGraphics()));
        return shown.getRGB(x, y) & 0xffffff;
    }
}
