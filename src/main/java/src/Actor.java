/*
 * A Sprite adding velocity and hit width and height fields.
 */
package src;

public final class Actor extends Sprite {

	public Actor(GameScreen engine) {
		super(engine);
	}

	short velocityX;
	short velocityY;
	short hitWidth;
	short hitHeight;
}
