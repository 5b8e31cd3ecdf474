/*
 * Splash and main-menu screen that loads game resources on a background thread. showAndLoad shows
 * the screen and starts run at minimum priority while the logo phase is active. run builds the
 * menu background and waits two seconds. It then shows a progress bar while Cell and Building2
 * images load, and finally reads the save store to restore the unlocked level, the music setting
 * and the load button. paint picks between logo, progress bar and menu according to flags that run
 * changes. keyPressed sends keys to the help screen when it is open and to the menu otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class LoadingScreen extends GameScreen implements Runnable {
    private Board2 menu;
    private Image menuImage;
    private Image logo;
    private boolean loading;
    private boolean showLogo;
    private int centerX;
    private int progressWidth = 0;

    public LoadingScreen() {
        // The music flag is true only while the menu Board2 is constructed, then switched off.
        MusicController.musicOn = true;
        this.menu = new Board2(2, true);
        MusicController.musicOn = false;

        // center screen
        this.centerX = GameScreen.getScreenWidth() / 2;
        this.showLogo = true;
        this.loading = false;
        // Screen dimensions are copied into CityScreen statics, with display and game height both
        // set to the full height.
        CityScreen.screenWidth = GameScreen.getScreenWidth();
        CityScreen.displayHeight = (CityScreen.gameHeight = GameScreen.getScreenHeight());

        this.logo = GameEngine.loadImage("/icons/impossible.png");
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (GameEngine.helpScreen.isOpen) {
            GameEngine.helpScreen.handleKey(CityScreen.keyToCommand(keyCode, this));
        } else {
            this.menu.handleKey(CityScreen.keyToCommand(keyCode, this));
        }
        GameScreen.refreshCanvas();
    }

    @Override
    public final synchronized void paint(Graphics g) {
        if (this.showLogo) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            g.drawImage(this.logo, GameScreen.getScreenWidth() / 2, GameScreen.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16414236);
            g.drawString("www.studio.example", GameScreen.getScreenWidth() / 2, GameScreen.getScreenHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            g.drawImage(this.menuImage, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);

            if (this.loading) {
                g.setColor(16510595);
                // The bar fills progressWidth pixels of a 100-pixel frame centred on centerX, so
                // 50 fills half and 100 fills it all.
                g.fillRect(this.centerX - 50, GameScreen.getScreenHeight() - 30, this.progressWidth, 10);
                g.setColor(7105644);
                g.drawRect(this.centerX - 50, GameScreen.getScreenHeight() - 30, 100, 10);
            } else {
                this.menu.paint(g);
                if (GameEngine.helpScreen.isOpen) {
                    GameEngine.helpScreen.paint(g);
                }
            }
        }
    }

    public final void hide() {
        this.menu.clear();
    }

    public final void run() {
        try {
            Image stamp = GameEngine.loadImage("/icons/menu_bg.png");
            this.menuImage = Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            Graphics g = this.menuImage.getGraphics();
            g.setColor(16185596);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            // The same image is drawn twice under different clips: the top 25-pixel strip shows it
            // shifted 28 pixels right and raised to y -167, and the rest shows it bottom-aligned
            // 25 pixels below the screen bottom.
            g.setClip(0, 0, GameScreen.getScreenWidth(), 25);
            g.drawImage(stamp, this.centerX + 28, -167, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 25, GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - 25);
            g.drawImage(stamp, this.centerX, GameScreen.getScreenHeight() + 25, Graphics.BOTTOM | Graphics.HCENTER);
            System.gc();
            // Any exception while building the background or sleeping is ignored, and loading
            // continues.
            Thread.sleep(2000L);
        } catch (Exception ex) {
        }

        this.showLogo = false;
        this.loading = true;
        this.logo = null;
        GameScreen.refreshCanvas();
        Cell.loadImages();
        this.progressWidth = 50;
        GameScreen.refreshCanvas();
        Building2.loadImages();
        this.progressWidth = 100;
        GameScreen.refreshCanvas();
        try {
            // Opening with false does not create the store, so a missing store throws and lands in
            // the outer catch, which turns music on and disables loading.
            RecordStore savings = RecordStore.openRecordStore("saveStorage", false);
            try {
                if (savings.getNumRecords() > 0) {
                    // Byte 0 of record 1 restores the unlocked level and byte 1 above zero turns
                    // music on; an empty store turns music on.
                    GameEngine.campaign.updateMaxLevel(savings.getRecord(1)[0]);
                    if (savings.getRecord(1)[1] > 0) {
                        MusicController.setMusicEnabled(true);
                    }
                } else {
                    MusicController.setMusicEnabled(true);
                }
            } catch (Exception ignored) {
            }
            // Loading a saved game is enabled only when the store holds exactly two records.
            MenuButton.loadButton.enabled = (savings.getNumRecords() == 2);
            savings.closeRecordStore();
        } catch (Exception e) {
            MusicController.setMusicEnabled(true);
            MenuButton.loadButton.enabled = false;
        }
        this.loading = false;
        GameScreen.refreshCanvas();
        MusicController.instance.changeTrack((byte) 3);
    }

    public final void showAndLoad() {
        this.show();
        // The loader thread starts only during the logo phase; once run clears showLogo, later
        // calls just show the screen.
        if (this.showLogo) {
            Thread t = new Thread(this);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }
}
