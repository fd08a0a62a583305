/*
 * Creates the game screen and shows it at construction; destroyApp calls kd, and kb and kc do
 * nothing.
 */
package src;

import com.runtime.midp.display.DisplayController;

import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet  {
	private GameScreen gameCanvas;
	public GameMidlet() {
		gameCanvas=new GameScreen(this);
		DisplayController.of(this).show(gameCanvas);
	}

	@Override
	public void destroyApp(boolean unconditional) {
		kd();
	}

	@Override
	public void kb() {
		
	}

	@Override
	public void kc() {
	}
}
