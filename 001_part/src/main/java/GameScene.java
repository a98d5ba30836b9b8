import javax.microedition.lcdui.Graphics;

/**
 * Base state for a runnable game scene driven by the MainCanvas loop.
 */
public abstract class GameScene {

    /**
     * Scene flag, initially false.
     */
    public boolean done = false;

    /**
     * Handles input polled by the canvas.
     *
     * @param keyStates key states reported by the canvas
     * @param keyCode last pressed key code, or 0
     * @return scene-specific result
     */
    public abstract boolean handleKey(int keyStates, int keyCode);

    /**
     * Updates animation and state for the current scene tick.
     *
     * @return scene-specific result
     */
    public abstract boolean update();

    /**
     * Renders the scene onto the supplied graphics surface.
     *
     * @param g active graphics context
     * @return scene-specific paint result
     */
    public abstract boolean paint(Graphics g);

    /**
     * Returns whether this scene has completed and can be disposed.
     *
     * @return true if the scene is finished, false otherwise
     */
    public abstract boolean isFinished();

    /**
     * Indicates which scene should become active after this scene finishes.
     *
     * @return identifier of the next scene
     */
    public abstract byte getNextScene();

    /**
     * Handles a command code sent to the scene.
     *
     * @param command command code
     */
    public abstract void onCommand(int command);
}
