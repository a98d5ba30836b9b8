import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that bootstraps the scene-driven game runtime on the J2ME display.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    /**
     * Root canvas that owns the game loop and scene transitions.
     */
    private MainCanvas canvas;

    /**
     * Global MIDlet instance used to trigger application exit from nested components.
     */
    public static GameMIDlet instance;

    /**
     * Display used to present the game canvas.
     */
    public Display display;

    public GameMIDlet() {
        // Set in the constructor so code such as MainCanvas can reach the MIDlet through instance,
        // including before startApp has run.
        instance = this;
    }

    /**
     * Creates the display canvas and starts the background game loop thread.
     */
    @Override
    public void startApp() {
        // startApp may be called again after a pause; the null check keeps a second canvas and
        // game loop thread from being created.
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new MainCanvas(display);
            new Thread(canvas).start();
        }
    }

    /**
     * No pause handling.
     */
    @Override
    public void pauseApp() {
    }

    /**
     * No cleanup is done here.
     * 
     * @param unconditional destroy request flag from the MIDP runtime
     */
    @Override
    public void destroyApp(final boolean unconditional) {
    }

    /**
     * Exits the MIDlet when an EXIT command is issued.
     *
     * @param c command object delivered by the platform
     * @param d originating displayable
     */
    @Override
    public void commandAction(final Command c, final Displayable d) {
        // Only EXIT commands end the MIDlet; every other command type is ignored.
        if (c.getCommandType() == Command.EXIT) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /**
     * Destroys the MIDlet and notifies the platform that it is done.
     */
    public void exit() {
        try {
            // instance is cleared afterwards, so a second call fails on the null reference and
            // only prints the stack trace.
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
