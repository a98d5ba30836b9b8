/*
 * Runs the title and main menu scene as a small state machine. The constructor starts a fade in
 * from black to the title. On the title, any direction, fire or select key fades to black and
 * rebuilds the layers as a scrolling menu, and the menu leads to level selection, the records
 * table, message boxes or leaving. Key handlers only change mode, nextMode, exitCode and the clip,
 * while paint runs the fades and copies nextMode into mode when a fade's counter wraps to 0.
 * update drives the menu scroll and finishes the scene in MODE_LEAVE, after which the caller reads
 * getNextScene.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Title screen and main menu scene; mode selects what update and paint do, and the fade modes 8
 * to 11 switch to nextMode once frameCounter wraps back to 0.
 */
public final class GameScreen extends GameScene 
{
	/**
	 * The first short of the saved record must equal this value; if it holds any other value,
	 * loadAssets deletes the whole store.
	 */
	private static final short MAXSCORE = 10000;

	private static final byte MODE_TITLE = 1;
	private static final byte MODE_MENU = 2;
	private static final byte MODE_LEVELS = 3;	
	private static final byte MODE_RECORDS = 4;
	private static final byte MODE_LEAVE = 5;
	
	/**
	 * Exit code that getNextScene reports when the player backs out of the title or picks menu
	 * choice 3 or 7.
	 */
	private static final byte BACK_SCENE = 50;
	
	/**
	 * Kept so that key handlers and animateScroll can change the clip outside paint.
	 */
	private Graphics graphics = null;
	
	private GameState state;
	private SoundPlayer music;
	private RandomHelper mathUtil;
	private RecordStoreManager saveData;

	/**
	 * When non-null, it takes keys, updates and painting in place of this scene's own modes; once
	 * it reports finished, update drops it and fades back into the menu.
	 */
	private GameScene subScreen = null;
	/**
	 * Marks how far the save load got, from "1" to "4"; on an exception the exception text is
	 * appended and shown in the message box.
	 */
	public String progressCode;
		
	private LayerManager layers;
	private Sprite titleSprite, sweatSprite, menuSelector;

	private Sprite menuSprite, injectSprite, levelSprite, numberSprite, bestRecordSprite;	
	private Sprite penguinSprite;
	
	public Image whiteImage, blackImage;
	/**
	 * Step count inside the current fade; the bound passed to wrapIncrement is 6 for modes 8 and 9
	 * and 5 for modes 10 and 11.
	 */
	private short frameCounter;
	
	/**
	 * choice holds the menu entry that was in the centre row when confirmed; cursor is the
	 * highlighted level, 0 to 2.
	 */
	private short choice = 0, cursor = 0; //cursor:level cursor
	private InjectScreen messageBox;
	
	/**
	 * Reordered as the menu scrolls; index 3 is the highlighted centre row, and paintMenu reads
	 * indices 0 to 6, so it needs at least seven entries.
	 */
	private short[] menuOrder;
	/**
	 * gap is the pixel spacing between menu rows and menuY the top of the menu; scrollOffset is
	 * the current pixel shift of the rows, and scrollTarget is plus or minus (row height + gap)
	 * while scrolling and 0 at rest.
	 */
	private short gap = 1, menuY = 0, scrollOffset = 0, scrollTarget = 0;
	
	private boolean finished = false;
	private byte mode = 0, nextMode = 0;
/* 0:none 1:title 2:select(mainMenu) 3:select(level) 4:best 5:leave scene 
 * 7:title finished 8:fade in from white 9:fade in from black
 * 10:fade to white 11:fade to black */ 
	private byte exitCode; 

	/**
	 * Starts in mode 9 with nextMode MODE_TITLE and blanks the 240 by 273 area first, so the first
	 * fade starts from black; loadAssets runs before any paint because every mode draws sprites it
	 * creates.
	 */
	public GameScreen(Graphics g, GameState state)
	{
		this.state = state;
		graphics = g;	
		messageBox = new InjectScreen(g, state);
		mathUtil = new RandomHelper();
		saveData = new RecordStoreManager();
		layers = new LayerManager();
		layers.setViewWindow(0, 0, 240, 273);
		
		frameCounter = 0;
		
		mode = 9;
		nextMode = MODE_TITLE;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 273);
		
		loadAssets();
		onModeChanged();
	}
	
	private void loadAssets() 
	{
		try 
		{
			music = new SoundPlayer("/sounds/m_title.mid", "audio/midi");					
			whiteImage = Image.createImage("/images/alpha_w.png");
			blackImage = Image.createImage("/images/alpha_b.png");
									
			titleSprite = new Sprite(Image.createImage("/images/title.png"));
			menuSelector = new Sprite(Image.createImage("/images/menu_bes.png"));

			Image img = Image.createImage("/images/sweat.png");
			// Three frames side by side; the sequence shows frame 0 for four steps, frame 1 for
			// three and frame 2 for one, advanced once per title paint.
			sweatSprite = new Sprite(img, img.getWidth() / 3, img.getHeight());
			sweatSprite.setFrameSequence(new int[] { 0, 0, 0, 0, 1, 1, 1, 2 });
			
			img = Image.createImage("/images/title_menu.png");
			// Sixteen rows stacked vertically; paintMenu shows the centre row with the frame eight
			// further on than the other rows.
			menuSprite = new Sprite(img, img.getWidth(), img.getHeight() / 16);
			img = Image.createImage("/images/penguin_5.png");
			// Three frames side by side in a ten-step loop, advanced by animateScroll on each menu
			// update.
			penguinSprite = new Sprite(img, img.getWidth() / 3, img.getHeight());
			penguinSprite.setFrameSequence(new int[] {0, 0, 0, 1, 1, 2, 2, 2, 1, 1});
			
			img = Image.createImage("/images/injectFrame.png");
			injectSprite = new Sprite(img, img.getWidth(), img.getHeight());					
			
			img = Image.createImage("/images/gameLevel_w.png");
			// Six frames stacked; 0 to 2 are the level labels and 3 to 5 the versions painted for
			// the cursor row.
			levelSprite = new Sprite(img, img.getWidth(), img.getHeight() / 6);
			img = Image.createImage("/images/number_small.png");
			// Ten digit frames side by side, so drawNumber can select a frame by digit value.
			numberSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
			img = Image.createImage("/images/bestRecord.png");
			bestRecordSprite = new Sprite(img, img.getWidth(), img.getHeight());
			

			System.gc();
		} 
		catch (IOException ex) {
			System.err.println("Failed loading images! 1");
		}

		// Copied element by element, so the reordering done while scrolling works on this array
		// rather than on Constants.MENU_ORDER.
		menuOrder = new short[Constants.MENU_ORDER.length];
		for(int i = 0; i < Constants.MENU_ORDER.length; i++)
		{
			menuOrder[i] = Constants.MENU_ORDER[i];
		}	
		
		try
		{
			progressCode = "1";
			saveData.clear();
			if (RecordStoreManager.exists("penguins_RMS"))
			{
				progressCode = "2";
				
				// The buffer is filled with the current score and counters before load is called.
				saveData.putShort(state.score);
				for(int i = 0; i < state.counters.length; ++i)
					saveData.putShort(state.counters[i]);
				
				progressCode = "3";				
				if(saveData.load("penguins_RMS", 1))
				{					
					// A record whose first short is not MAXSCORE is discarded by deleting the
					// store, which leaves the counters unchanged.
					if(saveData.getShort(0) != MAXSCORE)
					{
						RecordStoreManager.deleteStore("penguins_RMS");
					}
					else
					{
						progressCode = "4";
						// Counter i comes from short 1 + i; with three counters, shorts 1, 2 and 3
						// fill counters[0] to counters[2], which are the values printed below.
						for(int i = 0; i < state.counters.length; ++i)
							state.counters[i] = saveData.getShort(1 + i);
						System.out.println("" + saveData.getShort(1) );
						System.out.println("" + saveData.getShort(2) );
						System.out.println("" + saveData.getShort(3) );
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			progressCode = progressCode + e.toString();
			// Shows the progress marker plus the exception text, anchored to menuSelector's
			// on-screen box.
			messageBox.setText(progressCode, Constants.MESSAGE_POS[0], Constants.MESSAGE_POS[1]);
			messageBox.show((short) 1, (short) 5, -1, -1, 
					state.offsetX + menuSelector.getX(), state.offsetY + menuSelector.getY(), menuSelector.getWidth(), menuSelector.getHeight());			
		}		
		// Until onModeChanged reaches mode 7, the title sprite is the only layer.
		layers.append(titleSprite);
		titleSprite.setPosition(0, 0);
		sweatSprite.setPosition(state.offsetX + Constants.SWEAT_POS[0], state.offsetY + Constants.SWEAT_POS[1]);

		music.setLooping(true);
		music.setVolume(state.volume);
		music.play(1);
	}
		
	/**
	 * Runs the entry action for the mode that was just set, so callers assign mode first. Modes 8
	 * to 11 only restart frameCounter, and mode 7 builds the menu, then chains straight into a
	 * fade in from black that ends in MODE_MENU.
	 */
	private void onModeChanged()
	{
		switch(mode)
		{		
			case MODE_TITLE:
				break;
			case MODE_MENU:
				break;
			case MODE_LEVELS:
				cursor = 0;
				break;
			case 7:
				// The selector takes over the title's position, and later message boxes and clips
				// are placed from that box.
				menuSelector.setPosition(titleSprite.getX(), titleSprite.getY());
				layers.remove(titleSprite);
				penguinSprite.setFrame(0);
				menuY = (short) (state.offsetY + Constants.MENU_POS[1]);
				menuSprite.setPosition(state.offsetX + Constants.MENU_POS[0], menuY);
				// Places the penguin 25 px left of the menu, 4 px below the top of row 3, the
				// highlighted centre row.
				penguinSprite.setPosition(menuSprite.getX() -25, menuSprite.getY() + 3 * menuSprite.getHeight() + 4);
				
				layers.append(menuSelector);
				
				frameCounter = 0;
				mode = 9;
				nextMode = MODE_MENU;
				break;
			case 8:		
				frameCounter = 0;
				break;
			case 9:
				frameCounter = 0;
				break;
			case 10:
				frameCounter = 0;
				break;
			case 11:
				frameCounter = 0;
				break;
		}				
	}

	/**
	 * An active message box receives every key exclusively; otherwise a subScreen comes first,
	 * then the handler for the current mode. Fade modes, mode 7 and MODE_LEAVE ignore keys, and
	 * false is returned on every path.
	 */
	public final boolean handleKey(int status, int key)
	{
		if(messageBox.active)
		{
			messageBox.handleKey(status, key);
			return false;
		}
		if(subScreen != null)
		{
			subScreen.handleKey(status, key);
		}		
		else
		{
			switch(mode)
			{
				case MODE_TITLE:
					handleTitleKey(status, key);
					break;
				case MODE_MENU:
					handleMenuKey(status, key);
					break;
				case MODE_LEVELS:
					handleLevelKey(status, key);
					break;
				case MODE_RECORDS:
					handleRecordsKey(status, key);
					break;
			}
		}
			
		return false;
	}
	/**
	 * Every direction key, fire and select leave the title through confirmMenuChoice; back fades
	 * to black and then leaves with BACK_SCENE.
	 */
	private void handleTitleKey(int status, int key)
	{
		if(subScreen != null)
		{
			subScreen.handleKey(status, key);
			return;
		}			
		if((status & GameCanvas.LEFT_PRESSED) != 0)
		{
			confirmMenuChoice();
		}
		else if((status & GameCanvas.UP_PRESSED) != 0)
		{
			confirmMenuChoice();
		}
		else if((status & GameCanvas.RIGHT_PRESSED) != 0)
		{
			confirmMenuChoice();
		}
		else if((status & GameCanvas.DOWN_PRESSED) != 0)
		{
			confirmMenuChoice();		
		}
		else if((status & GameCanvas.FIRE_PRESSED) != 0)
		{
			confirmMenuChoice();
		}
		else if(key == Constants.KEY_BACK)
		{
			frameCounter = 0;
			mode = 11;
			nextMode = MODE_LEAVE;
			exitCode = BACK_SCENE;
			// The clip is widened to the whole screen so that the fade overlay covers the full
			// display.
			graphics.setClip(0, 0, state.screenWidth, state.screenHeight);	
		}
		else if(key == Constants.KEY_SELECT)
		{	
			confirmMenuChoice();
		}
	}
	private void handleMenuKey(int status, int key)
	{		
		if(subScreen != null)
		{
			subScreen.handleKey(status, key);
			return;
		}	
		
		if((status & GameCanvas.UP_PRESSED) != 0)
		{	
			// Up moves the rows down by one row pitch; the clip limits drawing to a strip spanning
			// from the penguin to the menu's right edge and five row pitches tall.
			scrollTarget = (short) (menuSprite.getHeight() + gap);						
			graphics.setClip(penguinSprite.getX(), menuSelector.getY() + menuY + 
					menuSprite.getHeight() + gap, 
					menuSprite.getX() - penguinSprite.getX() + menuSprite.getWidth(), 
					5 * (menuSprite.getHeight() + gap));
		}
		else if((status & GameCanvas.DOWN_PRESSED) != 0)
		{	
			// Down uses a negative target, so the rows move up, with the same clip as up.
			scrollTarget = (short) -(menuSprite.getHeight() + gap);
			graphics.setClip(penguinSprite.getX(), menuSelector.getY() + menuY + 
					menuSprite.getHeight() + gap, 
					menuSprite.getX() - penguinSprite.getX() + menuSprite.getWidth(), 
					5 * (menuSprite.getHeight() + gap));
		}
		else if((status & GameCanvas.LEFT_PRESSED) != 0)
		{
		}
		else if((status & GameCanvas.RIGHT_PRESSED) != 0)
		{
		}
		else if((status & GameCanvas.FIRE_PRESSED) != 0)
		{
			confirmMenuChoice();
		}
		else if(key == Constants.KEY_BACK)
		{
			// Back from the menu finishes at once with exit code 2, without a fade.
			exitCode = 2;			
			graphics.setClip(0, 0, state.screenWidth, state.screenHeight);
			finish();
		}
		else if(key == Constants.KEY_SELECT)
		{
			confirmMenuChoice();
		}
	}
	
	private void handleLevelKey(int status, int key)
	{	
		if(subScreen != null)
		{
			subScreen.handleKey(status, key);
			return;
		}
		// levels after the first are selectable only once the previous one has a record
		if((status & GameCanvas.UP_PRESSED) != 0)
		{
			// Example: starting at 0 with counters {120, 0, 0}, up wraps to 2, which is skipped
			// because counters[1] is 0, then stops at 1 because counters[0] is 120. Reaching 0
			// always ends the loop, so the loop cannot spin forever.
			while (true) 
			{
				cursor--;
				if (cursor < 0) 
				{
					cursor = 2;
				}
				if(cursor <= 0)
					break;
				if (state.counters[cursor - 1] != 0) 
				{
					break;					
				}								
			} 			
		}
		else if((status & GameCanvas.DOWN_PRESSED) != 0)
		{
			while (true)
			{
				cursor++;
				if (cursor > 2) 
				{
					cursor = 0;
				}
				if(cursor <= 0)
					break;
				if (state.counters[cursor - 1] != 0) 
				{
					break;					
				}
			}				
		}
		else if((status & GameCanvas.LEFT_PRESSED) != 0)
		{
		}
		else if((status & GameCanvas.RIGHT_PRESSED) != 0)
		{
		}		
		else if((status & GameCanvas.FIRE_PRESSED) != 0)
		{
			// Stores the chosen level with stage 1, then fades to black and leaves with exit code
			// 5; select below does the same.
			state.level = (byte)cursor;
			state.stage = 1;
			frameCounter = 0;
			mode = 11;
			nextMode = MODE_LEAVE;
			exitCode = 5;
			graphics.setClip(0, 0, state.screenWidth, state.screenHeight);
		}
		else if(key == Constants.KEY_BACK)
		{
			// Returns to the menu without a fade; onModeChanged does nothing for MODE_MENU.
			mode = MODE_MENU;
			onModeChanged();
		}
		else if(key == Constants.KEY_SELECT)
		{
			state.level = (byte)cursor;
			state.stage = 1;
			frameCounter = 0;
			mode = 11;
			nextMode = MODE_LEAVE;
			exitCode = 5;
			graphics.setClip(0, 0, state.screenWidth, state.screenHeight);
		}			
	} 

	private void handleRecordsKey(int status, int key)
	{		
		if(subScreen != null)
		{
			subScreen.handleKey(status, key);
			return;
		}					
		if((status & GameCanvas.UP_PRESSED) != 0)
		{		
		}
		else if((status & GameCanvas.DOWN_PRESSED) != 0)
		{
		}
		else if((status & GameCanvas.LEFT_PRESSED) != 0)
		{
		}
		else if((status & GameCanvas.RIGHT_PRESSED) != 0)
		{
		}		
		else if((status & GameCanvas.FIRE_PRESSED) != 0)
		{
			// Fire or back returns to the menu.
			mode = MODE_MENU;
			onModeChanged();
		}
		else if(key == Constants.KEY_BACK)
		{
			mode = MODE_MENU;
			onModeChanged();
		}		
	}

	/**
	 * On the title, starts the fade to black whose end builds the menu through mode 7. In the
	 * menu, acts on menuOrder[3], the entry in the highlighted centre row; choice 1 does nothing.
	 */
	private void confirmMenuChoice()
	{
		if(mode == MODE_TITLE)
		{
			frameCounter = 0;
			mode = 11;
			nextMode = 7;
		}
		else if(mode == MODE_MENU)
		{
			choice = menuOrder[3];			
			if(choice == 0) 
			{
				mode = MODE_LEVELS;
				onModeChanged();
			}
			else if(choice == 1) 
			{
				
			}
			else if(choice == 2)
			{
				mode = MODE_RECORDS;
				onModeChanged();
				// Records painting is clipped to the 240 by 273 area at the screen offset.
				graphics.setClip(state.offsetX, state.offsetY, 240, 273);
			}
			else if(choice == 3) 
			{
				frameCounter = 0;
				mode = 11;
				nextMode = MODE_LEAVE;
				exitCode = BACK_SCENE;
				graphics.setClip(0, 0, state.screenWidth, state.screenHeight);
			}	
			else if(choice == 4)
			{
				messageBox.setText(Constants.HELP_TEXT, Constants.MESSAGE_POS[0], Constants.MESSAGE_POS[1]);
				messageBox.show((short) 1, (short) 5, -1, -1, 
						state.offsetX + menuSelector.getX(), state.offsetY + menuSelector.getY(), 
						menuSelector.getWidth(), menuSelector.getHeight());				
			}
			else if(choice == 5)
			{
				// Choice 5 shows the box with whatever text it already holds, using different
				// first two arguments.
				messageBox.show((short) 3, (short) 4, -1, -1, 
						state.offsetX + menuSelector.getX(), state.offsetY + menuSelector.getY(),
						menuSelector.getWidth(), menuSelector.getHeight());
			}
			else if(choice == 6)
			{					
				String[] about = new String[Constants.ABOUT_LINES.length];					
				about[0] = Constants.ABOUT_LINES[0];
				about[1] = Constants.ABOUT_LINES[1] + GameMIDlet.instance.getAppProperty("MIDlet-Name");
				about[2] = Constants.ABOUT_LINES[2] + GameMIDlet.instance.getAppProperty("MIDlet-Vendor");
				about[3] = Constants.ABOUT_LINES[3] + GameMIDlet.instance.getAppProperty("MIDlet-Version");
				about[4] = Constants.ABOUT_LINES[4];
				about[5] = Constants.ABOUT_LINES[5] + GameMIDlet.instance.getAppProperty("Corp-URL");
				about[6] = Constants.ABOUT_LINES[6];
				about[7] = Constants.ABOUT_LINES[7];					
				messageBox.setTextLines(about, Constants.MESSAGE_POS[0], Constants.MESSAGE_POS[1]);
				messageBox.show((short) 1, (short) 5, -1, -1, 
						state.offsetX + menuSelector.getX(), state.offsetY + menuSelector.getY(), 
						menuSelector.getWidth(), menuSelector.getHeight());	
			}
			else if(choice == 7) 
			{
				// Starts leaving and asks the platform to open the Corp-URL property. If no
				// connection can be made, a network-settings message is shown, and the fade waits
				// until the box is closed, because paint and update defer to an active message
				// box.
				frameCounter = 0;
				mode = 11;
				nextMode = MODE_LEAVE;
				exitCode = BACK_SCENE;
				graphics.setClip(0, 0, state.screenWidth, state.screenHeight);
				try 
				{
					GameMIDlet.instance.platformRequest(GameMIDlet.instance.getAppProperty("Corp-URL"));
				}
				catch (ConnectionNotFoundException e) 
				{
					e.printStackTrace();
					messageBox.setText("您的手機未開通網路或是無法連線，請檢查手機和網路設定是否正確。", Constants.MESSAGE_POS[0], Constants.MESSAGE_POS[1]);
					messageBox.show((short) 1, (short) 5, -1, -1, 
							state.offsetX + menuSelector.getX(), state.offsetY + menuSelector.getY(), 
							menuSelector.getWidth(), menuSelector.getHeight());
				}
			}
		}
	}
	
	/**
	 * Fades advance in paint, not here; while a message box is active nothing advances. Returns
	 * false on every path.
	 */
	public final boolean update()
	{
		if(messageBox.active)
			return false;
		if(subScreen != null)
		{
			subScreen.update();
			if(subScreen.isFinished())
			{
				subScreen = null;
				frameCounter = 0;
				mode = 9;
				nextMode = MODE_MENU;
			}
		}
		else
		{
			switch(mode)
			{
				case MODE_MENU:
					animateScroll();
					break;
				case MODE_LEAVE:
					// MODE_LEAVE is reached when a fade to black ends, so the scene finishes on
					// the following update.
					layers.remove(menuSelector);
					finish();
					break;
			}
		}
		
		return false;
	}

	/**
	 * Called on each update in MODE_MENU.
	 */
	private void animateScroll()
	{
		penguinSprite.nextFrame();
		// scrollOffset steps toward scrollTarget; paintMenu resets both to 0 once they meet.
		if(scrollOffset != scrollTarget)
		{
			scrollOffset += RandomHelper.halfDelta(scrollOffset, scrollTarget);
		}
		else
		{
			// Once the scroll has settled, narrows the clip back to a selector-sized rectangle at
			// the screen offset; this is skipped when the clip's x already equals the selector's
			// x.
			if(graphics.getClipX() != menuSelector.getX())
			{
				graphics.setClip(state.offsetX, state.offsetY, menuSelector.getWidth(), menuSelector.getHeight());
			}							
		}			
	}
	
	/**
	 * Each paint advances the current fade by one step, so fade speed follows the repaint rate,
	 * and each branch requests another repaint to keep frames coming. Returns false.
	 */
	public final boolean paint(Graphics g)
	{
		if(messageBox.active)
		{
			messageBox.paint(g);
			return false;
		}		
		if(subScreen != null)
		{
			subScreen.paint(g);
		}
		else
		{
			if(mode == 10) 
			{
				// Layers are painted only on the first fade step; later steps draw just the
				// overlay.
				if(frameCounter == 0)
				{
					layers.paint(g, state.offsetX, state.offsetY);				
				}
				g.drawImage(whiteImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();

				frameCounter = RandomHelper.wrapIncrement(frameCounter, 5);
				
				if(frameCounter == 0)
				{
					mode = nextMode;
					// When mode 10 ends in mode 7, only the title layer is dropped; mode 11 below
					// calls onModeChanged instead, which builds the menu and starts the fade in.
					if(nextMode == 7)
					{
						layers.remove(titleSprite);
					}
				}
			}
			else if(mode == 11)
			{
				if(frameCounter == 0)
					layers.paint(g, state.offsetX, state.offsetY);
				
				g.drawImage(blackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				
				frameCounter = RandomHelper.wrapIncrement(frameCounter, 5);
				
				if(frameCounter == 0)
				{
					mode = nextMode;
					if(nextMode == 7)
					{
						onModeChanged();
					}
				}			
			}
			else if(mode == 8)
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 273);
				layers.paint(g, state.offsetX, state.offsetY);
				
				// With frameCounter at 0 the loop draws the overlay five times (count 6 down to
				// 2); at 4 it draws once and at 5 not at all, so the scene appears in steps.
				for(int count = 6 - frameCounter; count > 1; count -=1)
				{
					g.drawImage(whiteImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}				
				MainCanvas.requestRepaint();

				frameCounter = RandomHelper.wrapIncrement(frameCounter, 6);
				
				if(frameCounter == 0)
				{
					mode = nextMode;
				}
			}
			else if(mode == 9)
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 273);
				layers.paint(g, state.offsetX, state.offsetY);
				
				for(int count = 6 - frameCounter; count > 1; count -=1)
				{
					g.drawImage(blackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}				
				MainCanvas.requestRepaint();
				
				frameCounter = RandomHelper.wrapIncrement(frameCounter, 6);
				
				if(frameCounter == 0)
				{
					mode = nextMode;
				}
			}
			else if(mode == 7)
			{
				// Draws the overlay 5 - frameCounter times and does not change mode here.
				for(int count = 5 - frameCounter; count > 0; count -=1)
				{
					g.drawImage(blackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				switch(mode)
				{
					case MODE_TITLE:
						paintTitle(g);
						break;
					case MODE_MENU:
						paintMenu(g);
						break;
					case MODE_LEVELS:
						paintLevelMenu(g);						
						break;
					case MODE_RECORDS:
						paintRecords(g);
						break;
				}
			}
		}
		
		return false;
	}	

	private void paintTitle(Graphics graphics)
	{
		layers.paint(graphics, state.offsetX, state.offsetY);
		sweatSprite.paint(graphics);
		sweatSprite.nextFrame();
					
		MainCanvas.requestRepaint();
	}

	private void paintMenu(Graphics graphics)
	{
		layers.paint(graphics, state.offsetX, state.offsetY);
		
		if(scrollTarget == 0)
		{
			// At rest, rows 1 to 5 are drawn at menuY + i * (height + gap).
			for(int i = 1; i < 6; ++i)
			{
				menuSprite.setPosition(menuSprite.getX(), menuY +
						i * (menuSprite.getHeight() + gap));
				if(i == 3)
					menuSprite.setFrame(menuOrder[i] + 8);
				else
					menuSprite.setFrame(menuOrder[i]);
							
				menuSprite.paint(graphics);
				}
		}
		else if(scrollTarget < 0)
		{
			// Example: with a row height of 20 and a gap of 1, rows sit 21 px apart and
			// scrollOffset moves from 0 toward -21, so row 6 slides up into view. On arrival the
			// offset and target are reset, and swapFromHead's result becomes the new order.
			for(int i = 1; i < 7; ++i)
			{
				menuSprite.setPosition(menuSprite.getX(), menuY +
						i * (menuSprite.getHeight() + gap) + scrollOffset);
				menuSprite.setFrame(menuOrder[i]);							
				menuSprite.paint(graphics);
			}
			if(scrollOffset == scrollTarget)
			{
				scrollOffset = 0;
				scrollTarget = 0;
				menuOrder = RandomHelper.swapFromHead(menuOrder);
			}								
		}
		else
		{
			// Up drawing runs from row 5 down to row 0, so row 0 enters from above; on arrival
			// swapWithLast's result becomes the new order.
			for(int i = 5; i >= 0; i--)
			{
				menuSprite.setPosition(menuSprite.getX(), menuY +
						i * (menuSprite.getHeight() + gap) + scrollOffset);
				menuSprite.setFrame(menuOrder[i]);							
				menuSprite.paint(graphics);
			}
			if(scrollOffset == scrollTarget)
			{
				scrollOffset = 0;
				scrollTarget = 0;
				menuOrder = RandomHelper.swapWithLast(menuOrder);
			}			
		}
				
		// Painted after the rows so that the penguin stays on top.
		penguinSprite.paint(graphics);
				
		MainCanvas.requestRepaint();
	}
	
	private void paintLevelMenu(Graphics graphics)
	{
		layers.paint(graphics, state.offsetX, state.offsetY);
		// Rows are levelSprite's height plus 5 px apart.
		for(int i = 0; i < 3; ++i)
		{
			levelSprite.setPosition(state.offsetX + Constants.LEVEL_POS[0], 
					state.offsetY + Constants.LEVEL_POS[1] + i * (levelSprite.getHeight() + 5));
			if(cursor == i)
				levelSprite.setFrame(i + 3);
			else
				levelSprite.setFrame(i);
			levelSprite.paint(graphics);
		}
		
		MainCanvas.requestRepaint();
	}
	
	private void paintRecords(Graphics graphics)
	{
		layers.paint(graphics, state.offsetX, state.offsetY);
		injectSprite.setPosition(state.offsetX + Constants.RECORD_POS[0], state.offsetY+ Constants.RECORD_POS[1]);
		injectSprite.paint(graphics);	
			
		bestRecordSprite.setPosition(injectSprite.getX() + 2, injectSprite.getY() - 2);					
	
		for(int i = 0; i < 3; ++i)
		{
			// Label rows sit one levelSprite height apart; each counter's last digit starts at the
			// label's x + 66, with earlier digits extending to the left.
			levelSprite.setPosition(injectSprite.getX() + 14, injectSprite.getY() + 8 + i * levelSprite.getHeight());
			levelSprite.setFrame(i);
			levelSprite.paint(graphics);
			drawNumber(graphics, numberSprite, state.counters[i], levelSprite.getX() + 66, levelSprite.getY());
	
		}				
		// Positioned before the loop but painted after it, so it sits above the rows.
		bestRecordSprite.paint(graphics);				
		MainCanvas.requestRepaint();
	}	
	
	/**
	 * isFinished reports the flag to the caller, which then reads getNextScene.
	 */
	private void finish()
	{
		finished = true;
		music.stop();
	}
	
	public final boolean isFinished() 
	{
		return finished;
	}

	public final byte getNextScene() 
	{
		return exitCode;
	}
	
	/**
	 * Commands 10 and 11 re-apply state.volume to the music.
	 */
	public final void onCommand(int command)
	{
		switch(command)
		{
			case 10:
			case 11:
			{
				music.setVolume(state.volume);
				break;
			}
		}		
	}
	
	/**
	 * Draws number with the sprite's digit frames so that the last digit's left edge is at x; a
	 * negative value is drawn as its magnitude. Example: 305 draws 5 at x, 0 at x - (w + 1) and 3
	 * at x - 2(w + 1), where w is the frame width.
	 */
	private static void drawNumber(Graphics g, Sprite s, int number, int x, int y)
	{
		if(number < 0)
			number *= -1;

		if(number == 0)
		{
			s.setPosition(x, y);
			s.setFrame(number);
			s.paint(g);
		}
		else
		{
			// digits are drawn right to left
			do
			{
				s.setPosition(x, y);	
				s.setFrame(number % 10);
				s.paint(g);
				x -= (s.getWidth() + 1);
				number /= 10;
				
				if(number == 0)
					number -= 10;
				
			} while(number > 0);
		}		
	}
}
