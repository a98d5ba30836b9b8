/*
 * Runs one play session of a puzzle on a 5x5 board of penguins, from the stage intro through the
 * play and stage-clear sequences to the level-end and all-clear screens. The state byte advances
 * in a fixed path: the first paint moves 1 to 2, drawIntro hands 2 to 3, settleCells moves 3 to 4,
 * and advanceTurn moves 4 to 7 once the puzzle reports a clear board. From there fadeCells moves
 * to 8, and checkLevelEnd loops back to 2 for the next stage or goes to 9 or 10. Quitting through
 * state 11 stops the music and sets done, after which isFinished and getNextScene let the caller
 * switch scenes. The board array holds each cell's value and the cells array holds one Animation
 * per cell at index row * 5 + col. Key handlers, the tick logic and the painters all read and
 * write these two arrays together with the cursor fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game screen driven by the state byte. update, paint and handleKey each dispatch on it, and
 * applyState does the one-time setup for a newly entered state. While the InjectScreen menu is
 * active it takes all keys, painting and updates.
 */
public final class PlayScreen extends GameScene
{
    /**
     * Graphics given at construction; applyState sets its clip for states 2, 8, 9 and 11, while
     * drawing uses the g passed to paint.
     */
    private Graphics    graphics        = null;
    /**
     * Supplies the level, stage, screen offsets and volume, and the score and per-level best move
     * counters that checkLevelEnd saves.
     */
    private GameState   session;

    /**
     * When non-null, the game, pause, level-end and all-clear key handlers forward keys to it and
     * skip their own handling.
     */
    private GameScene   overlay         = null;

    /**
     * Opened from the pause menu's second entry. When it closes with screenType 2 and choice 1,
     * handleKey leaves for scene 2 through state 11.
     */
    private             InjectScreen    menu;
    /**
     * Rewrites the saved record, holding the score and every level counter, whenever a level's
     * best move count improves.
     */
    private             RecordStoreManager       recordStore;

    /**
     * Holds only the background layer; its 240x273 view window matches the clip size that
     * applyState restores.
     */
    private             LayerManager    layers;
    private             Sprite          background;
    private             Sprite          stageImage;
    /**
     * Ten equal-width frames, one per digit, used for the stage number in the intro.
     */
    private             Sprite          largeDigits;
    private             Sprite          finishBanner;
    private             Sprite          newRecordBanner;
    private             Sprite          stageTitle;
    /**
     * Three frames stacked vertically, one per level, chosen by levelIndex.
     */
    private             Sprite          levelLabel;
    private             Sprite          stageLabel;
    private             Sprite          movesLabel;
    /**
     * Ten digit frames used for the stage number and move count in the HUD.
     */
    private             Sprite          smallDigits;
    private             Sprite          injectFrame;
    /**
     * Twelve rows. drawLevelMenu shows entry frame k normally and frame k + 6 when it is selected.
     */
    private             Sprite          menuItem;
    /**
     * Built from the menu sheet here. Entering state 10 replaces it with the three-frame all_clear
     * sheet.
     */
    private             Sprite          allClearBanner;
    /**
     * Four penguin sheets of nine frames each. A cell's sheet value picks the sheet.
     */
    private             Sprite[]        penguinFrames   = new Sprite[4];
    /**
     * Three frames; moveCursorSprite cycles them through CURSOR_FRAMES while the cursor is at
     * rest.
     */
    private             Sprite          cursorSprite;

    public              SoundPlayer     music;
    public              RandomHelper    random;

    private             PuzzleGrid      puzzle;

    /**
     * Board column and row of the cursor. On stage load they are set to the first occupied cell,
     * and rotateCursor moves them afterwards.
     */
    private             byte            cursorCol       = 0;
    private             byte            cursorRow       = 0;
    /**
     * Index into CURSOR_FRAMES for the resting cursor animation.
     */
    private             byte            animFrame       = 0;
    /**
     * Pixel position where the cursor is drawn. moveCursorSprite moves it toward targetPos, which
     * computeCursorPos sets from the board coordinates.
     */
    private             short[]         cursorPos       = new short[] { 0, 0 };
    private             short[]         targetPos       = new short[] { 0, 0 };
    /**
     * Selected entry, 0 to 2, in both the pause menu and the level-end menu.
     */
    private             byte            menuIndex       = 0;

    /**
     * Grows by 3 on each drawIntro call from 0. It reveals the title up to 30, pauses at 33, wipes
     * it away from 36 to 63, and at 66 goes past introEnd to start state 3.
     */
    private             short           introTimer      = 0;
    private             short           introEnd        = 0;
    private             byte            levelIndex      = 0;
    /**
     * 1-based stage within the level; loadStage turns it into a STAGES index together with
     * levelIndex.
     */
    private             short           stageNumber     = 0;
    /**
     * Counts fire presses during play and is capped at 999. It is compared with session.counters
     * at the end of a level.
     */
    private             short           moveCount       = 0;

    /**
     * One Animation per board cell, indexed row * board.length + col, the same order cellAt uses.
     */
    private             Animation[]     cells;

    /**
     * Scratch copy of one board row or column that rotateCursor rotates in place.
     */
    private             short[]         rotateBuffer    = new short[] { 0, 0, 0, 0, 0 };

    /**
     * Indexed [row][col]. 0 means empty; flipAt changes occupied cells between 1 and 2,
     * turnAllBack resets them to 1, and isStageClear judges the whole array.
     */
    private             byte[][]        board       = new byte[5][5];

    /**
     * Scratch flag shared by settleCells, advanceTurn and checkLevelEnd; each sets it true before
     * scanning the cells.
     */
    private             boolean         allDone         = false;

    // 1 init, 2 stage intro, 3 penguins arriving, 4 playing, 6 pause menu,
    // 7/8 stage cleared, 9 level end menu, 10 all clear, 11 leaving
    private             byte            state           = 0;
    /**
     * Scene id returned by getNextScene; every exit path in this class sets it to 2.
     */
    private             byte            nextScreen      = 0;

    public PlayScreen( Graphics graphics, GameState session )
    {
        this.graphics   = graphics;
        this.session    = session;

        this.random = new RandomHelper();
        this.recordStore = new RecordStoreManager();
        this.puzzle = new PuzzleGrid();
        this.menu = new InjectScreen( graphics, session );

        // Must exist before loadImages appends the background to it.
        this.layers = new LayerManager();
        layers.setViewWindow( 0, 0, 240, 273 );

        this.state = 1;

        // State 1 has no setup, so this applyState call does nothing; the first paint then moves
        // to state 2.
        loadImages();
        applyState();
    }

    /**
     * Builds each sprite by dividing its sheet's width or height by its frame count, for example
     * width / 10 for the digit sheets. Then it places the HUD sprites relative to the session
     * offsets and starts the stage music looping at the session volume.
     */
    private void loadImages()
    {
        try
        {
            Image image;

            // Column 1 of the level's STAGE_FILES row names the music file, and column 0 below
            // names the background image.
            music = new SoundPlayer( "/sounds/" + Constants.STAGE_FILES[session.level][1], "audio/midi" );

            background = new Sprite( Image.createImage( "/images/" + Constants.STAGE_FILES[session.level][0] ) );

            image = Image.createImage( "/images/stage.png" );
            stageImage = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/number_large.png" );
            largeDigits = new Sprite( image, image.getWidth() / 10, image.getHeight() );

            image = Image.createImage( "/images/level_w.png" );
            stageTitle = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/level.png" );
            levelLabel = new Sprite( image, image.getWidth(), image.getHeight() / 3 );

            image = Image.createImage( "/images/stage_w.png" );
            stageLabel = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/moves_w.png" );
            movesLabel = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/number_small.png" );
            smallDigits = new Sprite( image, image.getWidth() / 10, image.getHeight() );

            System.gc();

            image = Image.createImage( "/images/penguin_1.png" );
            penguinFrames[0] = new Sprite( image, image.getWidth() / 9,  image.getHeight() );

            image = Image.createImage( "/images/penguin_2.png" );
            penguinFrames[1] = new Sprite( image, image.getWidth() / 9, image.getHeight() );

            image = Image.createImage( "/images/penguin_3.png" );
            penguinFrames[2] = new Sprite( image, image.getWidth() / 9, image.getHeight() );

            image = Image.createImage( "/images/penguin_4.png" );
            penguinFrames[3] = new Sprite( image, image.getWidth() / 9, image.getHeight() );

            image = Image.createImage( "/images/cursor2.png" );
            cursorSprite = new Sprite( image, image.getWidth() / 3, image.getHeight() );

            image = Image.createImage( "/images/injectFrame.png" );
            injectFrame = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/menu_w.png" );
            menuItem = new Sprite( image, image.getWidth(), image.getHeight() / 12 );

            image = Image.createImage( "/images/menu_w.png" );
            allClearBanner = new Sprite( image, image.getWidth(), image.getHeight() / 12 );

            image = Image.createImage( "/images/finish.png" );
            finishBanner = new Sprite( image, image.getWidth(), image.getHeight() );

            image = Image.createImage( "/images/newrecord.png" );
            newRecordBanner = new Sprite( image, image.getWidth(), image.getHeight() );

            System.gc();
        }
        catch( IOException e )
            { System.err.println( "Failed loading images!" ); }
        catch( Exception e )
            { e.printStackTrace(); }

        // The background is the only layer, so every layers.paint call draws just it.
        layers.append( background );
        background.setPosition( 0, 0 );

        // 25 cells, one per square of the 5x5 board.
        cells = new Animation[ 25 ];
        for( int i = 0; i < cells.length; i++ )
            cells[i] = new Animation();

        // The level and stage are copied from the session once. From here on this screen advances
        // its own copies.
        levelIndex = session.level;
        levelLabel.setFrame( levelIndex );

        stageTitle.setPosition( session.offsetX + Constants.STAGE_TITLE_POS[0], session.offsetY + Constants.STAGE_TITLE_POS[1] );
        levelLabel.setPosition( session.offsetX + Constants.LEVEL_LABEL_POS[0], session.offsetY + Constants.LEVEL_LABEL_POS[1] );

        stageNumber = session.stage;
        stageLabel.setPosition( session.offsetX + Constants.STAGE_LABEL_POS[0],  session.offsetY + Constants.STAGE_LABEL_POS[1] );

        movesLabel.setPosition( session.offsetX + Constants.MOVES_LABEL_POS[0], session.offsetY + Constants.MOVES_LABEL_POS[1] );

        moveCount = 0;

        music.setLooping( true );
        // onCommand re-applies this volume on commands 10 and 11.
        music.setVolume( session.volume );
        music.play( 1 );
    }

    /**
     * Runs the one-time setup for the state just assigned, so callers set state first and then
     * call this. States 1, 4 and 7 need no setup.
     */
    private void applyState()
    {
        switch( state )
        {
            case 1:
                break;

            case 2:
                // drawIntro adds 3 per frame and ends the intro once the timer passes introEnd.
                introTimer  = 0;
                introEnd    = 63;

                // Stages are numbered 1..10 within a level, matching the levelIndex * 10 +
                // stageNumber - 1 index in loadStage.
                if( stageNumber > 10 )
                    stageNumber = 1;

                // Anchor for drawIntro's six strips, spaced 30 pixels apart, and for the large
                // stage digits 110 pixels to the right.
                stageImage.setPosition( session.offsetX + 60, session.offsetY + 110 );
                levelLabel.setFrame( levelIndex );

                graphics.setClip(session.offsetX, session.offsetY, 240, 273);
                break;

            case 3:
                // Loads the layout first, because the cursor search below reads the freshly filled
                // board.
                loadStage();
                // put the cursor on the first occupied cell
                for( int i = 0; i < board.length; i++ )
                {
                    for( int j = 0; j < board[0].length; j++ )
                    {
                        if( board[i][j] != 0 )
                        {
                            cursorCol = (byte)j;
                            cursorRow = (byte)i;

                            // computeCursorPos fills targetPos. Copying it into cursorPos places
                            // the cursor on the cell at once, without the easing moveCursorSprite
                            // would apply.
                            computeCursorPos( j, i );
                            cursorPos[0] = targetPos[0];
                            cursorPos[1] = targetPos[1];
                            cursorSprite.setPosition(cursorPos[0], cursorPos[1]);

                            // Setting both counters to their limits ends both loops after the
                            // first occupied cell.
                            i = board.length;
                            j = board[0].length;
                        }
                    }
                }
                break;

            case 4:
                break;

            case 6:
                menuIndex = 0;
                break;

            case 7:
                break;

            case 8:
                // Clip for the stage-clear walk-out is 12 pixels shorter than the usual 273.
                graphics.setClip(session.offsetX, session.offsetY, 240, 261);
                break;

            case 9:
                menuIndex = 0;
                graphics.setClip(session.offsetX, session.offsetY, 240, 273);

                // Both banners are centred in the 240-pixel width, 18 and 37 pixels above the menu
                // frame.
                finishBanner.setPosition(session.offsetX + ( 240 - finishBanner.getWidth() ) / 2, session.offsetY + (Constants.MENU_POS[1] - 18) );
                newRecordBanner.setPosition(session.offsetX + ( 240 - newRecordBanner.getWidth() ) / 2, session.offsetY + (Constants.MENU_POS[1] - 37) );
                break;

            case 10:
                try
                {
                    // Replaces the menu-sheet sprite with a three-frame sheet.
                    Image image = Image.createImage("/images/all_clear.png");
                    allClearBanner = new Sprite(image, image.getWidth() / 3, image.getHeight());
                }
                catch (IOException e)
                        { System.err.println("Failed loading images!"); }
                catch (Exception e)
                        { e.printStackTrace(); }

                // Each frame appears twice in the sequence. Since drawAllClear calls nextFrame
                // once per paint, each image shows for two paints.
                allClearBanner.setFrameSequence(new int[]{0, 0, 1, 1, 2, 2});
                allClearBanner.setPosition(session.offsetX + Constants.ALL_CLEAR_POS[0], session.offsetY + Constants.ALL_CLEAR_POS[1]);

                break;

            case 11:
                // Only resets the clip. The next update runs finishMusic, which marks the scene
                // done.
                graphics.setClip(session.offsetX, session.offsetY, 240, 273);
                break;
        }

    }

    /**
     * Copies the current stage layout into board and resets every cell's Animation. Empty cells
     * stop playing, and occupied cells walk from the shared start point CELL_SPRITE_POS to their
     * grid spot. The grid spot skews with row and column: row 1, column 2 lands at CELL_ORIGIN
     * plus (-16 + 66, 34 + 20), which is (+50, +54). Each path gets a random value from
     * nextInRange(4, 8), and setPath runs for empty cells too, though drawCells skips them.
     */
    private void loadStage()
    {
        for( int i = 0; i < board.length; i++ )
        {
            for( int j = 0; j < board[0].length; j++ )
            {
                // Each level holds 10 stages in STAGES, and stageNumber starts at 1. For example,
                // levelIndex 1 and stageNumber 3 read STAGES[12].
                board[i][j] = Constants.STAGES[ levelIndex * 10 + stageNumber - 1 ][i][j];

                // The index i * board.length + j is the same cell that cellAt(j, i) returns.
                if( board[i][j] == 0 )
                    cells[ i * board.length + j ].playing = false;
                else if( board[i][j] == 1 )
                    cells[ i * board.length + j ].playing = true;
                else if( board[i][j] == 2 )
                {
                    // A 2 in stage data prints a message, but the cell still starts playing like a
                    // 1.
                    cells[ i * board.length + j ].playing = true;
                    System.out.println("StageArray Error !?");
                }

                cellAt(j, i).setPath(
                        session.offsetX + Constants.CELL_SPRITE_POS[0],
                        session.offsetY + Constants.CELL_SPRITE_POS[1],
                        session.offsetX + Constants.CELL_ORIGIN[0] - i * 16 + j * 33,
                        session.offsetY + Constants.CELL_ORIGIN[1] + i * 34 + j * 10,
                        (byte)random.nextInRange( 4, 8 ) );
                // sheet picks which of the four penguinFrames sheets drawCells uses, so it must
                // stay within 0..3.
                cells[ i *  board.length + j ].sheet = (byte)random.nextInRange( 0, 3 );
                // Idle frames at phase 1 mark a walking cell; settleCells steps it with advance
                // until finished.
                cells[ i *  board.length + j ].setFrames( Constants.FRAMES_IDLE, false );
                cells[ i *  board.length + j ].setPhase( (byte)1 );
            }
        }
    }

    /**
     * While the overlay menu is active it receives the key. If that key closes it with screenType
     * 2 and choice 1, the scene heads for scene 2 via state 11. Otherwise the key is dispatched by
     * state, and states 2, 3, 7, 8 and 11 ignore keys. The method always returns false.
     */
    public final boolean handleKey( int keyMask, int keyCode )
    {
        if( menu.active )
        {
            menu.handleKey( keyMask, keyCode );

            if( !menu.active )
            {
                if( menu.screenType == 2 )
                {
                    if( menu.choice == 1 )
                    {
                        state       = 11;
                        nextScreen  = 2;
                        applyState();
                    }
                }
            }

            return false;
        }

        switch( state )
        {
            case 4:
                handleGameKey( keyMask, keyCode );
                break;

            case 6:
                handleMenuKey( keyMask, keyCode );
                break;

            case 9:
                handleLevelKey( keyMask, keyCode );
                break;

            case 10:
                handleEndKey( keyMask, keyCode );
                break;
        }

        return false;
    }

    /**
     * Handles one action per call. The first matching bit wins in the order up, down, left, right,
     * fire, and only then are the clear and back key codes checked. Up and down search the
     * cursor's column for the next occupied row; left and right search its row for the next
     * occupied column.
     */
    private void handleGameKey( int keyMask, int keyCode )
    {
        if( overlay != null )
        {
            overlay.handleKey( keyMask, keyCode );
            return;
        }
        else
        {
            if( (keyMask & GameCanvas.UP_PRESSED) != 0 )
            {
                cursorRow = rotateCursor( board, true, false, cursorCol, cursorRow );
                computeCursorPos( cursorCol, cursorRow );
            }
            else if( (keyMask & GameCanvas.DOWN_PRESSED) != 0 )
            {
                cursorRow = rotateCursor( board, true, true, cursorCol, cursorRow );
                computeCursorPos( cursorCol, cursorRow );
            }
            else if( (keyMask & GameCanvas.LEFT_PRESSED) != 0 )
            {
                cursorCol = rotateCursor( board, false, false, cursorCol, cursorRow );
                computeCursorPos( cursorCol, cursorRow );
            }
            else if( (keyMask & GameCanvas.RIGHT_PRESSED) != 0 )
            {
                cursorCol = rotateCursor( board, false, true, cursorCol, cursorRow );
                computeCursorPos( cursorCol, cursorRow );
            }
            else if( (keyMask & GameCanvas.FIRE_PRESSED) != 0 )
            {
                // flipAt updates board and fills touchedCells with (col, row) pairs, and -1 marks
                // an unused entry. Each touched cell's new value picks its animation: 1 plays the
                // one-shot settle at phase 5, and 2 plays the pair set at phase 3. updateCells
                // later turns both into their looping sets.
                puzzle.flipAt( board, cursorCol, cursorRow );

                for( int i = 0; i < puzzle.touchedCells.length; i++ )
                {
                    if( puzzle.touchedCells[i][0] == -1 || puzzle.touchedCells[i][1] == -1 )
                        continue;

                    // board is indexed [row][col], so entry [1] of a touched pair is the row.
                    switch( board[ puzzle.touchedCells[i][1] ][ puzzle.touchedCells[i][0] ] )
                    {
                        case 1:
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setFrames( Constants.FRAMES_SETTLE, false );
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setPhase( (byte)5 );
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setFrameDelay( 0 );
                            break;

                        case 2:
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setFrames( Constants.FRAMES_PAIR, false );
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setPhase( (byte)3 );
                            cellAt(puzzle.touchedCells[i][0], puzzle.touchedCells[i][1]).setFrameDelay( 0 );
                            break;
                    }
                }

                // Every fire press counts as a move. The cap at 999 keeps the count to three
                // digits.
                moveCount++;
                if( moveCount >= 999 )
                    moveCount = 999;
            }

            else if( keyCode == Constants.KEY_CLEAR )
                turnAllBack();

            else if( keyCode == Constants.KEY_BACK )
            {
                // Opens the pause menu; applyState resets menuIndex to 0.
                state = 6;
                applyState();
            }
        }
    }

    /**
     * Sets every occupied cell back to 1, then plays the settle animation on playing cells. Cells
     * already at phase 5 or 6 are skipped, so a cell already falling or resting is not restarted.
     */
    private void turnAllBack()
    {
        for( int i = 0; i < board.length; i++ )
        {
            for( int j = 0; j < board[0].length; j++ )
            {
                if( board[i][j] != 0 )
                    board[i][j] = 1;
            }
        }

        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing && cells[i].phase != 6 && cells[i].phase != 5 )
            {
                cells[i].setFrames( Constants.FRAMES_SETTLE, false );
                cells[i].setPhase( (byte)5 );
                cells[i].setFrameDelay( 1 );
            }
        }
    }

    /**
     * Pause menu. Entry 0 resumes, entry 1 opens the overlay menu, and entry 2 quits to scene 2.
     * Up and down wrap through 0 to 2: up from 0 gives -1, which becomes 2.
     */
    private void handleMenuKey( int keyMask, int keyCode )
    {
        if( overlay != null )
        {
            overlay.handleKey( keyMask, keyCode );
            return;
        }
        else
        {
            if( (keyMask & GameCanvas.UP_PRESSED) != 0 )
            {
                menuIndex--;

                if( menuIndex < 0 )
                {
                    menuIndex = 2;
                    return;
                }
            }
            else if( (keyMask & GameCanvas.DOWN_PRESSED) != 0 )
            {
                menuIndex++;

                if( menuIndex > 2 )
                {
                    menuIndex = 0;
                    return;
                }
            }

            else if( (keyMask & GameCanvas.FIRE_PRESSED) != 0 )
            {
                if( menuIndex == 0 )
                {
                    // Resuming skips applyState, which has no setup for state 4 anyway.
                    state = 4;
                    return;
                }
                else if( menuIndex == 1 )
                {
                    // Opens the overlay menu. Until it closes, update and paint only serve the
                    // menu.
                    menu.show( (short)3, (short)4, -1, -1,
                                session.offsetX, session.offsetY,
                                background.getWidth(), background.getHeight() );
                    return;
                }
                else if( menuIndex == 2 )
                {
                    // Quitting goes through state 11 so that the next update stops the music.
                    nextScreen = 2;
                    state = 11;
                    applyState();
                }
            }
        }
    }

    /**
     * Level-end menu. Entry 0 replays the current level from stage 1, entry 1 moves to the next
     * level from stage 1, and entry 2 quits. Both restart paths reset moveCount and re-enter state
     * 2, so the intro plays and loadStage reads STAGES[levelIndex * 10]. checkLevelEnd shows the
     * all-clear screen instead of this menu when levelIndex is 2.
     */
    private void handleLevelKey( int keyMask, int keyCode )
    {
        if( overlay != null )
        {
            overlay.handleKey( keyMask, keyCode );
            return;
        }
        else
        {
            if( (keyMask & GameCanvas.UP_PRESSED) != 0 )
            {
                menuIndex--;

                if( menuIndex < 0 )
                {
                    menuIndex = 2;
                    return;
                }
            }
            else if( (keyMask & GameCanvas.DOWN_PRESSED) != 0 )
            {
                menuIndex++;

                if( menuIndex > 2 )
                {
                    menuIndex = 0;
                    return;
                }
            }

            else if( (keyMask & GameCanvas.FIRE_PRESSED) != 0 )
            {
                if( menuIndex == 0 )
                {
                    stageNumber = 1;
                    moveCount   = 0;
                    state       = 2;
                    applyState();
                }
                else if( menuIndex == 1 )
                {
                    levelIndex++;
                    stageNumber = 1;
                    moveCount   = 0;
                    state       = 2;
                    applyState();
                }
                else if( menuIndex == 2 )
                {
                    nextScreen = 2;
                    state = 11;
                    applyState();
                }
            }
        }
    }

    /**
     * All-clear screen. Fire leaves for scene 2 through state 11; up is consumed with no effect,
     * and other keys fall through unhandled.
     */
    private void handleEndKey( int keyMask, int keyCode )
    {
        if( overlay != null )
        {
            overlay.handleKey( keyMask, keyCode );
            return;
        }
        else
        {
            if( (keyMask & GameCanvas.UP_PRESSED) != 0 )
            {
                return;
            }

            else if( (keyMask & GameCanvas.FIRE_PRESSED) != 0 )
            {
                nextScreen = 2;
                state = 11;
                applyState();
            }
        }
    }

    /**
     * Per-tick logic for the animated states, paused while the overlay menu is active. States 2,
     * 6, 9 and 10 advance only through painting or keys. The method always returns false.
     */
    public final boolean update()
    {
        if( menu.active )
            return false;

        switch( state )
        {
            case 3:
                settleCells();
                break;

            case 4:
                advanceTurn();
                break;

            case 7:
                fadeCells();
                break;

            case 8:
                checkLevelEnd();
                break;

            case 11:
                finishMusic();
                break;
        }

        return false;
    }

    /**
     * State 3 tick: steps each arriving cell along its path and switches it to looping settle
     * frames once it finishes. If no cell is playing, allDone stays true and play starts on the
     * first tick.
     */
    private void settleCells()
    {
        allDone = true;

        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing )
            {
                if( cells[i].finished )
                    cells[i].setFrames( Constants.FRAMES_SETTLE, true );
                else
                {
                    cells[i].advance( random );
                    allDone = false;
                }
            }
        }

        // Everyone has arrived, so all cells switch to a one-shot settle at phase 5. updateCells
        // later turns this into the looping phase 6 set.
        if( allDone )
        {
            for( int i = 0; i < cells.length; i++ )
            {
                if( cells[i].playing )
                {
                    cells[i].setPhase( (byte)5 );
                    cells[i].setFrames( Constants.FRAMES_SETTLE, false );
                    cells[i].setFrameDelay( 3 );
                }
            }

            allDone = false;
            // Set directly, since applyState has no setup for state 4.
            state = 4;
        }
    }

    private void advanceTurn()
    {
        // Animates first, so the phase check below sees this tick's phase changes.
        updateCells();

        // A cleared board alone is not enough. Every playing cell must also have reached phase 4,
        // so the last flip animation finishes before the stage-clear sequence starts.
        if( puzzle.isStageClear( board ) )
        {
            allDone = true;

            for( int i = 0; i < cells.length; i++ )
            {
                if( cells[i].playing )
                    if( cells[i].phase != 4 )
                        allDone = false;
            }

            if( allDone )
                state = 7;
        }

        // Eases or animates the cursor on every play tick, including the tick that clears the
        // stage.
        moveCursorSprite();
    }

    /**
     * The phase value tags each cell. When a one-shot sequence finishes, phase 3 becomes the
     * looping flip set with phase 4, and phase 5 becomes the looping fall set with phase 6.
     * Only cells at 4 or 6 get the random idle extras.
     */
    private void updateCells()
    {
        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing )
            {
                // A one-shot or looping sequence still running advances one step per tick.
                if( !cells[i].finished )
                    cells[i].animateFrames( random );
                else
                {
                    if( cells[i].phase == 3 )
                    {
                        cells[i].setFrames( Constants.FRAMES_FLIP, true );
                        cells[i].setPhase( (byte)4 );
                    }
                    else if( cells[i].phase == 5 )
                    {
                        cells[i].setFrames( Constants.FRAMES_FALL, true );
                        cells[i].setPhase( (byte)6 );
                    }

                    // occasional idle animations
                    if( cells[i].phase == 4 )
                    {
                        // Two separate draws: the sparkle fires only when the draw is exactly 10,
                        // and the spin only when a second draw is below 5. The blink below needs a
                        // draw below 2.
                        if( random.nextInRange( 0, 1000 ) == 10 )
                        {
                            cells[i].setFrames( Constants.FRAMES_SPARKLE, false );
                            cells[i].setFrameDelay( 3 );
                        }
                        else if( random.nextInRange(0, 1000 ) < 5 )
                        {
                            cells[i].setFrames( Constants.FRAMES_SPIN, false );
                            cells[i].setFrameDelay( 3 );
                        }
                    }
                    else if( cells[i].phase == 6 )
                    {
                        if( random.nextInRange(0, 1000 ) < 2 )
                        {
                            cells[i].setFrames( Constants.FRAMES_BLINK, false );
                            cells[i].setFrameDelay(3);
                        }
                    }
                }

            }
        }

    }

    /**
     * Runs for a single tick of state 7. It starts the one-shot fade at phase 2 on every playing
     * cell, then moves straight to state 8 with its clip setup.
     */
    private void fadeCells()
    {
        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing )
            {
                cells[i].setPhase( (byte)2 );
                cells[i].setFrames( Constants.FRAMES_FADE, false );
                cells[i].setFrameDelay(3);
            }
        }

        state = 8;
        applyState();
    }

    /**
     * Phase 2 cells play the fade, then get a path offset by PATH_OFFSET and drop to phase 1.
     * Phase 1 cells walk until finished. The stage ends only when no cell is left at phase 2 and
     * every walking cell has arrived.
     */
    private void checkLevelEnd()
    {
        allDone = true;

        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing )
            {
                if( cells[i].phase == 2 )
                {
                    if( !cells[i].finished )
                        cells[i].animateFrames(random);
                    else
                    {
                        // The exit path runs from the cell's current position by PATH_OFFSET, with
                        // path value 6.
                        cells[i].setPath(
                                cells[i].posX, cells[i].posY,
                                cells[i].posX + Constants.PATH_OFFSET[0],
                                cells[i].posY + Constants.PATH_OFFSET[1],
                                (byte)6 );
                        cells[i].setFrames(Constants.FRAMES_IDLE, false);
                        cells[i].setPhase((byte) 1);
                    }

                    // A cell leaving phase 2 still keeps allDone false on this tick, so the stage
                    // cannot end before its exit walk has taken at least one step.
                    allDone = false;
                }
                else if( cells[i].phase == 1 )
                {
                    if( !cells[i].finished )
                    {
                        cells[i].advance( random );
                        allDone = false;
                    }
                }
            }
        }

        if( allDone )
        {
            allDone = false;
            // Finishing stage N makes stageNumber N + 1. The level ends once that exceeds
            // LEVEL_COUNT[levelIndex]; otherwise state 2 runs the intro and loads the next stage.
            stageNumber++;

            if( stageNumber > Constants.LEVEL_COUNT[levelIndex]  )
            {
                // A counter of 0 means the level has no best yet. The first result, or any lower
                // move count, becomes the new best. Either way the whole record is rewritten as
                // the score followed by every counter, as shorts, into penguins_RMS.
                if( session.counters[levelIndex] == 0 )
                {
                    session.counters[levelIndex]  = moveCount;

                    recordStore.clear();
                    recordStore.putShort( session.score );
                    for( int i = 0; i < session.counters.length; i++ )
                        recordStore.putShort( session.counters[i] );
                    recordStore.save("penguins_RMS", 1);

                    newRecordBanner.setVisible(true);
                }
                else if( moveCount < session.counters[levelIndex] )
                {
                    session.counters[levelIndex]  = moveCount;

                    recordStore.clear();
                    recordStore.putShort( session.score );
                    for( int i = 0; i < session.counters.length; i++ )
                        recordStore.putShort( session.counters[i] );
                    recordStore.save("penguins_RMS", 1);

                    newRecordBanner.setVisible(true);
                }
                else
                    newRecordBanner.setVisible(false);

                // Level index 2 goes to the all-clear screen instead of the level-end menu, and
                // the new-record banner is hidden there.
                if( levelIndex == 2 )
                {
                    newRecordBanner.setVisible(false);
                    state = 10;
                    applyState();
                    return;
                }

                state = 9;
                applyState();
            }
            else
            {
                state = 2;
                applyState();
            }
        }
    }

    /**
     * After this, isFinished returns true and getNextScene returns nextScreen.
     */
    private void finishMusic()
    {
        done = true;
        music.stop();
    }

    public final boolean isFinished()
    {
        return done;
    }

    public final byte getNextScene()
    {
        return nextScreen;
    }

    /**
     * Commands 10 and 11 re-apply the session volume to the music; other commands are ignored.
     */
    public final void onCommand( int command )
    {
        switch( command )
        {
            case 10:
            case 11:
                music.setVolume( session.volume );
                break;
        }
    }

    /**
     * Uses the same skewed grid formula as loadStage's cell targets, plus TARGET_OFFSET. For
     * example, column 2, row 1 gives x = offsetX + CELL_ORIGIN[0] - 16 + 66 + TARGET_OFFSET[0].
     */
    private void computeCursorPos( int col, int row )
    {
        targetPos[0] = (short)( session.offsetX + Constants.CELL_ORIGIN[0] - row * 16 + col * 33 + Constants.TARGET_OFFSET[0] );
        targetPos[1] = (short)( session.offsetY + Constants.CELL_ORIGIN[1] + row * 34 + col * 10 + Constants.TARGET_OFFSET[1] );
    }


    // finds the next occupied cell in the cursor's row or column, wrapping around
    private byte rotateCursor( byte[][] map, boolean vertical, boolean direction, int col, int row )
    {
        // Copies the cursor's column (vertical true) or row into rotateBuffer, then rotates it one
        // step per pass. After pass i, slot row or col holds the cell i+1 steps away. Direction
        // true moves toward higher indices, and the result wraps: from row 3 with a hit on pass
        // i=1, 3+2=5 wraps to 0. rotateBuffer must stay as long as one side of the board (5).
        if( map == null )
        {
            // A null board is reported and returns -1.
            System.out.println("curRotate Error !!");
            return -1;
        }

        if( vertical )
        {
            for( int i = 0; i < map.length; i++ )
                rotateBuffer[i] = map[i][col];
        }
        else
        {
            for( int i = 0; i < map[0].length; i++ )
                rotateBuffer[i] = map[row][i];
        }

        if( direction )
        {
            for( int i = 0; i < rotateBuffer.length; i++ )
            {
                rotateBuffer = RandomHelper.swapFromHead( rotateBuffer );

                if( vertical )
                {
                    if( rotateBuffer[row] != 0 )
                    {
                        if( row + ( i + 1 ) < rotateBuffer.length )
                            return (byte)( row + ( i + 1 ) );
                        else
                            return (byte)( row + ( i + 1 ) - rotateBuffer.length );
                    }
                }
                else
                {
                    if( rotateBuffer[col] != 0 )
                    {
                        if( col + ( i + 1 ) < rotateBuffer.length )
                            return (byte)( col + ( i + 1 ) );
                        else
                            return (byte)( col + ( i + 1 ) - rotateBuffer.length );
                    }
                }
            }
        }
        else
        {
            for( int i = 0; i < rotateBuffer.length; i++ )
            {
                rotateBuffer = RandomHelper.swapWithLast(rotateBuffer);

                if( vertical )
                {
                    if( rotateBuffer[row] != 0 )
                    {
                        if( row - ( i + 1 ) >= 0 )
                            return (byte)( row - ( i + 1 ) );
                        else
                            return (byte)( row - ( i + 1 ) + rotateBuffer.length );
                    }
                }

                else
                {
                    if( rotateBuffer[col] != 0 )
                    {
                        if( col - ( i + 1 ) >= 0 )
                            return (byte)( col - ( i + 1 ) );
                        else
                            return (byte)( col - ( i + 1 ) + rotateBuffer.length );
                    }
                }
            }
        }

        // Reached only if none of the five rotations lands on an occupied cell. The cursor's own
        // cell comes back on the fifth pass (i = 4, e.g. row + 5 - 5 = row), so when the cursor is
        // on an occupied cell it stays put rather than reaching here.
        System.out.println("curRotate Error !!");
        return -1;
    }

    /**
     * Takes column first, then row, and matches the row * 5 + col layout loadStage fills.
     */
    private Animation cellAt( int col, int row )
    {
        return cells[ row * board.length + col ];
    }

    /**
     * The stage number's rightmost digit sits 70 pixels right of the stage label; the move count
     * below uses 85 pixels.
     */
    private void drawHud( Graphics g )
    {
        stageTitle.paint(g);
        levelLabel.paint(g);
        stageLabel.paint(g);
        drawNumber(g, smallDigits, stageNumber, stageLabel.getX() + 70, stageLabel.getY() );
    }

    private void drawMoveCount( Graphics g )
    {
        movesLabel.paint(g);
        drawNumber(g, smallDigits, moveCount, movesLabel.getX() + 85, movesLabel.getY() );
    }

    /**
     * Draws the menu frame at MENU_POS and stacks the entries one menuItem height apart, 18 pixels
     * in and 6 pixels down. The selected entry uses frame + 6. Only states 6 and 9 draw entries,
     * each from its own frame list.
     */
    private void drawLevelMenu( Graphics g )
    {
        injectFrame.setPosition( session.offsetX + Constants.MENU_POS[0], session.offsetY + Constants.MENU_POS[1] );
        injectFrame.paint(g);

        if( state == 6 )
        {
            for( int i = 0; i < Constants.MENU_FRAMES_PAUSE.length; i++ )
            {
                menuItem.setPosition(
                        injectFrame.getX() + 18,
                        injectFrame.getY() + 6 + menuItem.getHeight() * i );

                if( i == menuIndex )
                    menuItem.setFrame( Constants.MENU_FRAMES_PAUSE[i] + 6 );
                else
                    menuItem.setFrame( Constants.MENU_FRAMES_PAUSE[i] );
                menuItem.paint(g);
            }
        }
        else if( state == 9 )
        {
            for( int i = 0; i < Constants.MENU_FRAMES_END.length; i++ )
            {
                menuItem.setPosition(
                        injectFrame.getX() + 18,
                        injectFrame.getY() + 6 + menuItem.getHeight() * i);

                if( i == menuIndex )
                    menuItem.setFrame( Constants.MENU_FRAMES_END[i] + 6 );
                else
                    menuItem.setFrame( Constants.MENU_FRAMES_END[i] );
                menuItem.paint(g);
            }
        }
    }

    // draws the digits right to left, starting at the given position
    private static void drawNumber( Graphics g, Sprite s, int val, int col, int row )
    {
        // Negative values are drawn by their magnitude.
        if(   val < 0 )
            val *= -1;

        if( val == 0 )
        {
            s.setPosition( col, row );
            s.setFrame( val );
            s.paint(g);
        }
        else
        {
            // For example, 123 draws 3 at col, 2 at col - (w + 1) and 1 at col - 2(w + 1), where w
            // is the digit width.
            do
            {
                s.setPosition(col, row);
                s.setFrame(val % 10);
                s.paint(g);
                col -= s.getWidth() + 1;
            }
            while(( val /= 10 ) > 0 );
        }
    }

    /**
     * Draws only playing cells, in index order, so cells in later rows paint over those in earlier
     * rows.
     */
    private void drawCells(Graphics g)
    {
        for( int i = 0; i < cells.length; i++ )
        {
            if( cells[i].playing )
            {
                // sheet selects one of the four penguin sheets. frames[frameIndex] selects a
                // frame within that sheet.
                penguinFrames[cells[i].sheet].setPosition( cells[i].posX, cells[i].posY );
                penguinFrames[cells[i].sheet].setFrame( cells[i].frames[ cells[i].frameIndex ] );

                penguinFrames[cells[i].sheet].paint(g);
            }
        }
    }

    /**
     * At rest on the target, the cursor cycles CURSOR_FRAMES, with wrapIncrement bounding
     * animFrame to the last index. Otherwise each axis steps toward targetPos by
     * RandomHelper.halfDelta and the sprite is moved.
     */
    private void moveCursorSprite()
    {
        if( cursorPos[0] == targetPos[0] && cursorPos[1] == targetPos[1]  )
        {
            animFrame = (byte)RandomHelper.wrapIncrement( animFrame, Constants.CURSOR_FRAMES.length - 1 );

            cursorSprite.setFrame( Constants.CURSOR_FRAMES[ animFrame ] );
        }
        else
        {
            cursorPos[0] += RandomHelper.halfDelta( cursorPos[0], targetPos[0] );
            cursorPos[1] += RandomHelper.halfDelta( cursorPos[1], targetPos[1] );

            cursorSprite.setPosition( cursorPos[0], cursorPos[1] );
        }
    }


    /**
     * Draws according to state. State 1 draws nothing and only moves to state 2 with its setup,
     * and state 11 draws nothing. The method always returns false.
     */
    public final boolean paint( Graphics g )
    {
        if( menu.active )
        {
            menu.paint(g);
            return false;
        }

        switch( state )
        {
            case 1:
                state = 2;
                applyState();
                break;

            case 2:
                drawIntro(g);
                break;

            case 3:
                drawDropping(g);
                break;

            case 4:
                drawPlaying(g);
                break;

            case 6:
                drawPauseMenu(g);
                break;

            case 7:
                drawTurning(g);
                break;

            case 8:
                drawTurning(g);
                break;

            case 9:
                drawFinish(g);
                break;

            case 10:
                drawAllClear(g);
                break;
        }

        return false;
    }

    private void drawIntro( Graphics g )
    {
        // Repainting the background first each frame erases the previous frame's strips.
        layers.paint( g, session.offsetX, session.offsetY );

        if( introTimer <= 30 )
        {
            // Six clip windows spaced 30 pixels apart, each introTimer pixels wide, reveal the
            // title and digits in growing strips. The 1x1 clip after each strip stops any further
            // drawing outside them.
            for( int i = 0; i < 6; i++ )
            {
                g.setClip(
                        stageImage.getX() + i * 30,
                        stageImage.getY(),
                        introTimer,
                        stageImage.getHeight() );
                stageImage.paint(g);
                drawNumber(
                        g,
                        largeDigits,
                        stageNumber,
                        stageImage.getX() + 110,
                        stageImage.getY() );

                g.setClip(0, 0, 1, 1);
            }
        }

        else if( introTimer == 33 )
        {
            try
            {
                // When the timer hits 33, the thread is held for a second with the full title
                // shown.
                Thread.sleep( 1000 );
            }catch( InterruptedException e )
                    { e.printStackTrace(); }
        }

        else if( introTimer > 33 && introTimer <= introEnd )
        {
            // From 36 to 63 the background is repainted through strips of width introTimer - 33,
            // wiping the title away.
            for( int i = 0; i < 6; i++ )
            {
                g.setClip(
                        stageImage.getX() + i * 30,
                        stageImage.getY(),
                        introTimer - 33,
                        stageImage.getHeight() );

                layers.paint(g, session.offsetX, session.offsetY);
            }
        }
        else if( introTimer > introEnd )
        {
            state = 3;
            // Restores the full clip before state 3's setup loads the stage.
            g.setClip(session.offsetX, session.offsetY, 240, 273);
            applyState();
        }

        // Requesting another repaint on every frame keeps the intro advancing, since introTimer
        // only moves here.
        MainCanvas.requestRepaint();
        introTimer += 3;
    }

    /**
     * During arrival, only the background and cells are drawn, with no cursor or HUD.
     */
    private void drawDropping( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        drawCells(g);

        MainCanvas.requestRepaint();
    }

    private void drawPlaying( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        // The cursor is painted before the cells, so penguins draw over it.
        cursorSprite.paint(g);

        drawCells(g);
        drawHud(g);
        drawMoveCount(g);

        MainCanvas.requestRepaint();
    }

    /**
     * The cells and HUD are not drawn behind the pause menu.
     */
    private void drawPauseMenu( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        drawLevelMenu(g);

        MainCanvas.requestRepaint();
    }

    /**
     * Shared by states 7 and 8: the play view without the cursor.
     */
    private void drawTurning( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        drawCells(g);
        drawHud(g);
        drawMoveCount(g);

        MainCanvas.requestRepaint();
    }

    private void drawFinish( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        drawLevelMenu(g);

        finishBanner.paint(g);

        // checkLevelEnd sets this visibility when it decides whether the level's best count
        // improved.
        if( newRecordBanner.isVisible() )
            newRecordBanner.paint(g);

        MainCanvas.requestRepaint();
    }

    private void drawAllClear( Graphics g )
    {
        layers.paint(g, session.offsetX, session.offsetY);

        allClearBanner.paint(g);
        // Advancing once per paint steps through the doubled frame sequence set on entering state
        // 10.
        allClearBanner.nextFrame();

        MainCanvas.requestRepaint();
    }
}
