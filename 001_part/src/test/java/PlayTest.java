/*
 * Plays one run from the main menu into the first level. It checks level-select gating, cursor
 * moves, flips, the clear key, the touch areas and the pause menu. Tests run in name order, a_ to
 * e_, because each depends on the stage and state the last one left. PlayScreen's private fields
 * are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level select and the first stages of the first level, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    private static GameScreen menu;
    private static PlayScreen play;

    @BeforeClass
    public static void start() {
        menu = Emulator.toMenu();
    }

    private static int num(String field) {
        return ((Number) Emulator.get(PlayScreen.class, play, field)).intValue();
    }

    private static byte[][] board() {
        return (byte[][]) Emulator.get(PlayScreen.class, play, "board");
    }

    /**
     * cells is a flat array of five per row, so column 4, row 1 is index 9.
     */
    private static Animation cell(int col, int row) {
        return ((Animation[]) Emulator.get(PlayScreen.class, play, "cells"))[row * 5 + col];
    }

    @Test
    public void a_levelSelectPassesOnlyLevelsAfterARecord() {
        Emulator.select(menu, 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 3);
        GameState state = (GameState) Emulator.get(GameScreen.class, menu, "state");
        // While level 0 has no record (counter 0), DOWN from level 0 stays at 0. Writing 7 into
        // the shared GameState counts as a record without any stage being played, and it lets UP
        // reach level 1. Resetting the counter to 0 before pressing DOWN checks that the cursor
        // comes back to 0 and that level 0 is the level opened.
        Emulator.press(Emulator.DOWN);
        assertEquals(0, ((Number) Emulator.get(GameScreen.class, menu, "cursor")).intValue());
        state.counters[0] = 7;
        Emulator.press(Emulator.UP);
        assertEquals(1, ((Number) Emulator.get(GameScreen.class, menu, "cursor")).intValue());
        state.counters[0] = 0;
        Emulator.press(Emulator.DOWN);
        assertEquals(0, ((Number) Emulator.get(GameScreen.class, menu, "cursor")).intValue());
        Emulator.press(Emulator.FIRE);
        play = (PlayScreen) Emulator.waitForState(PlayScreen.class, "state", 4);
        assertEquals(0, num("levelIndex"));
    }

    @Test
    public void b_cursorMovesAlongRowsAndColumnsAndFireClearsTheStage() {
        // On stage 1's plus the cursor starts at column 2, row 1. UP from that top penguin is
        // expected to wrap to the bottom one, row 3, passing over the empty cells. A second UP
        // reaches the middle.
        assertEquals(2, num("cursorCol"));
        assertEquals(1, num("cursorRow"));
        Emulator.press(Emulator.UP);
        assertEquals(3, num("cursorRow"));
        Emulator.press(Emulator.UP);
        assertEquals(2, num("cursorRow"));
        Emulator.press(Emulator.LEFT);
        assertEquals(1, num("cursorCol"));
        Emulator.press(Emulator.RIGHT);
        // RIGHT returns to the middle, and fire there turns all five penguins of the plus to 2 in
        // one move, which clears the stage.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, num("moveCount"));
        for (int[] c : new int[][] {{2, 2}, {2, 1}, {2, 3}, {1, 2}, {3, 2}}) {
            assertEquals(2, board()[c[1]][c[0]]);
        }
        // Both conditions are needed: stageNumber becomes 2 first, and moves must wait for state
        // 4.
        Emulator.waitFor("stage 2", () -> num("stageNumber") == 2 && num("state") == 4);
    }

    @Test
    public void c_fireAnimatesTheTouchedPenguinsAndTheClearKeyTurnsAllBack() {
        // Stage 2 opens with the cursor at column 4, row 1.
        assertEquals(4, num("cursorCol"));
        assertEquals(1, num("cursorRow"));
        // Fire at column 4, row 1: column 5 is off the board, and the cells above and to the left
        // are empty. Only [1][4] and [2][4] turn to 2, and both cells' animations are expected to
        // show a frame delay of 0.
        Emulator.press(Emulator.FIRE);
        assertEquals(2, board()[1][4]);
        assertEquals(2, board()[2][4]);
        assertEquals(0, cell(4, 1).frameDelay);
        assertEquals(0, cell(4, 2).frameDelay);
        // The clear key must turn every cell back to 0 or 1, and moveCount is expected to read 2
        // after it.
        Emulator.press(Constants.KEY_CLEAR);
        for (byte[] row : board()) {
            for (byte b : row) {
                assertTrue(b == 0 || b == 1);
            }
        }
        assertEquals(2, num("moveCount"));
    }

    @Test
    public void d_touchAreasSendTheirKeys() {
        // A click 5 px inside the right soft key area must pause the stage (state 6) just as
        // KEY_BACK does. FIRE then resumes it.
        int[] back = Constants.TOUCH_AREAS[1];
        Emulator.click(back[0] + 5, back[1] + 5);
        assertEquals(6, num("state"));
        Emulator.press(Emulator.FIRE);
        assertEquals(4, num("state"));
        Emulator.press(Emulator.FIRE);
        assertEquals(2, board()[1][4]);
        int[] clear = Constants.TOUCH_AREAS[2];
        // The third touch area sends -8, KEY_CLEAR, so the penguin turned by the last fire goes
        // back to 1.
        Emulator.click(clear[0] + 5, clear[1] + 5);
        assertEquals(1, board()[1][4]);
    }

    @Test
    public void e_pauseMenuResumesSetsVolumeAndLeaves() {
        Emulator.press(Constants.KEY_BACK);
        assertEquals(6, num("state"));
        // The pause menu lists resume, volume, main menu. DOWN then FIRE opens the slider in the
        // screen's menu box, and one RIGHT then FIRE is expected to set the music to 20.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        InjectScreen slider = (InjectScreen) Emulator.get(PlayScreen.class, play, "menu");
        assertTrue(slider.active);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        SoundPlayer music = (SoundPlayer) Emulator.get(PlayScreen.class, play, "music");
        assertEquals(20, ((Number) Emulator.get(SoundPlayer.class, music, "volumeLevel")).intValue());
        // UP returns to resume. After a second pause, UP from resume is expected to wrap to main
        // menu, which leaves the stage.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, num("state"));
        Emulator.press(Constants.KEY_BACK);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // A new GameScreen opens on the title, as the game starts it.
        Emulator.waitForState(GameScreen.class, "mode", 1);
    }
}
