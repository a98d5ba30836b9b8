/*
 * Checks RandomHelper's static arithmetic helpers against fixed inputs and outputs, and checks
 * that its instance draw stays inside an inclusive range.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomHelperTest {

    @Test
    public void wrapIncrementStaysWithinZeroAndTheLimit() {
        // The limit itself is a valid result: 2 steps to 3 with limit 3, and only stepping past 3
        // wraps back to 0.
        assertEquals(3, RandomHelper.wrapIncrement(2, 3));
        assertEquals(0, RandomHelper.wrapIncrement(3, 3));
    }

    @Test
    public void swapsRotateByOneEvenWhereShortsOverflow() {
        // swapFromHead rotates left ({1,2,3} becomes {2,3,1}) and swapWithLast rotates right
        // ({1,2,3} becomes {3,1,2}).
        assertArrayEquals(new short[] {2, 3, 1}, RandomHelper.swapFromHead(new short[] {1, 2, 3}));
        assertArrayEquals(new short[] {3, 1, 2}, RandomHelper.swapWithLast(new short[] {1, 2, 3}));
        // 32767 and -32768 are the short extremes, so any sum or difference of them leaves the
        // short range, yet both rotations must still return every value unchanged.
        assertArrayEquals(new short[] {-32768, 5, 32767},
                RandomHelper.swapFromHead(new short[] {32767, -32768, 5}));
        assertArrayEquals(new short[] {5, 32767, -32768},
                RandomHelper.swapWithLast(new short[] {32767, -32768, 5}));
    }

    @Test
    public void halfDeltaMovesHalfWayAndAtLeastOne() {
        // The result is half the gap from the first argument to the second, cut toward zero: a gap
        // of 10 gives 5, -9 gives -4, 2 gives 1, -2 gives -1 and 0 gives 0.
        assertEquals(5, RandomHelper.halfDelta(0, 10));
        assertEquals(-4, RandomHelper.halfDelta(0, -9));
        assertEquals(1, RandomHelper.halfDelta(0, 2));
        assertEquals(-1, RandomHelper.halfDelta(3, 1));
        assertEquals(0, RandomHelper.halfDelta(5, 5));
    }

    @Test
    public void clampStepNeverOvershootsAndTakesTheTargetsDirection() {
        // The result is a signed delta, not a position: from 10 toward 0 with step 4 it is -4, not
        // 6. The size is min(|step|, distance), so 7 rather than 10, and the step's own sign is
        // ignored, so -4 toward 20 still gives +4.
        assertEquals(7, RandomHelper.clampStep(0, 7, 10));
        assertEquals(4, RandomHelper.clampStep(0, 20, -4));
        assertEquals(-4, RandomHelper.clampStep(10, 0, 4));
        assertEquals(0, RandomHelper.clampStep(0, 0, 3));
    }

    @Test
    public void nextInRangeDrawsBothBoundsAndNothingOutside() {
        RandomHelper random = new RandomHelper();
        boolean low = false;
        boolean high = false;
        // With five equally likely values, the chance of never drawing 4 in 2000 tries is
        // (4/5)^2000, so requiring both bounds adds no real flakiness.
        for (int i = 0; i < 2000; i++) {
            int v = random.nextInRange(4, 8);
            assertTrue(v >= 4 && v <= 8);
            low |= v == 4;
            high |= v == 8;
        }
        assertTrue(low && high);
    }
}
