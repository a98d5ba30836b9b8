/*
 * Drives one InjectScreen directly through handleKey while it draws on an off-screen 240 x 320
 * image, with a GameState of its own. The emulator is launched before Image.createImage, so a
 * device exists. The first argument to show picks the mode: 1 scrolling text, 2 a two-way sound
 * choice, 3 a volume slider. All tests share the one screen and state, so each sets the volume it
 * depends on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The three modes of the overlay, on a device that MicroEmulator provides. */
public class InjectScreenTest {

    private static GameState state;
    private static InjectScreen screen;

    @BeforeClass
    public static void start() {
        Emulator.launch();
        state = new GameState();
        state.screenWidth = 240;
        state.screenHeight = 320;
        screen = new InjectScreen(Image.createImage(240, 320).getGraphics(), state);
    }

    /**
     * scroll is private, so it is read by reflection and unboxed through Number.
     */
    private static int scroll() {
        return ((Number) Emulator.get(InjectScreen.class, screen, "scroll")).intValue();
    }

    @Test
    public void textScrollsOnlyWithinItsLinesAndClosesOnFire() {
        screen.setText(Constants.HELP_TEXT, 200, 220);
        // Wrapping the help text into a 200 x 220 box must give more lines than rows, or the
        // scroll checks below would have no room.
        screen.show((short) 1, (short) 5, -1, -1, 0, 0, 240, 320);
        int lines = ((String[]) Emulator.get(InjectScreen.class, screen, "lines")).length;
        int rows = ((Number) Emulator.get(InjectScreen.class, screen, "lineNum")).intValue();
        assertTrue(lines > rows);
        // UP at the top must keep scroll at 0. Extra DOWN presses must stop at lines - rows, where
        // the last line sits on the bottom row.
        screen.handleKey(GameCanvas.UP_PRESSED, 0);
        assertEquals(0, scroll());
        for (int i = 0; i < lines + 3; i++) {
            screen.handleKey(GameCanvas.DOWN_PRESSED, 0);
        }
        assertEquals(lines - rows, scroll());
        screen.handleKey(GameCanvas.FIRE_PRESSED, 0);
        assertFalse(screen.active);
    }

    @Test
    public void soundChoiceWrapsAndSetsTheVolume() {
        screen.show((short) 2, (short) 1, -1, -1, 0, 0, 240, 320);
        // After show, choice starts at 0 (checked further down), so LEFT wraps it to 1 and a
        // second LEFT brings it back to 0.
        screen.handleKey(GameCanvas.LEFT_PRESSED, 0);
        assertEquals(1, screen.choice);
        screen.handleKey(GameCanvas.LEFT_PRESSED, 0);
        assertEquals(0, screen.choice);
        screen.handleKey(GameCanvas.RIGHT_PRESSED, 0);
        assertEquals(1, screen.choice);
        // Confirming choice 1 sets the volume to 40. Confirming choice 0 sets it to 0.
        screen.handleKey(GameCanvas.FIRE_PRESSED, 0);
        assertEquals(40, state.volume);
        assertFalse(screen.active);

        screen.show((short) 2, (short) 1, -1, -1, 0, 0, 240, 320);
        assertEquals(0, screen.choice);
        screen.handleKey(GameCanvas.FIRE_PRESSED, 0);
        assertEquals(0, state.volume);

        screen.show((short) 2, (short) 1, -1, -1, 0, 0, 240, 320);
        // The right soft key closes the box and picks choice 1. No volume is checked after it.
        screen.handleKey(0, Constants.SOFT_KEY_RIGHT);
        assertEquals(1, screen.choice);
        assertFalse(screen.active);
    }

    @Test
    public void volumeStepsInFifthsWithinItsFiveMarks() {
        // 59 sits between marks, so one RIGHT must snap to 60 rather than add 20 to reach 79.
        state.volume = 59;
        screen.show((short) 3, (short) 4, -1, -1, 0, 0, 240, 320);
        screen.handleKey(GameCanvas.RIGHT_PRESSED, 0);
        assertEquals(60, state.volume);
        // Five more RIGHT presses stop at the top mark of 100. Seven LEFT presses stop at 0.
        for (int i = 0; i < 5; i++) {
            screen.handleKey(GameCanvas.RIGHT_PRESSED, 0);
        }
        assertEquals(100, state.volume);
        for (int i = 0; i < 7; i++) {
            screen.handleKey(GameCanvas.LEFT_PRESSED, 0);
        }
        assertEquals(0, state.volume);
        // The left soft key closes the slider and leaves the volume where the keys put it.
        screen.handleKey(0, Constants.SOFT_KEY_LEFT);
        assertFalse(screen.active);
        assertEquals(0, state.volume);
    }
}
