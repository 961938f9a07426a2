package valrarix._engine30;

import java.util.Random;

/**
 * One random source shared by the whole scene.
 */
public final class GlobalRand {
	private static final Random rand = new Random();

	private GlobalRand() { }

	// Uniform in [min, max).
	public static float floatRange(float min, float max) {
		return min + rand.nextFloat() * (max - min);
	}

	// Uniform in [min, max): max is excluded, so intRange(0, array.length) is a valid index.
	public static int intRange(int min, int max) {
		if (max <= min) return min;
		return min + rand.nextInt(max - min);
	}

	public static boolean flipCoin() {
		return rand.nextBoolean();
	}
}
