package unnamed;

/**
 * Holds only a static method, and play ignores every id.
 */
public final class Effects {

	/** Plays the one-shot effect sound id. */
	public static void play(int id) {
		// Silent: the project ships no effect sounds (only the music tracks), so there is nothing to play.
	}
}
