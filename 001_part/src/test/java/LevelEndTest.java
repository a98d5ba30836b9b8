/*
 * Plays all three levels to their ends in one run of the game, then quits and starts again to read
 * the best records back. Tests run in name order, a_ to d_, because each one continues from the
 * scene the last one left. The numbers passed to waitForState are the state or mode values that
 * PlayScreen and GameScreen are expected to reach.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ends of the three levels, their records and the records after a restart. Each level is cut
 * to one stage, the first stage's plus of five penguins, which one fire in its middle clears.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    private static PlayScreen play;

    @BeforeClass
    public static void start() {
        // This must run before toMenu launches the game. Stages 0, 10 and 20 are the first of each
        // level, and setting each level's count to 1 makes that stage its only one.
        for (int level = 0; level < 3; level++) {
            Constants.LEVEL_COUNT[level] = 1;
            Constants.STAGES[level * 10] = Constants.STAGES[0];
        }
        GameScreen menu = Emulator.toMenu();
        Emulator.select(menu, 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 3);
        Emulator.press(Emulator.FIRE);
        // Every move in these tests waits first for PlayScreen's state 4.
        play = (PlayScreen) Emulator.waitForState(PlayScreen.class, "state", 4);
    }

    private static GameState session() {
        return (GameState) Emulator.get(PlayScreen.class, play, "session");
    }

    private static boolean newRecord() {
        // The new-record banner's visibility is how the tests tell whether a level end set a
        // record.
        return ((Sprite) Emulator.get(PlayScreen.class, play, "newRecordBanner")).isVisible();
    }

    /** Clears the plus in one move: down to its middle, then fire. */
    private static void clearInOne() {
        Emulator.waitForState(PlayScreen.class, "state", 4);
        // The cursor starts on the top penguin of the plus, at column 2, row 1 (PlayTest checks
        // this). One DOWN reaches the middle, and one fire there turns all five penguins.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void a_levelEndSavesTheFirstRecord() {
        clearInOne();
        // State 9 is waited for as the end of a level that has another level after it.
        Emulator.waitForState(PlayScreen.class, "state", 9);
        assertEquals(1, session().counters[0]);
        assertTrue(newRecord());
        // The saved record is read straight from the store: record 1 of penguins_RMS must load.
        // Its first short must read 10000 and its second level 0's best of 1 move.
        RecordStoreManager saved = new RecordStoreManager();
        for (int i = 0; i < 4; i++) {
            saved.putShort((short) 0);
        }
        assertTrue(saved.load("penguins_RMS", 1));
        assertEquals(10000, saved.getShort(0));
        assertEquals(1, saved.getShort(1));
    }

    @Test
    public void b_replayWithMoreMovesKeepsTheRecord() {
        // On the level-end menu the first entry, replay, is selected, so FIRE restarts the level.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(PlayScreen.class, "state", 4);
        // top, middle, top: three moves
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Three moves are more than the kept 1, so the record stays 1 and the banner stays hidden.
        Emulator.waitForState(PlayScreen.class, "state", 9);
        assertEquals(1, session().counters[0]);
        assertFalse(newRecord());
    }

    @Test
    public void c_nextLevelsEndOnTheAllClear() {
        // DOWN then FIRE picks the second entry, next level.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        clearInOne();
        Emulator.waitForState(PlayScreen.class, "state", 9);
        assertEquals(1, session().counters[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        clearInOne();
        // The last level ends in state 10, the all clear, rather than 9. FIRE there returns to a
        // GameScreen on the title (mode 1).
        Emulator.waitForState(PlayScreen.class, "state", 10);
        assertEquals(1, session().counters[2]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 1);
    }

    @Test
    public void d_bestRecordsAfterARestart() {
        // From the title, FIRE opens the menu (mode 2). Quitting (choice 3) destroys the MIDlet.
        Emulator.press(Emulator.FIRE);
        GameScreen menu = (GameScreen) Emulator.waitForState(GameScreen.class, "mode", 2);
        Emulator.select(menu, 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForExit();

        // The restarted game runs in the same JVM, and so with the same user.home and file record
        // store. Best records (choice 2, mode 4) must therefore show 1 move for each level, read
        // back from the store.
        menu = Emulator.toMenu();
        Emulator.select(menu, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 4);
        assertArrayEquals(new short[] {1, 1, 1}, ((GameState) Emulator.get(GameScreen.class, menu, "state")).counters);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 2);
    }
}
