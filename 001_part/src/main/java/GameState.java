public final class GameState {

    /**
     * 音量, 0 to 100.
     */
    public short volume = 40;

    /**
     * 显示屏幕宽度.
     */
    public short screenWidth = 0;

    /**
     * 显示屏幕高度.
     */
    public short screenHeight = 0;

    /**
     * 其实点偏移X.
     */
    public short offsetX = 0;

    /**
     * 其实点偏移Y.
     */
    public short offsetY = 0;

    /**
     * 当前关卡编号.
     */
    public byte level = 0;

    /**
     * Stage that the level starts at, 1-based.
     */
    public short stage = 1;

    /**
     * 得分.
     */
    public short score = 0;

    /**
     * Progress counters.
     */
    public short[] counters = {0, 0, 0};

    /**
     * 重置.
     */
    public final void reset() {

        // reset sets the score to 10000, not the field default of 0. Screen size and offsets keep
        // their current values.
        this.score = 10000;

        this.volume = 40;

        this.level = 0;

        this.stage = 1;

        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;

    }
}
