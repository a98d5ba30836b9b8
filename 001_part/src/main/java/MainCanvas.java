import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Root MIDP canvas that owns the main loop and dispatches input to the active scene.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    /**
     * Display used to activate this canvas.
     */
    private Display display;

    /**
     * Current scene displayed by the canvas.
     */
    private static GameScene currentScene = null;

    /**
     * Shared mutable game state passed into all scenes.
     */
    private GameState state = null;

    /**
     * Set when the main loop should stop.
     */
    private boolean exiting;

    /**
     * Sleep between main-loop iterations.
     */
    private long sleepMillis;

    /**
     * Counter that throttles scene input polling.
     */
    private int inputTicks;

    /**
     * Counter that triggers periodic garbage collection.
     */
    private short gcCounter;

    /**
     * Flag indicating that a scene requested an immediate screen flush.
     */
    private static boolean repaintRequested;

    /**
     * Pending logical scene identifier that the next loop iteration should instantiate.
     */
    public byte nextSceneId = 0;

    /**
     * Pending key code waiting to be consumed by the current scene.
     */
    private int pendingKey;

    /**
     * Creates the main game canvas, initializes shared state, and prepares the loop.
     *
     * @param d display instance used to activate the canvas
     */
    public MainCanvas(final Display d) {
        // true suppresses key events for game action keys; their state is read through
        // getKeyStates instead.
        super(true);

        this.display = d;
        this.display.setCurrent(this);
        this.setFullScreenMode(true);

        gcCounter = 0;
        // The first loop iteration builds the SplashScene.
        nextSceneId = 1;

        this.state = new GameState();
        this.state.reset();

        this.getGraphics();
        // The loop runs at most about 30 times per second, because the time spent on scene work
        // adds to this sleep.
        this.sleepMillis = 33L;
        this.inputTicks = 0;
        this.exiting = false;

        this.applyScreenSize();
    }

    /**
     * Updates cached screen size and centering offsets using the platform canvas dimensions.
     */
    private void applyScreenSize() {
        state.screenWidth = (short) this.getWidth();
        state.screenHeight = (short) this.getHeight();
        // These offsets center the 240 x 273 layout and are negative on smaller screens; for
        // example, a width of 200 gives -20. A width of 176 or less, or a height from 220 to 273,
        // leaves the offset unchanged.
        if (state.screenWidth > 176) {
            state.offsetX = (short) ((state.screenWidth - 240) / 2);
        }
        if (state.screenHeight > 195 && state.screenHeight < 220) {
            state.offsetY = (short) ((state.screenHeight - 273) / 2);
        } else if (state.screenHeight > 273) {
            state.offsetY = (short) ((state.screenHeight - 273) / 2);
        }
    }

    /**
     * Stops the main loop and returns control to the MIDlet.
     */
    private void exitGame() {
        this.exiting = true;
        GameMIDlet.instance.exit();
    }

    /**
     * Queues a key press to be consumed by the active scene.
     *
     * @param code platform-specific key code reported by MIDP
     */
    @Override
    public final synchronized void keyPressed(final int code) {
        // Only the last key pressed between polls is kept; earlier presses are overwritten.
        this.pendingKey = code;
    }

    /**
     * Pointer presses are ignored.
     *
     * @param x x-axis position of the pointer
     * @param y y-axis position of the pointer
     */
    @Override
    public final void pointerPressed(final int x, final int y) {
    }

    /**
     * Converts a pointer release inside a touch area into a queued key code.
     *
     * @param x x-axis position of the pointer
     * @param y y-axis position of the pointer
     */
    @Override
    public final synchronized void pointerReleased(final int x, final int y) {
        // Bounds are inclusive left, top, right, bottom. Areas are tested in order, so where areas
        // overlap the last match wins.
        if (x >= Constants.TOUCH_AREAS[0][0] && x <= Constants.TOUCH_AREAS[0][2]
                && y >= Constants.TOUCH_AREAS[0][1] && y <= Constants.TOUCH_AREAS[0][3]) {
            pendingKey = Constants.SOFT_KEY_LEFT;
        }
        if (x >= Constants.TOUCH_AREAS[1][0] && x <= Constants.TOUCH_AREAS[1][2]
                && y >= Constants.TOUCH_AREAS[1][1] && y <= Constants.TOUCH_AREAS[1][3]) {
            pendingKey = Constants.SOFT_KEY_RIGHT;
        }
        if (x >= Constants.TOUCH_AREAS[2][0] && x <= Constants.TOUCH_AREAS[2][2]
                && y >= Constants.TOUCH_AREAS[2][1] && y <= Constants.TOUCH_AREAS[2][3]) {
            pendingKey = Constants.KEY_CLEAR;
        }
        if (x >= Constants.TOUCH_AREAS[3][0] && x <= Constants.TOUCH_AREAS[3][2]
                && y >= Constants.TOUCH_AREAS[3][1] && y <= Constants.TOUCH_AREAS[3][3]) {
            pendingKey = -9;
        }
    }

    /**
     * Pointer drags are ignored.
     *
     * @param x x-axis position of the pointer
     * @param y y-axis position of the pointer
     */
    @Override
    public final void pointerDragged(final int x, final int y) {
    }

    /**
     * Main scene lifecycle loop for the game.
     */
    public final void run() {

        Graphics g = this.getGraphics();

        while (!this.exiting) {
            if (currentScene == null) {
                // A scene is built only when none is active. An unknown ID leaves currentScene
                // null and the loop idles; 50 stops the loop.
                switch (this.nextSceneId) {
                    case 1:
                        currentScene = new SplashScene(g, this.state);
                        break;
                    case 2:
                        currentScene = new GameScreen(g, this.state);
                        // GameScreen receives command 2 before its first input, update or paint.
                        currentScene.onCommand(2);
                        break;
                    case 5:
                        currentScene = new PlayScreen(g, this.state);
                        break;
                    case 50:
                        exitGame();
                        break;
                    default:
                        break;
                }
            } else {
                // Input reaches the scene only once every KEY_POLL_INTERVAL + 1 iterations, and a
                // queued key waits until then. A GC runs every 101 polls.
                if (++inputTicks > Constants.KEY_POLL_INTERVAL) {
                    int key;
                    // Taken and cleared together, so that a key queued meanwhile is not lost.
                    synchronized (this) {
                        key = pendingKey;
                        pendingKey = 0;
                    }
                    currentScene.handleKey(getKeyStates(), key);
                    inputTicks = 0;
                    if (gcCounter++ >= 100) {
                        System.gc();
                        gcCounter = 0;
                    }
                }

                currentScene.update();
                currentScene.paint(g);
                // The screen is flushed only when a scene asked for it during this iteration;
                // otherwise the painting stays in the off-screen buffer.
                if (repaintRequested) {
                    this.flushGraphics();
                    repaintRequested = false;
                }
                if (currentScene.isFinished()) {
                    if (currentScene.getNextScene() != 999) {
                        this.nextSceneId = currentScene.getNextScene();
                    }
                    // Clearing currentScene makes the next iteration build the scene for
                    // nextSceneId.
                    currentScene = null;

                    System.gc();
                }

            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the canvas for flushing on the next loop iteration.
     */
    public static void requestRepaint() {

        repaintRequested = true;
    }

    /**
     * Forwards a command code to the active scene.
     *
     * @param command command code
     * @return always {@code false}
     */
    public static boolean sendCommand(final int command) {

        // Commands sent while no scene is active, such as between scenes, are dropped.
        if (currentScene != null) {
            currentScene.onCommand(command);
        }

        return false;


    }
}
