/*
 * Drives the start-up screens and then the game view on a full-screen Nokia canvas. show starts a
 * background thread on run, which keeps the splash up for two seconds and then shows a progress
 * bar while cell and building images load. run then reads the saved level and music setting from
 * the record store. showingSplash, loading and progress are written by that thread and read by
 * paint, which draws the splash, the bar, or the scene with the help overlay on top.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable {
    private Board2 scene;
    private Image logo;
    private Image splashImage;
    private MIDlet midlet;
    private boolean loading;
    private boolean showingSplash;
    private int centerX;
    private int progress = 0;

    public MainCanvas(MIDlet midlet) {
        this.midlet = midlet;
        MusicController.musicOn = true;
        // musicOn is true only while Board2 is being built; run later decides from the saved
        // record whether music is enabled.
        this.scene = new Board2(2, true);
        MusicController.musicOn = false;
        this.centerX = this.getWidth() / 2;
        this.showingSplash = true;
        this.loading = false;
        // Screen size is copied into static CityScreen fields once, here at construction.
        CityScreen.screenWidth = this.getWidth();
        CityScreen.displayHeight = this.getHeight();
        this.splashImage = GameEngine.loadImage("/icons/impossible.png");
    }

    /**
     * Keys go to the help text overlay while it is active, otherwise to the scene.
     */
    public final void keyPressed(int keyCode) {
        if (GameEngine.helpScreen.isOpen) {
            GameEngine.helpScreen.handleKey(CityScreen.keyToCommand(keyCode, null));
        } else {
            scene.handleKey(CityScreen.keyToCommand(keyCode, null));
        }

        System.gc();
        this.serviceRepaints();
        this.repaint();
    }

    public final void paint(Graphics g) {
        if (showingSplash) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16414236);
            g.drawString("www.studio.example", this.getWidth() / 2, this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.setColor(14937079);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(this.logo, this.centerX, 20, Graphics.TOP | Graphics.HCENTER);

            if (this.loading) {
                g.setColor(16510595);
                // The fill width is progress itself, 0 to 100 pixels inside the 100-pixel outline,
                // so progress 50 fills the left half.
                g.fillRect(this.centerX - 50, this.getHeight() - 30, this.progress, 10);
                g.setColor(7105644);
                g.drawRect(this.centerX - 50, this.getHeight() - 30, 100, 10);
            } else {
                scene.paint(g);

                if (GameEngine.helpScreen.isOpen) {
                    GameEngine.helpScreen.paint(g);
                }
            }
        }
    }

    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * show reloads the logo whenever it is null.
     */
    public final void releaseLogo() {
        this.logo = null;
        scene.clear();
    }

    public final void run() {
        try {
            // An interrupt only ends the splash wait early.
            Thread.sleep(2000L);
        } catch (Exception ex) {
        }

        this.showingSplash = false;
        this.loading = true;
        this.splashImage = null;
        this.refresh();
        Cell.loadImages();
        this.progress = 50;
        this.refresh();
        Building.loadImages();
        this.progress = 100;
        this.refresh();
        MenuCommand.loadItem.enabled = false;

        try {
            // With false, a missing store is not created; the call throws, and the outer handler
            // turns music on.
            RecordStore rs = RecordStore.openRecordStore("saveStorage", false);

            try {
                if (rs.getNumRecords() > 0) {
                    // Record 1 holds the saved level in byte 0 and the music setting in byte 1. An
                    // empty store or a read error turns music on.
                    GameEngine.campaign.updateMaxLevel(rs.getRecord(1)[0]);
                    if (rs.getRecord(1)[1] > 0) {
                        MusicController.setMusicEnabled(true);
                    }
                } else {
                    MusicController.setMusicEnabled(true);
                }
            } catch (Exception ex) {
                MusicController.setMusicEnabled(true);
            }

            // Loading is offered only when the store holds exactly 11 records; this line runs even
            // after the inner handler caught an error.
            MenuCommand.loadItem.enabled = rs.getNumRecords() == 11;
            rs.closeRecordStore();
        } catch (Exception ex) {
            MusicController.setMusicEnabled(true);
        }

        this.loading = false;
        System.gc();
        this.refresh();
    }

    public final void show() {
        if (this.logo == null) {
            this.logo = GameEngine.loadImage("/icons/logo.png");
        }

        Display.getDisplay(this.midlet).setCurrent(this);
        if (this.showingSplash) {
            // Minimum priority lets painting and key handling run ahead of loading. run clears
            // showingSplash after its sleep, so later calls to show start no new thread.
            Thread thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
}
