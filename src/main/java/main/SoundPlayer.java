package main;

import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * The music player: one track at a time, read from /sound/<name>.mid, played only while the
 * music setting (GameState.musicOn) is on.
 */
final class SoundPlayer {
	private javax.microedition.media.Player player;

	void play(String name, boolean loop, int volume) {
		// Stopping first keeps at most one track playing. With music off, the current track is
		// still silenced.
		stop();
		if (!GameState.musicOn) {
			return;
		}
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream("/sound/" + name + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			// -1 repeats without end, and 1 plays once.
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Exception e) {
			// A missing track or a device without MIDI plays nothing.
			player = null;
		}
	}

	void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.close();
			player = null;
		}
	}
}
