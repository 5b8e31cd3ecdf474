/*
 * Every screen draws through one shared static GameCanvas, and the canvas paints whichever screen
 * is its current scene. show() makes this screen the scene, puts the canvas on the MIDlet's
 * display if it is not already there, and forces an immediate repaint. Static helpers give the
 * canvas size, map key codes to game actions and repaint on demand.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
	private static final GameCanvas canvas = new GameCanvas();

	public abstract void paint(Graphics graphics);

	public void keyPressed(int keyCode) {
	}

	public void keyReleased() {
	}

	public final void show() {
		canvas.scene = this;
		if (Display.getDisplay(SimTownMidlet.instance).getCurrent() != canvas) {
			Display.getDisplay(SimTownMidlet.instance).setCurrent(canvas);
		}

		refreshCanvas();
	}

	public final boolean isCurrent() {
		// Only one screen is current at a time, because the canvas holds a single scene.
		return canvas.scene == this;
	}

	public static void refreshCanvas() {
		canvas.repaint();
		// serviceRepaints blocks until the queued repaint has been painted, so the new frame is
		// drawn before this returns.
		canvas.serviceRepaints();
	}

	public static int getScreenWidth() {
		return canvas.getWidth();
	}

	public static int getScreenHeight() {
		return canvas.getHeight();
	}

	public static int keyToAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}
}
