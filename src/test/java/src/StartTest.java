/*
 * Covers start-up: the logo (state 0) gives way to the title menu (state 1) after 30 frames. It
 * also checks that the menu cursor wraps, that its last item ends the MIDlet, and that a saved
 * game puts a continue entry 0 at the head of the menu.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.runtime.midp.display.DisplayController;

import org.junit.Test;

public class StartTest extends GameCase {

    @Test
    public void theLogoLeadsToTheTitleMenu() {
        // heldKeys is static, so keys held in an earlier test would carry into this new MIDlet
        // without this call.
        KeyInput.clearKeys();
        midlet = new GameMidlet();
        game = (GameScreen) DisplayController.of(midlet).current();
        game.runFrame();
        assertEquals(0, game.state);
        assertEquals(0xb02020, pixel(320, 180));
        frames(30);
        assertEquals(1, game.state);
        // The chosen item's bright label sits between the two side arrows.
        assertEquals(0x8a3a10, pixel(30, 218));
    }

    @Test
    public void upAndDownWrapAndExitEndsTheMidlet() {
        start();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, game.menu.menuItems);
        tap(UP);
        assertEquals(4, game.menu.cursor);
        tap(DOWN);
        assertEquals(0, game.menu.cursor);
        // UP from 0 wraps to the last item, and FIRE chooses it. A null current display means the
        // MIDlet has ended.
        tap(UP);
        tap(FIRE);
        assertNull(DisplayController.of(midlet).current());
    }

    @Test
    public void continueIsListedOnceASaveExists() {
        // The first start writes a save, and the second start finds it.
        start().writeSave();
        start();
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5}, game.menu.menuItems);
    }
}
