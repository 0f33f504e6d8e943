// Stand-in for the maker's utility library (eaglecs.lib): UtilRandom, random integers.
package eaglecs.lib.common;

import java.util.Random;

public class UtilRandom {
    private static final Random RANDOM = new Random();

    // Both bounds inclusive: random(0, size - 1) is always a valid index.
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A random index in min..max (both inclusive), different from old when the range has more
     * than one value.
     */
    public static int getRandomIndex(int old, int min, int max) {
        int index = random(min, max);
        while (max > min && index == old) {
            index = random(min, max);
        }
        return index;
    }
}
