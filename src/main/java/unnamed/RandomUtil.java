/*
 * Two bounded random helpers that draw from one shared Random.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	/** 0..n-1; 0 when n <= 0. */
	public static int nextInt(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** -(n-1)..n-1; 0 when n <= 0. */
	public static int randomDelta(int n) {
		// For n = 3, nextInt(5) gives 0..4, and subtracting 2 gives -2..2.
		return n <= 0 ? 0 : random.nextInt(2 * n - 1) - (n - 1);
	}
}
