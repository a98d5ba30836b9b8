/*
 * Drives the start sequence through the emulator. On launch, the splash renderer asks about sound,
 * and LEFT then FIRE answers it, closing the question with volume 40. GameScreen's mode then
 * advances from 1 to 2 with DOWN and to 3 with FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundQuestionThenLogoThenTitleMenu() {
        Emulator.launch();
        SplashScene splash = (SplashScene) Emulator.scene();
        assertTrue(splash.renderer.active);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertFalse(splash.renderer.active);
        assertEquals(40, splash.renderer.gs.volume);
        Emulator.waitForState(GameScreen.class, "mode", 1);
        Emulator.press(Emulator.DOWN);
        Emulator.waitForState(GameScreen.class, "mode", 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 3);
    }
}
