import java.util.Random;

/**
 * Small utility class collecting random-number and path-step helpers.
 */
public final class RandomHelper {

    /**
     * Current cached random value.
     */
    private int randomValue = 0;

    /**
     * Shared random source used by the helper.
     */
    private Random generator = new Random();

    /**
     * Increments a value and wraps it back to zero when it exceeds the limit.
     *
     * @param value current value
     * @param limit maximum allowed value before wrapping
     * @return incremented value, or zero when the limit is exceeded
     */
    public static short wrapIncrement(int value, final int limit) {
        // The result stays within 0..limit inclusive; for example, limit 3 gives 1, 2, 3 and then
        // 0.
        if (++value > limit) {
            value = 0;
        }
        return (short) value;
    }

    /**
     * Rotates array contents by repeatedly moving the suffix toward the front.
     *
     * @param values mutable value array
     * @return rotated array instance
     */
    public static short[] swapFromHead(final short[] values) {
        // Swaps element 0 with each later element using addition and subtraction, which is exact
        // even when a short wraps. {a,b,c} becomes {b,c,a}, a rotation left by one.
        for (int i = values.length - 1; i > 0; i--) {
            values[0] += values[i];
            values[i] = (short) (values[0] - values[i]);
            values[0] -= values[i];
        }
        return values;
    }

    /**
     * Rotates array contents by repeatedly moving the prefix toward the last position.
     *
     * @param values mutable value array
     * @return rotated array instance
     */
    public static short[] swapWithLast(final short[] values) {
        // Swaps each earlier element with the last one. {a,b,c} becomes {c,a,b}, a rotation right
        // by one.
        for (int i = 0; i < values.length - 1; i++) {
            values[i] += values[values.length - 1];
            values[values.length - 1] = (short) (values[i] - values[values.length - 1]);
            values[i] -= values[values.length - 1];
        }
        return values;
    }

    /**
     * Calculates a directional step using half-distance easing.
     *
     * @param start current coordinate
     * @param end target coordinate
     * @return signed step direction and easing distance
     */
    public static short halfDelta(
            final int start,
            final int end) {

        // Moves half the distance, but at least 1. For example, 0 to 10 gives 5, and 0 to 2 gives
        // 1.
        int d = (end - start);

        if (d == 0) {
            return 0;
        } else if ((d <= 2)
                && (d >= -2)) {
            return (d > 0) ? (short) 1 : (short) -1;
        }
        return (short) (d / 2);
    }

    /**
     * Clamps a movement step so the resulting position cannot overshoot the target.
     *
     * @param start current coordinate
     * @param end target coordinate
     * @param step requested signed or unsigned movement step
     * @return clamped movement step
     */
    public static short clampStep(
            final int start,
            final int end,
            int step) {
        int d = end - start;
        // The sign of step is ignored. A zero step never moves, and a step larger than the
        // distance returns the exact distance; for example, 0 to 7 with step 10 gives 7.
        if (step < 0) {
            step = step * -1;
        }
        if (d == 0) {
            return 0;
        } else if (d <= step
                && d >= -step) {
            return (short) d;
        } else {
            return (d > 0) ? (short) step : (short) -step;
        }
    }

    /**
     * Returns a random integer between the given bounds.
     *
     * @param a inclusive lower bound
     * @param b inclusive upper bound
     * @return sampled integer in the expected range
     */
    public final int nextInRange(
            final int a,
            final int b) {
        // Draws from 0..b and retries until the value is at least a. b must be non-negative and
        // not less than a.
        do {
            this.randomValue = this.generator.nextInt(b + 1);
        } while (this.randomValue < a);

        return this.randomValue;
    }
}
