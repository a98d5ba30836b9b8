/**
 * Lightweight frame/path controller.
 */
public final class Animation {

    /**
     * Indicates whether the animation is currently playing.
     */
    public boolean playing = false;

    /**
     * Index of the sprite sheet that the caller draws this animation from.
     */
    public byte sheet = 0;

    /**
     * Current X position when moving along a path.
     */
    public short posX = 0;

    /**
     * Current Y position when moving along a path.
     */
    public short posY = 0;

    /**
     * Target X position.
     */
    public short targetX = 0;

    /**
     * Target Y position.
     */
    public short targetY = 0;


    /**
     * Indicates whether the animation has reached its end state.
     */
    public boolean finished = true;


    /**
     * Index of the current frame.
     */
    public byte frameIndex = 0;

    /**
     * Ticks accumulated for frame timing.
     */
    public byte frameTick = 0;

    /**
     * Delay between frame advances.
     */
    public byte frameDelay = 0;

    /**
     * Frame sequence used by the animation.
     */
    public byte[] frames;

    /**
     * Phase tag that the caller sets to tell where the animation stands.
     */
    public byte phase = 0;

    /**
     * Step value on the X axis when moving along a path.
     */
    public byte stepX = 0;

    /**
     * Step value on the Y axis when moving along a path.
     */
    public byte stepY = 0;


    /**
     * Creates a stopped animation instance.
     */
    public Animation() {
        // Starts idle: not playing, finished, with no frames and no steps.
        this.reset();
    }

    /**
     * Resets the animation to an idle state.
     */
    private void reset() {
        this.playing = false;
        this.sheet = 0;
        this.finished = true;

        this.posX = 0;
        this.posY = 0;

        this.frameIndex = 0;
        this.frameTick = 0;
        this.frameDelay = 0;
        this.frames = null;

        // phase, targetX and targetY are not cleared by reset.
        this.stepX = 0;
        this.stepY = 0;


    }

    /**
     * Sets the phase tag.
     *
     * @param i requested phase value
     */
    public final void setPhase(final byte i) {

        // Zero and negative phases are ignored, and the previous phase is kept.
        if (i > 0) {
            this.phase = i;
        }
    }

    /**
     * Assigns the frame list used by the animation.
     *
     * @param newFrames new frame array
     * @param startFinished whether the animation should start finished
     */
    public final void setFrames(final byte[] newFrames, final boolean startFinished) {
        // A null array is ignored, and the current frames and indexes stay as they are.
        if (newFrames != null) {
            this.frames = newFrames;
            this.frameIndex = 0;
            this.frameTick = 0;
            this.finished = startFinished;
        }
    }

    /**
     * Sets the ticks to wait between frame advances.
     *
     * @param i requested delay in tick count
     */
    public final void setFrameDelay(final int i) {


        // Values outside 0..127 do not fit a signed byte. They fall back to 0, which means one
        // frame advance per tick.
        if (i <= 127
                && i >= 0) {

            this.frameDelay = (byte) i;
            return;
        }

        this.frameDelay = 0;
    }

    /**
     * Sets a path between two points.
     *
     * @param fromX starting X position
     * @param fromY starting Y position
     * @param toX target X position
     * @param toY target Y position
     * @param pace movement speed divisor, also used as frame delay
     */
    public final void setPath(final int fromX, final int fromY, final int toX, final int toY, final byte pace) {

        this.posX = (short) fromX;
        this.posY = (short) fromY;
        this.targetX = (short) toX;
        this.targetY = (short) toY;

        // The step is the distance divided by 6 * pace, made positive and at least 1. For example,
        // 0 to 120 with pace 2 gives 120 / 12 = 10 per tick. pace must not be 0.
        this.stepX = (byte) ((toX - fromX) / (6 * pace));
        if (this.stepX == 0) {
            this.stepX = 1;
        } else if (this.stepX < 0) {
            // The sign is dropped here; clampStep supplies the direction from the target.
            this.stepX = (byte) (this.stepX * -1);
        }

        this.stepY = (byte) ((toY - fromY) / (6 * pace));
        if (this.stepY == 0) {
            this.stepY = 1;
        } else if (this.stepY < 0) {
            this.stepY = (byte) (this.stepY * -1);
        }

        this.setFrameDelay(pace);
    }

    /**
     * Advances the path animation by one tick.
     *
     * @param r helper instance (unused)
     */
    public final void advance(final RandomHelper r) {

        // The post-increment compares the old tick, so with frameDelay 2 the frame changes on
        // every third call.
        if (this.frameTick++ >= this.frameDelay) {

            if (this.posX == this.targetX && this.posY == this.targetY) {


                this.finished = true;

            } else {

                // frames must be set before this runs. The index wraps from the last frame back to
                // 0 while the animation is still moving.
                this.frameIndex = (byte) RandomHelper.wrapIncrement(this.frameIndex, (this.frames.length - 1));


                this.frameTick = 0;
            }
        }

        // Movement happens on every call, whatever the frame timing. clampStep stops it exactly on
        // the target without overshooting.
        posX += RandomHelper.clampStep(this.posX, this.targetX, stepX);
        posY += RandomHelper.clampStep(this.posY, this.targetY, stepY);


    }

    /**
     * Steps through the current frame list.
     *
     * @param r helper instance (unused)
     */
    public final void animateFrames(final RandomHelper r) {

        if (!this.finished) {

            if (this.frameTick++ >= this.frameDelay) {

                this.frameIndex = (byte) RandomHelper.wrapIncrement(this.frameIndex, (this.frames.length - 1));

                this.frameTick = 0;
                // Unlike advance, this stops on the last frame instead of looping. finished stays
                // true until setFrames is called again.
                if (this.frameIndex == (this.frames.length - 1)) {

                    this.finished = true;
                }
            }
        }
    }
}
