/*
 * Drives the main menu of one game run through scrolling, help, the volume slider and the about
 * box. Tests run in name order, a_ to d_, because each starts where the last one left the menu.
 * GameScreen's private menuOrder and messageBox are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's jobs, one after the other in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static GameScreen menu;

    @BeforeClass
    public static void start() {
        menu = Emulator.toMenu();
    }

    private static InjectScreen box() {
        return (InjectScreen) Emulator.get(GameScreen.class, menu, "messageBox");
    }

    /**
     * Index 3 of menuOrder is the highlighted row, so its value is the selected choice.
     */
    private static short selected() {
        return ((short[]) Emulator.get(GameScreen.class, menu, "menuOrder"))[3];
    }

    @Test
    public void a_menuScrollsBothWaysAndBackReturnsToTitle() {
        // MENU_ORDER starts {6, 7, 3, 0, 2, 4, 5}, so 0 is selected first. DOWN brings 2 up to
        // index 3. Two UP presses step back through 0 to 3.
        assertEquals(0, selected());
        Emulator.press(Emulator.DOWN);
        Emulator.pause(400);
        assertEquals(2, selected());
        Emulator.press(Emulator.UP);
        Emulator.pause(400);
        Emulator.press(Emulator.UP);
        Emulator.pause(400);
        assertEquals(3, selected());
        // Back leaves for the title in a GameScreen that is not the old menu object. The menu
        // field is therefore replaced with the scene that UP leads to in mode 2.
        Emulator.press(Constants.KEY_BACK);
        Emulator.waitForState(GameScreen.class, "mode", 1);
        assertTrue(Emulator.scene() != menu);
        Emulator.press(Emulator.UP);
        menu = (GameScreen) Emulator.waitForState(GameScreen.class, "mode", 2);
    }

    @Test
    public void b_helpScrollsAndCloses() {
        Emulator.select(menu, 4);
        Emulator.press(Emulator.FIRE);
        assertTrue(box().active);
        Emulator.press(Emulator.DOWN);
        // The help box scrolls one line for each DOWN or UP press.
        assertEquals(1, ((Number) Emulator.get(InjectScreen.class, box(), "scroll")).intValue());
        Emulator.press(Emulator.UP);
        assertEquals(0, ((Number) Emulator.get(InjectScreen.class, box(), "scroll")).intValue());
        // The left soft key closes the help box just as fire does.
        Emulator.press(Constants.SOFT_KEY_LEFT);
        assertFalse(box().active);
    }

    @Test
    public void c_volumeSliderSetsTheMusicVolume() {
        Emulator.select(menu, 5);
        Emulator.press(Emulator.FIRE);
        assertTrue(box().active);
        // Three steps to the right are expected to end on the 60 mark, which fire then hands to
        // the music player.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertFalse(box().active);
        SoundPlayer music = (SoundPlayer) Emulator.get(GameScreen.class, menu, "music");
        // MicroEmulator's VolumeControl keeps no level, so the player's own record of it is read.
        assertEquals(60, ((Number) Emulator.get(SoundPlayer.class, music, "volumeLevel")).intValue());
    }

    @Test
    public void d_aboutShowsTheSuiteProperties() {
        Emulator.select(menu, 6);
        Emulator.press(Emulator.FIRE);
        // The wrapped lines are joined, so a property value that breaks across lines still
        // matches. The values come from the descriptor that launch passes as midlet.jad.
        String text = String.join("", (String[]) Emulator.get(InjectScreen.class, box(), "lines"));
        assertTrue(text, text.contains("Name: Penguins"));
        assertTrue(text, text.contains("Vendor: Penguins developers"));
        assertTrue(text, text.contains("Version: 1.0.0"));
        assertTrue(text, text.contains("Web: http://localhost/games"));
        Emulator.press(Emulator.FIRE);
        assertFalse(box().active);
    }
}
