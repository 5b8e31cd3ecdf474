/*
 * Runs the MIDlet lifecycle for the game. The first start shows a loading screen, while later
 * starts and pauses only switch the engine's simulating flag. Destroying the app stops the game
 * and saves campaign progress and the music setting before exiting. The static instance gives the
 * rest of the code access to the running MIDlet.
 */
package cz.dj.simtown;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameEngine;
import unnamed.LoadingScreen;
import unnamed.MusicController;

public class SimTownMidlet extends MIDlet {

    public LoadingScreen menuScreen;

    public static SimTownMidlet instance;

    public SimTownMidlet() {
        instance = this;
    }

    /**
     * GameEngine.instance is null only before the game has been created, so the loading screen is
     * shown once; after that, a resume only restarts the simulation.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (GameEngine.instance == null) {
            showMenu();
        } else {
            GameEngine.instance.simulating = true;
        }
    }

    public final void pauseApp() {
        if (GameEngine.instance != null) {
            GameEngine.instance.simulating = false;
        }
        notifyPaused();
    }

    public final void onGameStarted() {
        // Requires showMenu to have run first, otherwise menuScreen is still null.
        menuScreen.hide();
    }

    public final void showMenu() {
        if (menuScreen == null) {
            menuScreen = new LoadingScreen();
        }
        menuScreen.showAndLoad();
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        saveAndQuit();
    }

    public final void saveAndQuit() {
        if (GameEngine.instance != null) {
            GameEngine.instance.stopGame();
        }
        RecordStore store = null;
        try {
            // Opens or creates the store, whose record 1 holds two bytes:
            // campaign.maxLevel, then 1 or 0 for music. Record 2, when present, is the saved game.
            store = RecordStore.openRecordStore("saveStorage", true);
            byte music = (byte) (MusicController.musicOn ? 1 : 0);
            // RMS gives the first added record ID 1, so once a record exists it is overwritten in
            // place rather than a second one being added.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, new byte[]{GameEngine.campaign.maxLevel, music}, 0, 2);
            } else {
                store.addRecord(new byte[]{GameEngine.campaign.maxLevel, music}, 0, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        MusicController.setMusicEnabled(false);
        notifyDestroyed();
    }
}
