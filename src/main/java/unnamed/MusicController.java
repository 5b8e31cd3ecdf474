/*
 * Plays one MIDI track at a time through a shared singleton: track 0 is silence, 1 the looping
 * background, 2 the one-shot catastrophe and 3 the looping menu. changeTrack starts a
 * TrackSwitcher thread that first waits for the previous switch, so switches apply in request
 * order. When the catastrophe track ends, playerUpdate falls back to the background track.
 * setMusicEnabled turns music on or off, and restartTrack rebuilds the current track's player.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicController implements PlayerListener {
    public static final MusicController instance = new MusicController();
    public Player player;
    public byte trackId = 0;
    /**
     * Thread of the most recently requested switch; the next switch joins it.
     */
    public Thread switchThread;
    public static boolean musicOn = false;

    public final void changeTrack(final byte track) {
        if (MusicController.musicOn && track != this.trackId) {
            // each switch waits for the previous one to finish before replacing the player
            (this.switchThread = new Thread(new TrackSwitcher(this, track, this.switchThread))).start();
        }
    }

    /**
     * Creates, prefetches and releases each of the three files once and leaves player null; the
     * first failure silently ends the pass.
     */
    private void preloadSounds() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/background.mid"), "audio/midi");
            this.player.prefetch();
            this.player.deallocate();
            this.player.close();
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/menu.mid"), "audio/midi");
            this.player.prefetch();
            this.player.deallocate();
            this.player.close();
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/catastrophe.mid"), "audio/midi");
            this.player.prefetch();
            this.player.deallocate();
            this.player.close();
            this.player = null;
        } catch (Exception e) {
        }

    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        // Only the catastrophe player registers this listener. trackId is zeroed first so that
        // changeTrack's comparison with the current track lets the switch to track 1 through.
        if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            source.removePlayerListener(this);
            this.trackId = 0;
            changeTrack((byte)1);
        }

    }

    private void stopMusic() {
        if (MusicController.musicOn) {
            MusicController.musicOn = false;

            if (this.player != null) {
                try {
                    this.player.stop();
                } catch (MediaException e) {
                }

                // These calls run even if stop threw.
                this.player.deallocate();
                this.player.close();
            }

            this.player = null;
            System.gc();
        }

    }

    /**
     * Returns a prefetched player with its volume and loop count set, or null for track 0 and
     * unknown tracks; a loop count of -1 repeats indefinitely and 1 plays once.
     */
    public final Player createPlayer(byte track) {
        Player plp = null;
        try {
            switch (track) {
                case 1:
                    plp = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/background.mid"), "audio/midi");
                    plp.prefetch();
                    ((VolumeControl)plp.getControl("VolumeControl")).setLevel(50);
                    plp.setLoopCount(-1);
                    return plp;
                case 2:
                    plp = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/catastrophe.mid"), "audio/midi");
                    plp.prefetch();
                    plp.addPlayerListener(this);
                    ((VolumeControl)plp.getControl("VolumeControl")).setLevel(70);
                    plp.setLoopCount(1);
                    return plp;
                case 3:
                    plp = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/menu.mid"), "audio/midi");
                    plp.prefetch();
                    ((VolumeControl)plp.getControl("VolumeControl")).setLevel(40);
                    plp.setLoopCount(-1);
                    return plp;
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly built player is closed, so a failed track leaves nothing open.
            if (plp != null) {
                plp.close();
            }
            return null;
        }
    }

    public static final void setMusicEnabled(boolean on) {
        if (on != MusicController.musicOn) {
            if (on) {
                instance.preloadSounds();
                // musicOn must be true before changeTrack, which ignores requests while music is
                // off.
                MusicController.musicOn = true;
                instance.changeTrack((byte)3);
            } else {
                // The switch to silence is queued while musicOn is still true; stopMusic then
                // clears the flag and releases the current player.
                instance.changeTrack((byte)0);
                instance.stopMusic();
            }

            MusicController.musicOn = on;
        }

    }

    public static final void restartTrack() {
        if (MusicController.musicOn && instance != null && instance.trackId != 0) {
            (new Thread(new Runnable() {
                public final void run() {
                    // The track is saved first because the switch to 0 overwrites trackId. Both
                    // switchers run on this thread without joining switchThread.
                    byte tmpTrack = MusicController.instance.trackId;
                    (new TrackSwitcher(MusicController.instance, (byte)0, null)).run();
                    (new TrackSwitcher(MusicController.instance, tmpTrack, null)).run();
                }
            })).start();
        }

    }
}
