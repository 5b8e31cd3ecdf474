/*
 * Canvas that forwards key, release and paint events to whatever GameScreen is in scene, which
 * must be assigned before the canvas is shown. Becoming visible forces several redraws and
 * restarts the music track.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public GameScreen scene;

    public final void keyPressed(int keyCode) {
        scene.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        scene.keyReleased();
    }

    public final void paint(Graphics g) {
        scene.paint(g);
    }

    public final void showNotify() {
        CityScreen.redrawCount = 5;
        MusicController.restartTrack();
    }
}
