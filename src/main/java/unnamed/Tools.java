package unnamed;

public final class Tools {

	/** Frame counter; the frame loop adds one per frame. */
	public static int frame;

	/** True on one frame out of every n. */
	public static boolean every(int n) {
		// An n of one or less, zero included, is true on every frame, and the modulo never runs
		// with a zero divisor.
		return n <= 1 || frame % n == 0;
	}
}
