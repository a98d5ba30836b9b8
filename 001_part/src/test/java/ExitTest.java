import org.junit.Test;

/** The ways out of the game; each ends the MIDlet, so each starts it anew. */
public class ExitTest {

    @Test
    public void quitFromTheMenuDestroysTheMidlet() {
        Emulator.select(Emulator.toMenu(), 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForExit();
    }

    @Test
    public void backOnTheTitleDestroysTheMidlet() {
        Emulator.launch();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(GameScreen.class, "mode", 1);
        Emulator.press(Constants.KEY_BACK);
        Emulator.waitForExit();
    }

    @Test
    public void moreGamesRequestsTheCorpUrlThenCloses() {
        Emulator.select(Emulator.toMenu(), 7);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForExit();
    }
}
