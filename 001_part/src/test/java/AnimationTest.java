/*
 * Unit tests of Animation that run without a screen, since advance and animateFrames are passed
 * null. The first test checks that a path lands exactly on its end point. The second checks that a
 * sequence set with false stops on its last frame. The third checks that out-of-range delay and
 * phase values are not taken.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnimationTest {

    @Test
    public void pathEndsExactlyOnItsTarget() {
        Animation a = new Animation();
        a.setFrames(Constants.FRAMES_IDLE, false);
        // setPath is expected to derive a step of 10 across, 2 up and a frame delay of 2. Because
        // 125 is not a multiple of 10, the last move has to be cut short, and the per-tick check
        // proves it never overshoots.
        a.setPath(0, 0, 125, -30, (byte) 2);
        assertEquals(10, a.stepX);
        assertEquals(2, a.stepY);
        assertEquals(2, a.frameDelay);
        int ticks = 0;
        // The cap of 100 ticks turns a path that never finishes into a failed assertion instead of
        // an endless loop.
        while (!a.finished && ticks++ < 100) {
            a.advance(null);
            assertTrue(a.posX <= 125 && a.posY >= -30);
        }
        assertTrue(a.finished);
        assertEquals(125, a.posX);
        assertEquals(-30, a.posY);
    }

    @Test
    public void framesPlayOnceAndStopOnTheLast() {
        Animation a = new Animation();
        a.setFrames(new byte[] {3, 4, 5}, false);
        a.setFrameDelay(1);
        // With a delay of 1, three calls only reach index 1. Ten more calls must leave the index
        // on 2, the last of three frames, and mark the sequence finished rather than wrap to 0.
        for (int i = 0; i < 3; i++) {
            a.animateFrames(null);
        }
        assertEquals(1, a.frameIndex);
        assertFalse(a.finished);
        for (int i = 0; i < 10; i++) {
            a.animateFrames(null);
        }
        assertEquals(2, a.frameIndex);
        assertTrue(a.finished);
    }

    @Test
    public void outOfRangeDelayAndPhaseAreNotTaken() {
        Animation a = new Animation();
        // 200 must be refused, which leaves the delay at 0. Phase 0 after 4 must also be refused,
        // so the phase stays 4.
        a.setFrameDelay(200);
        assertEquals(0, a.frameDelay);
        a.setPhase((byte) 4);
        a.setPhase((byte) 0);
        assertEquals(4, a.phase);
    }
}
