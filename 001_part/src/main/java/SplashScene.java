import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Splash scene that plays the logo animation with fade effects.
 */
public final class SplashScene
        extends GameScene {

    /**
     * White fade overlay frame.
     */
    public Image whiteFade;

    /**
     * Black fade overlay frame.
     */
    public Image blackFade;

    /**
     * Modal renderer used for scene-local prompts.
     */
    public InjectScreen renderer;

    /**
     * Logo music playback helper.
     */
    public SoundPlayer logoSound;

    /**
     * Secondary overlay scene currently drawn above the splash content.
     */
    private GameScene overlayScene = null;

    /**
     * Shared mutable game state.
     */
    private GameState gameState = null;

    /**
     * LayerManager used to render the logo sprite.
     */
    private LayerManager layers;

    /**
     * Sprite displayed during the logo animation.
     */
    private Sprite logoSprite;

    /**
     * Timestamp used by time-elapsed helper when the wait starts.
     */
    private long timerStart = 0L;

    /**
     * Current timestamp used by the time-elapsed helper.
     */
    private long timerNow = 0L;

    /**
     * Completion flag for the splash scene.
     */
    private boolean finished = false;

    /**
     * Current animation frame number within the active fade phase.
     */
    private int phaseFrame;

    /**
     * Current splash-scene animation phase.
     */
    private byte phase = 0;

    /**
     * Phase that should replace the current one when the animation completes.
     */
    private byte nextPhase = 0;

    /**
     * Identifier of the next scene after splash completion.
     */
    private byte nextScene = 0;

    /**
     * Creates the splash scene, prepares rendering resources, and starts logo playback.
     *
     * @param g drawing surface used by the splash renderer
     * @param gs shared mutable game state
     */
    public SplashScene(
            final Graphics g,
            final GameState gs) {
        this.gameState = gs;

        this.renderer = new InjectScreen(g, this.gameState);
        this.layers = new LayerManager();
        // Scene coordinates use a 240 x 273 layout, and the logo is centered in that area.
        this.layers.setViewWindow(0, 0, 240, 273);
        this.phaseFrame = 0;

        this.loadAssets();
    }

    /**
     * Loads splash resources and configures the logo sprite.
     */
    private void loadAssets() {
        try {
            this.logoSound = new SoundPlayer("/sounds/logo.mid", "audio/midi");
            this.whiteFade = Image.createImage("/images/alpha_w.png");
            this.blackFade = Image.createImage("/images/alpha_b.png");

            Image tmpLogo = Image.createImage("/images/logo.png");
            // the logo strip holds 17 frames side by side
            this.logoSprite = new Sprite(tmpLogo, tmpLogo.getWidth() / 17, tmpLogo.getHeight());
        } catch (IOException ex) {
            System.err.println("Failed loading images! 1");
        }

        this.layers.append(this.logoSprite);
        this.logoSprite.setPosition(
                (240 - this.logoSprite.getWidth()) / 2,
                (273 - this.logoSprite.getHeight()) / 2);
        this.logoSprite.setFrame(0);
        this.logoSound.setLooping(false);
        // The volume follows gameState.volume, which is 40 after reset and within SoundPlayer's
        // 0..100 range.
        this.logoSound.setVolume(this.gameState.volume);
        // The renderer starts active. While it is, input and painting go to it and update returns
        // early, so the logo waits until it closes.
        this.renderer.show(
                (short) 2,
                (short) 1,
                -1,
                -1,
                0,
                0,
                this.gameState.screenWidth,
                this.gameState.screenHeight);
    }

    /**
     * Passes input to the renderer while it is active and starts the logo when it closes.
     *
     * @param keyStates key states reported by the canvas
     * @param keyCode last pressed key code
     * @return {@code false}
     */
    @Override
    public final boolean handleKey(final int keyStates, final int keyCode) {
        if (this.renderer.active) {
            this.renderer.handleKey(keyStates, keyCode);

            // Closing the renderer starts the white fade-in (phase 20), queues the logo animation
            // (phase 2) after it, and starts the music once.
            if (!this.renderer.active) {
                this.phase = 20;
                this.nextPhase = 2;
                this.logoSound.play(1);
            }
            return false;
        }
        return false;
    }

    /**
     * Advances the splash animation, pause timing, and phase transitions.
     *
     * @return {@code false}; completion is reported through `isFinished`
     */
    @Override
    public final boolean update() {
        if (this.renderer.active) {
            return false;
        }

        if (this.phase == 2) {
            // On the last strip frame the loop thread is blocked for 2 s, holding that frame on
            // screen. Then a white fade-out is queued that leads to phase 6, with scene 2 next.
            if (this.logoSprite.getFrame() == (this.logoSprite.getFrameSequenceLength() - 1)) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                }
                this.phaseFrame = 0;
                this.phase = 22;
                this.nextPhase = 6;
                this.nextScene = 2;
            } else if (this.timeElapsed(20L)) {
                this.logoSprite.nextFrame();
            }
        } else if (this.phase == 6) {
            // Phase 6 is reached only through the fade-out, which has already removed the logo
            // from the layers.
            this.finishScene();
        }
        return false;
    }

    /**
     * Paints the splash background, logo, and fade overlays for the current phase.
     *
     * @param g drawing surface requested by the scene loop
     * @return {@code false}; scene completion is tracked separately
     */
    @Override
    public final boolean paint(final Graphics g) {
        if (this.renderer.active) {
            this.renderer.paint(g);
            return false;
        }

        if (this.overlayScene != null) {
            this.overlayScene.paint(g);
        } else {
            short i = 0;
            g.setColor(250, 250, 250);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0, 108, 183);
            if (this.phase == 22) {
                // white fade out
                if (this.phaseFrame == 0) {
                    // The logo is drawn only on the first fade-out frame. Later frames show only
                    // the background and one overlay.
                    this.layers.paint(g, 0, 0);
                }
                g.drawImage(this.whiteFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                MainCanvas.requestRepaint();
                // The fade lasts 8 paints; when the index wraps to 0, the queued phase takes over.
                this.phaseFrame = wrapIndex(this.phaseFrame, 8);
                if (this.phaseFrame == 0) {
                    this.phase = this.nextPhase;
                    if (this.nextPhase == 6) {
                        // The logo is removed so that nothing but the background remains once the
                        // scene is ending.
                        this.layers.remove(this.logoSprite);
                    }
                }
            } else if (this.phase == 23) {
                // black fade out
                if (this.phaseFrame == 0) {
                    this.layers.paint(g, 0, 0);
                }
                g.drawImage(this.blackFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                MainCanvas.requestRepaint();
                this.phaseFrame = wrapIndex(this.phaseFrame, 5);
                if (this.phaseFrame == 0) {
                    this.phase = this.nextPhase;
                }
            } else if (this.phase == 20) {
                // white fade in
                this.layers.paint(g, 0, 0);
                // The overlay is drawn (5 - phaseFrame) times: 5 at frame 0, then one fewer each
                // paint down to none at frame 5.
                for (i = (short) (6 - this.phaseFrame); i > 1; i--) {
                    g.drawImage(this.whiteFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                this.phaseFrame = wrapIndex(this.phaseFrame, 6);
                MainCanvas.requestRepaint();
                if (this.phaseFrame == 0) {
                    this.phase = this.nextPhase;
                }
                // During the fade into the logo animation, the sprite also moves ahead one frame
                // per paint.
                if (this.nextPhase == 2) {
                    this.logoSprite.nextFrame();
                }
            } else if (this.phase == 21) {
                // black fade in
                this.layers.paint(g, 0, 0);
                for (i = (short) (6 - this.phaseFrame); i > 1; i--) {
                    g.drawImage(this.blackFade, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                this.phaseFrame = wrapIndex(this.phaseFrame, 6);
                MainCanvas.requestRepaint();
                if (this.phaseFrame == 0) {
                    this.phase = this.nextPhase;
                }
            } else if (this.phase == 2) {
                // logo animation
                this.layers.paint(g, 0, 0);
                MainCanvas.requestRepaint();
            }
        }
        return false;
    }

    /**
     * Marks the splash scene complete and stops any playing audio.
     */
    private void finishScene() {
        finished = true;
        this.logoSound.stop();
    }

    /**
     * Reports whether splash processing has completed.
     *
     * @return true when the splash sequence has ended
     */
    @Override
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Returns the next scene identifier chosen at the end of the splash scene.
     *
     * @return next scene identifier
     */
    public final byte getNextScene() {
        return nextScene;
    }

    /**
     * Reapplies the volume for codes 10 and 11.
     *
     * @param command command code
     */
    @Override
    public final void onCommand(final int command) {
        switch (command) {
            case 10:
            // Codes 10 and 11 both reapply the current gameState.volume to the logo music.
            case 11:
                logoSound.setVolume(this.gameState.volume);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the requested amount of time has elapsed since the stored start time.
     *
     * @param ms minimum elapsed wall-clock time in milliseconds
     * @return true when the timer has advanced past the threshold, otherwise false
     */
    private boolean timeElapsed(long ms) {
        // A zero start marks an idle timer. The first call only records the time and returns
        // false.
        if (timerStart == 0L) {
            timerStart = System.currentTimeMillis();
        } else {
            timerNow = System.currentTimeMillis();
            // The elapsed time must be strictly greater than ms. After firing, the timer returns
            // to idle, so the next call re-arms it.
            if (timerNow - timerStart > ms) {
                timerStart = 0L;
                timerNow = 0L;
                return true;
            }
        }
        return false;
    }

    /**
     * Advances an index and wraps it back to zero when it reaches the configured limit.
     *
     * @param i current index
     * @param size maximum exclusive index
     * @return next wrapped index value
     */
    private static short wrapIndex(int i, final int size) {
        // Returns 0..size-1; for example, size 8 yields 1 to 7 and then 0.
        if (++i >= size) {
            i = 0;
        }
        return (short) i;
    }
}
