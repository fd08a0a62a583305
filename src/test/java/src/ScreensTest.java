/*
 * Drives the game screen through the GameCase helpers and checks four screen behaviours. These are
 * the volume screen's steps and the player level they give, the help text's scrolling loop, a
 * pause that keeps drawing while fighters stay still, and pointer presses that act as keys by
 * screen area. Private fields are read through field(), and state numbers are compared as raw
 * ints.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** Music and its volume, the help text, pause and touch. */
public class ScreensTest extends GameCase {

    /**
     * Throws a NullPointerException when the music has been stopped, because player is then null.
     */
    private int level() {
        return ((VolumeControl) game.sound.player.getControl("VolumeControl")).getLevel();
    }

    @Test
    public void theVolumeSetsTheLevelAndZeroStopsTheMusic() {
        start();
        assertEquals(Player.STARTED, game.sound.player.getState());
        choose(3);
        assertEquals(5, game.state);
        tap(RIGHT);
        tap(RIGHT);
        tap(RIGHT);
        // Three right taps reach volume 4 and level 100. Later, volume 1 gives level 25, so each
        // step is worth 25 of the 0 to 100 range.
        assertEquals(4, game.sound.volume);
        assertEquals(100, level());
        // Four left taps bring volume 4 down to 0.
        for (int i = 0; i < 4; i++) {
            tap(LEFT);
        }
        assertEquals(0, game.sound.volume);
        // At volume 0 the player is dropped entirely rather than kept at level 0.
        assertNull(game.sound.player);
        // Raising from 0 builds a new, started player at the one-step level of 25.
        tap(RIGHT);
        assertEquals(25, level());
        assertEquals(Player.STARTED, game.sound.player.getState());
        tap(RIGHT_SOFT);
        assertEquals(1, game.state);
    }

    @Test
    public void theHelpTextScrollsAndLoopsAndShortTextStandsStill() {
        start();
        choose(4);
        assertEquals(2, game.state);
        short top = (short) field(game.helpText, "textY");
        frames(1);
        // The text moves up two pixels per frame.
        assertEquals(top - 2, (short) field(game.helpText, "textY"));
        int frames = 1;
        // The 2000-frame cap ends the wait if textY never comes back to its start.
        while ((short) field(game.helpText, "textY") != top && frames < 2000) {
            frames(1);
            frames++;
        }
        // A full loop should take (22 × lines + 320) / 2 + 1 frames, give or take 12. For example,
        // 10 lines give (220 + 320) / 2 + 1 = 271 frames.
        assertEquals((22 * game.helpText.lines.length + 320) / 2 + 1, frames, 12);
        // Text this short gets no scrolling, so textY should stay at the 40 passed here.
        game.helpText.init("几个字", 120, 40, 120, 360, 400, 280, 0, 0, 0);
        frames(5);
        assertEquals(40, (short) field(game.helpText, "textY"));
        tap(RIGHT_SOFT);
        assertEquals(1, game.state);
    }

    @Test
    public void pauseStillDrawsButNothingMoves() {
        Battle battle = newGame();
        // From play (state 4), the right soft key pauses (state 7).
        tap(RIGHT_SOFT);
        assertEquals(7, game.state);
        Fighter enemy = battle.enemies[0];
        int x = enemy.offsetX;
        // Folds the animation tick and frame into one number, so that an advance in either one
        // changes it.
        int ticks = enemy.frameTicks + enemy.actionFrame * 100;
        frames(20);
        assertEquals(x, enemy.offsetX);
        assertEquals(ticks, enemy.frameTicks + enemy.actionFrame * 100);
        // A pixel 30 above the player's on-screen position still has the expected colour, so the
        // paused scene is still drawn.
        assertEquals(0x2060e0, pixel(battle.player.offsetX - game.camera.screenX, battle.player.offsetZ - 30));
        tap(RIGHT_SOFT);
        assertEquals(4, game.state);
        frames(20);
        assertNotEquals(ticks, enemy.frameTicks + enemy.actionFrame * 100);
    }

    @Test
    public void touchesPressTheKeysOfTheAreasOfTheScreenShown() {
        start();
        // The press and release at (80, 300) each get their own frame, and together they move the
        // menu cursor to 1.
        game.pointerPressed(80, 300);
        game.runFrame();
        game.pointerReleased(80, 300);
        game.runFrame();
        assertEquals(1, game.menu.cursor);
        // A press at (300, 20) leaves the cursor where it was.
        game.pointerPressed(300, 20);
        game.runFrame();
        assertEquals(1, game.menu.cursor);
        game.pointerReleased(300, 20);
        // In a fight, the right arrow walks while held; lifted elsewhere, all is let go.
        choose(1);
        frames(12);
        Fighter hero = game.roleScene.player;
        int x = hero.offsetX;
        // The press at (110, 260) is held for five frames, so the hero should have moved right.
        game.pointerPressed(110, 260);
        frames(5);
        assertTrue(hero.offsetX > x);
        // The release is at a different point from the press.
        game.pointerReleased(320, 100);
        frames(2);
        assertEquals(0, hero.state);
        assertEquals(0, KeyInput.heldKeys);
    }
}
