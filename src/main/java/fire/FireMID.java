/*
 * Starts the game: the constructor keeps the MIDlet in a static field, startApp shows one
 * GameCanvas and starts its run loop on a thread of its own, and quit ends the MIDlet through that
 * static field.
 */
package fire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. GameCanvas reaches the display through instance and calls quit
 * when the menu's exit sets screen 13.
 */
public class FireMID extends MIDlet {

	static FireMID instance;
	GameCanvas canvas;

	public FireMID() {
		instance = this;
	}

	/**
	 * Called again on every resume, so the canvas and its run loop are made only once.
	 */
	protected void startApp() {
		if(canvas == null) {
			canvas = new GameCanvas();
			canvas.screen = 1;
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
