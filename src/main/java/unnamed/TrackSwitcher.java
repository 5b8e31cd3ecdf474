/*
 * Performs one track change for a MusicController by waiting for the previous switch thread,
 * releasing the old player, then building and starting the new one. Finally it clears the owner's
 * switch thread.
 */
package unnamed;

import javax.microedition.media.MediaException;

public final class TrackSwitcher implements Runnable {
    private Thread previous;
    private byte track;
    private final MusicController owner;

    public TrackSwitcher(MusicController owner, byte track, Thread previous) {
        this.owner = owner;
        this.track = track;
        this.previous = previous;
    }

    public final void run() {
        if (this.previous != null) {
            try {
                // Joining keeps switches in the order they were requested.
                this.previous.join();
            } catch (Exception e) {
            }
        }

        // trackId takes the requested value even when creating the player fails and leaves player
        // null.
        this.owner.trackId = this.track;

        try {
            if (this.owner.player != null) {
                this.owner.player.stop();
                this.owner.player.deallocate();
                this.owner.player.close();
            }

            this.owner.player = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }

        Thread.yield();
        this.owner.player = this.owner.createPlayer(this.track);
        Thread.yield();

        try {
            if (this.owner.player != null) {
                this.owner.player.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }

        this.previous = null;
        this.owner.switchThread = null;
    }
}
