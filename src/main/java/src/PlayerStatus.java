/*
 * Sprite subclass that only carries two hp and two sp bytes.
 */
package src;

public final class PlayerStatus extends Sprite {
    byte hpA;
    byte hpB;
    byte spA;
    byte spB;

    public PlayerStatus(GameScreen screen) {
        super(screen);
    }
}
