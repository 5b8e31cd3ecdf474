/*
 * Plays two prefetched AMR clips through the Mobile Media API. loadPlayers builds the players and
 * starts a minimum-priority polling thread. selectPlayer only records which clip to play, and the
 * thread starts it within about 30 ms. A player listener reports end or stop, after which another
 * clip can be selected. close ends the thread's loop and frees both players.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements Runnable {
	private Player currentPlayer;
	private PlayerListener listener;
	private boolean active = true;
	private boolean ready = true;
	private Player clickPlayer;
	private Player buildPlayer;

	/**
	 * Ignored while a clip is playing; before the thread picks up a choice, a later call replaces
	 * it.
	 */
	public final void selectPlayer(byte soundId) {
		if (this.ready) {
			switch (soundId) {
				case 1:
					this.currentPlayer = this.clickPlayer;
					return;
				case 2:
					this.currentPlayer = this.buildPlayer;
					return;
			}
		}

	}

	/**
	 * Frees the slot when a clip ends or is stopped; other events are ignored.
	 */
	public final void onPlayerEvent(String event) {
		if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
			this.currentPlayer = null;
			this.ready = true;
		}

	}

	/**
	 * Clearing active makes run leave its loop; a second call does nothing.
	 */
	public final void close() {
		if (this.active) {
			this.active = false;
			this.currentPlayer = null;
			if (this.clickPlayer != null) {
				this.clickPlayer.deallocate();
				this.clickPlayer.close();
			}

			if (this.buildPlayer != null) {
				this.buildPlayer.deallocate();
				this.buildPlayer.close();
				this.buildPlayer = null;
				this.clickPlayer = null;
				this.listener = null;
			}
		}

	}

	public static final boolean isAmrSupported() {
		return Manager.getSupportedProtocols("audio/amr").length > 0;
	}

	public final void run() {
		try {
			// starts the selected player once the previous one has finished
			while (this.active) {
				if (this.ready && this.currentPlayer != null) {
					try {
						this.currentPlayer.start();
						this.ready = false;
					} catch (MediaException e) {
						// the request is dropped and the loop goes on
						this.currentPlayer = null;
						(e).printStackTrace();
					}
				}

				Thread.sleep(30L);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * If any step throws, the error is printed and the polling thread never starts, so no clip is
	 * played.
	 */
	public final void loadPlayers() {
		try {
			String contentType = "audio/amr";
			Class cls = this.getClass();
			this.clickPlayer = Manager.createPlayer(cls.getResourceAsStream("/sounds/click.amr"), contentType);
			this.buildPlayer = Manager.createPlayer(cls.getResourceAsStream("/sounds/build.amr"), contentType);
			this.listener = new PlayerListener() {
				private final SoundPlayer owner = SoundPlayer.this;

				public final void playerUpdate(Player player, String status, Object data) {
					this.owner.onPlayerEvent(status);
				}
			};
			// Realizing and prefetching up front means start() does not have to load the clip when
			// a sound is requested.
			this.clickPlayer.realize();
			this.clickPlayer.prefetch();
			this.clickPlayer.addPlayerListener(this.listener);
			this.buildPlayer.realize();
			this.buildPlayer.prefetch();
			this.buildPlayer.addPlayerListener(this.listener);
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} catch (Exception e) {
			(e).printStackTrace();
		}

	}
}
