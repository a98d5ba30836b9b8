import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host as the README's start does, sends it the
 * host's key codes and reads the scenes' state. Each test class runs in a JVM of its own.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static {
        // MicroEmulator keeps its file record stores under user.home: a new one for each JVM.
        try {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("penguins-home").toString());
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Emulator() {
    }

    /** Starts the MIDlet with the suite's descriptor and MicroEmulator's file record store. */
    static void launch() {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", System.getProperty("midlet.jad")});
        waitFor("the first scene", () -> scene() != null);
    }

    /** The scene that MainCanvas runs, or null between scenes. */
    static Object scene() {
        return get(MainCanvas.class, null, "currentScene");
    }

    /** A key pressed and let go on the device, then time for the game to poll it. */
    static void press(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        pause(400);
    }

    static void click(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        pause(400);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    /** Waits for a scene of the given class whose field name holds the given number. */
    static Object waitForState(Class<?> type, String name, int value) {
        waitFor(type.getName() + "." + name + " = " + value, () -> {
            Object s = scene();
            return type.isInstance(s) && ((Number) get(type, s, name)).intValue() == value;
        });
        return scene();
    }

    /** Answers the sound question, leaves the title and waits for the main menu. */
    static GameScreen toMenu() {
        launch();
        press(FIRE);
        waitForState(GameScreen.class, "mode", 1);
        press(FIRE);
        return (GameScreen) waitForState(GameScreen.class, "mode", 2);
    }

    /** Waits until the game has destroyed its MIDlet and MainCanvas runs no scene. */
    static void waitForExit() {
        waitFor("the MIDlet to be destroyed", () -> GameMIDlet.instance == null);
        org.junit.Assert.assertNull(scene());
    }

    /** Scrolls the main menu down until the entry with the given choice value is selected. */
    static void select(GameScreen menu, int choice) {
        while (((short[]) get(GameScreen.class, menu, "menuOrder"))[3] != choice) {
            press(DOWN);
            pause(400);
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
