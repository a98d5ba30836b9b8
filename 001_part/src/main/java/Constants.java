/**
 * Fixed values shared by the canvas and the scenes: key codes, touch areas, layout positions in
 * the 240 x 273 play area, texts, the stage maps and the penguin frame sequences.
 */
public final class Constants {

    /**
     * Left soft key code that MIDP hosts send (MicroEmulator: SOFT1, F1).
     */
    public static final int SOFT_KEY_LEFT = -6;

    /**
     * Right soft key code (MicroEmulator: SOFT2, F2).
     */
    public static final int SOFT_KEY_RIGHT = -7;

    /**
     * Confirms the title or the highlighted menu entry.
     */
    public static final int KEY_SELECT = SOFT_KEY_LEFT;

    /**
     * Leaves the title or the menu, and pauses a stage.
     */
    public static final int KEY_BACK = SOFT_KEY_RIGHT;

    /**
     * The clear key (MicroEmulator: Backspace): turns every penguin of the stage back.
     */
    public static final int KEY_CLEAR = -8;

    /**
     * Input reaches the scene once every KEY_POLL_INTERVAL + 1 loop ticks, about every 280 ms; a
     * key still held at the next poll acts again.
     */
    public static final int KEY_POLL_INTERVAL = 7;

    /**
     * {left, top, right, bottom} on the 240 x 320 screen, in the bars around the play area: left
     * soft key, right soft key, then the areas that send -8 and -9.
     */
    public static final int[][] TOUCH_AREAS = {
            {0, 297, 79, 319},
            {160, 297, 239, 319},
            {0, 0, 79, 22},
            {160, 0, 239, 22}
    };

    /**
     * Main menu entries by their choice value (title_menu.png row); index 3 is the selected row:
     * 0 level select, 2 best records, 3 quit, 4 help, 5 volume, 6 about, 7 more games.
     */
    public static final short[] MENU_ORDER = {6, 7, 3, 0, 2, 4, 5};

    public static final int[] SWEAT_POS = {200, 40};

    /**
     * Top row of the main menu; PlayScreen also puts its menu frame here.
     */
    public static final int[] MENU_POS = {50, 60};

    public static final int[] LEVEL_POS = {97, 90};

    public static final int[] RECORD_POS = {50, 90};

    /**
     * {width, height} of the help, about and error text box.
     */
    public static final int[] MESSAGE_POS = {200, 220};

    public static final String HELP_TEXT = "How to play: penguins stand on the ice. The direction keys "
            + "move the cursor to the next penguin along its row or column. Fire flips the penguin "
            + "under the cursor together with its four neighbours above, below, left and right; a "
            + "flipped penguin turns around, and flipping it again turns it back. The stage is "
            + "clear when every penguin has turned. The clear key turns them all back, and the "
            + "right soft key pauses. A level has ten stages; its fewest moves are kept as its "
            + "best record, and a level opens once the one before it has a record.";

    /**
     * Lines 1, 2, 3 and 5 are followed by MIDlet-Name, MIDlet-Vendor, MIDlet-Version and Corp-URL.
     */
    public static final String[] ABOUT_LINES = {
            "About",
            "Name: ",
            "Vendor: ",
            "Version: ",
            "",
            "Web: ",
            "",
            "Thank you for playing."
    };

    /**
     * Per level: {background image under /images/, music under /sounds/}.
     */
    public static final String[][] STAGE_FILES = {
            {"bg1.png", "m_stage1.mid"},
            {"bg2.png", "m_stage2.mid"},
            {"bg3.png", "m_stage3.mid"}
    };

    /**
     * Ten stages per level, [row][column]: 0 no penguin, 1 a penguin to turn. Each can be
     * cleared.
     */
    public static final byte[][][] STAGES = {
            { {0,0,0,0,0}, {0,0,1,0,0}, {0,1,1,1,0}, {0,0,1,0,0}, {0,0,0,0,0} },
            { {0,0,0,0,0}, {0,0,0,0,1}, {0,0,0,0,1}, {0,0,0,1,0}, {1,0,1,1,1} },
            { {0,1,0,0,0}, {0,0,1,0,0}, {0,0,1,0,1}, {0,1,1,1,1}, {1,1,1,0,1} },
            { {1,1,1,1,0}, {1,1,0,0,1}, {1,0,0,0,1}, {0,0,0,1,0}, {0,0,0,1,1} },
            { {1,0,1,1,1}, {1,1,0,1,0}, {0,1,1,0,0}, {0,0,1,0,1}, {0,0,0,0,0} },
            { {0,1,1,1,1}, {1,0,0,0,1}, {0,1,0,0,1}, {1,0,1,1,0}, {1,0,1,1,1} },
            { {1,1,0,0,1}, {1,1,0,0,1}, {1,1,0,1,0}, {0,1,1,1,0}, {0,1,1,0,1} },
            { {0,0,0,1,0}, {1,1,1,1,0}, {1,1,1,1,0}, {1,1,1,0,1}, {1,1,1,0,1} },
            { {1,1,1,1,1}, {0,1,0,1,0}, {1,1,1,0,0}, {1,1,1,0,1}, {1,1,1,0,1} },
            { {1,0,1,0,1}, {0,0,1,0,1}, {1,0,1,1,1}, {1,1,1,1,1}, {1,1,1,1,1} },

            { {1,1,0,1,1}, {0,0,0,0,0}, {1,0,0,0,1}, {1,1,1,1,1}, {1,0,1,1,1} },
            { {0,0,0,1,1}, {1,1,1,1,0}, {0,0,1,1,1}, {0,1,1,0,0}, {0,0,1,0,0} },
            { {0,0,0,1,0}, {1,1,1,0,0}, {0,1,1,1,1}, {1,0,1,0,1}, {0,1,1,1,1} },
            { {1,0,0,0,1}, {0,0,0,1,1}, {1,1,1,0,1}, {0,0,1,0,1}, {0,1,1,1,0} },
            { {0,1,1,1,1}, {1,1,1,1,0}, {1,0,1,1,1}, {0,0,0,1,1}, {1,0,1,1,1} },
            { {1,0,1,1,0}, {1,1,1,0,1}, {0,1,1,1,1}, {1,1,1,0,1}, {1,1,1,0,1} },
            { {1,1,1,1,1}, {1,0,1,1,1}, {0,1,1,1,0}, {1,0,1,0,0}, {1,0,0,1,1} },
            { {0,1,1,1,1}, {1,1,1,1,0}, {1,1,0,1,1}, {1,1,1,1,0}, {1,0,1,0,0} },
            { {1,1,1,1,1}, {1,1,1,1,0}, {1,1,1,1,1}, {1,1,1,1,1}, {1,0,1,1,0} },
            { {1,0,0,0,0}, {0,1,1,1,1}, {1,1,1,1,1}, {1,1,1,1,1}, {1,1,1,1,1} },

            { {0,1,1,0,1}, {1,1,0,1,0}, {1,1,0,1,1}, {0,0,1,1,1}, {1,1,0,1,0} },
            { {1,0,1,1,1}, {0,1,1,0,0}, {0,0,1,0,1}, {1,0,1,0,1}, {1,1,0,1,1} },
            { {0,0,0,1,1}, {1,0,1,0,1}, {0,1,1,1,1}, {1,1,1,1,1}, {1,1,1,1,1} },
            { {1,1,1,1,1}, {1,1,1,1,0}, {1,1,1,1,1}, {1,1,1,1,0}, {0,1,0,0,1} },
            { {1,1,1,1,0}, {1,1,1,0,1}, {1,1,1,1,1}, {1,1,1,1,1}, {1,1,1,1,1} },
            { {1,1,1,1,1}, {1,1,1,1,1}, {1,1,1,0,1}, {1,1,1,1,1}, {1,0,1,1,1} },
            { {1,1,1,1,0}, {0,1,1,1,1}, {1,1,1,1,0}, {1,1,1,1,1}, {1,1,1,1,1} },
            { {1,1,1,1,1}, {1,1,1,1,1}, {1,0,1,1,1}, {1,1,1,1,0}, {0,1,1,1,1} },
            { {1,1,1,1,1}, {0,1,1,1,1}, {1,1,1,1,1}, {0,1,1,1,1}, {1,1,1,1,1} },
            { {1,1,1,1,1}, {1,1,1,1,0}, {1,1,0,1,1}, {1,1,1,1,1}, {1,1,1,1,1} }
    };

    /**
     * Stages in each level.
     */
    public static final int[] LEVEL_COUNT = {10, 10, 10};

    /**
     * Where every penguin starts its walk in, left of the play area.
     */
    public static final int[] CELL_SPRITE_POS = {-40, 120};

    /**
     * The cell at row 0, column 0.
     */
    public static final int[] CELL_ORIGIN = {70, 50};

    /**
     * The cursor against its penguin: round its feet.
     */
    public static final int[] TARGET_OFFSET = {-2, 24};

    /**
     * How far cleared penguins walk off, out to the right.
     */
    public static final int[] PATH_OFFSET = {300, 0};

    public static final int[] STAGE_TITLE_POS = {4, 4};

    public static final int[] LEVEL_LABEL_POS = {56, 4};

    public static final int[] STAGE_LABEL_POS = {130, 4};

    public static final int[] MOVES_LABEL_POS = {130, 22};

    public static final int[] ALL_CLEAR_POS = {30, 110};

    /*
     * Penguin sheet frames: 0 to 2 walk, 3 standing, 4 half turned, 5 turned, 6 and 7 turned
     * poses, 8 standing with eyes shut.
     */
    public static final byte[] FRAMES_IDLE = {0, 1, 2, 1};

    public static final byte[] FRAMES_SETTLE = {3, 4, 3};

    public static final byte[] FRAMES_PAIR = {3, 4, 5};

    public static final byte[] FRAMES_FLIP = {5, 6};

    public static final byte[] FRAMES_FALL = {3, 8};

    public static final byte[] FRAMES_SPARKLE = {6, 5, 6, 5};

    public static final byte[] FRAMES_SPIN = {7, 5, 7, 5};

    public static final byte[] FRAMES_BLINK = {8, 3};

    public static final byte[] FRAMES_FADE = {6, 7, 6, 5};

    /**
     * Frames of cursor2.png.
     */
    public static final byte[] CURSOR_FRAMES = {0, 0, 1, 1, 2, 2, 1, 1};

    /**
     * menu_w.png items of the pause menu: resume, volume, main menu.
     */
    public static final byte[] MENU_FRAMES_PAUSE = {0, 1, 2};

    /**
     * menu_w.png items of the level end menu: replay, next level, main menu.
     */
    public static final byte[] MENU_FRAMES_END = {3, 4, 5};

    private Constants() {
    }
}
