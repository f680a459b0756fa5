/*
 * Builds the logo, title and main-menu screens shown before a game starts, plus the story, help,
 * credits and high-score pages reached from the menu. screenState picks what paint draws, and run
 * steps it from logo to title to menu with two-second pauses; loadLogo must run first so the logo
 * image exists when state 0 is painted. On the menu, keyPressed moves menuIndex or sets one of the
 * show flags, then redraws at once through paint(getGraphics()) and flushGraphics. Menu labels are
 * drawn by filling the shared GameScreen.textBuffer and calling midlet.game.drawText. The header
 * and selection marker are cut from MenuCanvas images with clip rectangles.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Most state is static, so it is shared by every instance and stays set until releaseResources
 * clears the image and midlet references.
 */
public class TitleCanvas extends GameCanvas implements Runnable {
	

	// intro story lines
	static String introLine1 = "You are Zip Xavier, and";
	static String introLine2 = "your mission is to save";
	static String introLine3 = "the ancient Tamkwok";
	static String introLine4 = "tribe from a";
	static String introLine5 = "mysterious epidemic.";
	static String introLine6 = "To create a life-saving";
	static String introLine7 = "potion, you must find";
	static String introLine8 = "the Rejuvenating";
	static String introLine9 = "Toadstool, Mariner's";
	static String introLine10 = "Seaweed, Ancestral";
	static String introLine11 = "Remedy, and Widow's";
	static String introLine12 = "Bloom.  You must also";
	static String introLine13 = "find other useful";
	static String introLine14 = "items that will help";
	static String introLine15 = "you complete your";	
	static String introLine16 = "quest.";
	static String introLine17 = "Good luck!";
	

	
	// title artwork and logo
	private static Image startImage,
						 logoImage;
	/**
	 * Static link to the midlet, which supplies the game object for text drawing, the sound
	 * setting, the high-score fields and the calls that start a game or exit.
	 */
	private static ZipX midlet;
	// current screen: 0 logo, 1 title, 2 menu
	static int screenState;
	
	// menu state
	static int menuIndex;
	/**
	 * paint and drawSoftKeys test these flags in the order credits, help, high score, story, so
	 * the first one set in that order wins. When all four are false the menu is shown.
	 */
	static boolean showCredits,
				   showHelp,
				   showHighScore,
				   showStory;

    // positions each menu item appears
	private static int[][] menuPositions = { {17, 32}, {23, 44}, {30, 56},
											 {37, 68}, {44, 80}, {51, 92},
											 {58, 104} };
	/**
	 * Vertical shift in pixels, shared by the credits, help and story pages. It is 0 or a negative
	 * multiple of 10, and each line's y is its base minus 20 plus this value, so a base-50 line
	 * sits at y 30 when it is 0.
	 */
	private static int scrollOffset;
	/**
	 * Cleared when confirming the story starts a new game, so later presses are dropped until
	 * hideNotify sets it again.
	 */
	boolean inputEnabled = true;
	
	
	public TitleCanvas(ZipX midlet) {
		
		// Passing false keeps key events flowing to keyPressed instead of suppressing them for
		// getKeyStates polling.
		super(false);
		TitleCanvas.midlet = midlet;
		// The constructor opens directly on the menu; only loadLogo switches to the logo state
		// that run expects to begin from.
		screenState = 2;
		menuIndex = 0;
		showHelp = false;
		showCredits = false;
		showHighScore = false;
		showStory = false;
		scrollOffset = 0;
		
		// A load failure is only printed, so the constructor still completes.
		try {
			startImage = Image.createImage("/start.png");		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before run starts, since this is the only place logoImage is loaded and state 0
	 * draws it centred.
	 */
	void loadLogo() {
		screenState = 0;
		try {
			logoImage = Image.createImage("/logo.png");		
		} catch(Exception e) {
			e.printStackTrace();
		}					
	}

	
	/**
	 * Meant for its own thread. Each repaint is followed by serviceRepaints so the screen is
	 * actually painted before the thread sleeps, giving about two seconds of logo and two of title
	 * before the menu appears.
	 */
	public void run() {
		// show logo
		repaint();
		serviceRepaints();
		
		try {
			// An interruption during either sleep skips the remaining steps, leaving screenState
			// at 0 or 1, wherever it had reached.
			Thread.sleep(2000);
			
			// show title screen
			screenState = 1;
			repaint();
			serviceRepaints();
			Thread.sleep(2000);
			
			// show menu
			screenState = 2;
			repaint();
			serviceRepaints();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void paint(Graphics g) {
		// clear screen
		g.setColor(0xeecaab);
		// The whole canvas is filled with the background colour first so nothing from the previous
		// screen shows through.
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if(screenState == 0) {
			// draw logo
			g.setColor(0xffffff);
			// The logo screen uses white instead. The image is centred horizontally, and its top
			// is set to centre it vertically; for example, a 40-pixel logo on a 208-pixel canvas
			// gets top 104 - 20 = 84.
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logoImage, getWidth() / 2, getHeight() / 2 -
						logoImage.getHeight() / 2, Graphics.HCENTER |
						Graphics.TOP);
		}
		else if(screenState == 1) {
			// top bar
			g.setColor(0xff0000);
			g.fillRect(0, 0, getWidth(), 28);
			
			// title artwork
			g.setClip(50, 23, startImage.getWidth(), 111);
			// The clip limits drawing to a window 111 pixels tall at (50, 23), so only the top
			// part of the start image sheet shows.
			g.drawImage(startImage, 50, 23, Graphics.LEFT | Graphics.TOP);
			
			// second part of the title artwork
			g.setClip(9, 42, 76, 36);
			// The sheet is shifted up to y -69 under a 76x36 clip at (9, 42). This exposes image
			// rows 111 to 146 and columns 0 to 75, a region below the one drawn above.
			g.drawImage(startImage, 9, 23 - 92, Graphics.LEFT | Graphics.TOP);
			
			// header graphic
			g.setClip(getWidth() / 2 - 50, 4, 100, 27);
			// Draws a 100x27 piece of MenuCanvas.mapImage. The image top is at 4 - 160 = -156, so
			// the clip at y 4 shows image rows 160 to 186 from column 0, centred across the
			// canvas.
			g.drawImage(MenuCanvas.mapImage, getWidth() / 2 - 50 - 0, 4 - 160,
						Graphics.LEFT | Graphics.TOP);
			// The clip is reset so later fills are not cut to the header window.
			g.setClip(0, 0, getWidth(), getHeight());
			
			// bottom bar
			g.setColor(0xff0000);
			g.fillRect(0, getHeight() - 12, getWidth(), 12);
		}
		else {
			// draw top bar
			g.setColor(0xff0000);
			g.fillRect(0, 0, getWidth(), 28);
		
			// Each scrolling page draws centred small red text whose y positions all include
			// scrollOffset, so the down and up keys move the whole block together.
			if(showCredits) {
				g.setColor(0xeecaab);
				g.fillRect(0, 43, getWidth(), getHeight());
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								       Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// Credits bases run from 50 to 220. At the down key's limit of -120, the last line
				// reaches y 220 - 20 - 120 = 80.
				g.drawString("v1.1", getWidth() / 2, 50 + scrollOffset - 20,
							 Graphics.HCENTER | Graphics.TOP);
				g.drawString("\u00a9 2003 Pocketfun, Inc.", getWidth() / 2,
							 60 + scrollOffset - 20,
							 Graphics.HCENTER | Graphics.TOP);
				g.drawString("Credits:", getWidth() / 2, 75 + scrollOffset - 20,
							 Graphics.HCENTER | Graphics.TOP);
				g.drawString("Alex Morgan", getWidth() / 2, 85 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Chief Creative Officer", getWidth() / 2, 95 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Sam Turner", getWidth() / 2, 110 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Director of Production", getWidth() / 2,
							 120 + scrollOffset - 20, Graphics.HCENTER |
							 Graphics.TOP);
				g.drawString("Jamie Brooks", getWidth() / 2, 135 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Software Engineer", getWidth() / 2, 145 +
						     scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Robin Hayes", getWidth() / 2, 160 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Graphic Designer", getWidth() / 2, 170 +
						     scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Casey Reed", getWidth() / 2, 185 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Character Designer", getWidth() / 2, 195 + scrollOffset
						     - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Taylor Quinn", getWidth() / 2, 210 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Music Score", getWidth() / 2, 220 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
			}
			else if(showHelp) {
				g.setColor(0xeecaab);
				g.fillRect(0, 43, getWidth(), getHeight());
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								       Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// Help is the longest page, with bases up to 457, which is why its scroll limit
				// goes to -330; the last line then sits at 457 - 20 - 330 = 107.
				g.drawString("Find the Widow's Bloom!", getWidth() / 2, 50 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Push the 4-way ", getWidth() / 2, 62 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("navigation key left", getWidth() / 2, 74 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("and right -OR- press", getWidth() / 2, 86 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("the \"6\" key to move", getWidth() / 2, 98 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("right and \"4\" key", getWidth() / 2, 110 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("to move left.", getWidth() / 2, 122 + scrollOffset
						     - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Up/jump: push the", getWidth() / 2, 139 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("4-way navigation key", getWidth() / 2, 151 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("up -OR- press the", getWidth() / 2, 163 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("number \"2\" key.", getWidth() / 2, 175 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Direction can be ", getWidth() / 2, 187 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("changed mid-jump.", getWidth() / 2, 199 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Down: push the 4-way", getWidth() / 2, 216 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("navigation key down", getWidth() / 2, 228 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("-OR- press \"8\" key.", getWidth() / 2, 240 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Press \"5\" key to", getWidth() / 2, 257 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("activate action object", getWidth() / 2, 269 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("for each level.", getWidth() / 2, 281 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Small medi-packs = 1/4", getWidth() / 2, 298 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("health.", getWidth() / 2, 310 + scrollOffset - 20,
							 Graphics.HCENTER | Graphics.TOP);
				g.drawString("Large medi-packs are", getWidth() / 2, 327 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("stored, and", getWidth() / 2, 339 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("automatically dispense", getWidth() / 2, 351 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("1/2 health", getWidth() / 2, 363 + scrollOffset -
							 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("View the map to return", getWidth() / 2, 380 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("to areas already", getWidth() / 2, 392 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("visited.", getWidth() / 2, 404 + scrollOffset - 20,
							 Graphics.HCENTER | Graphics.TOP);
				g.drawString("For further assistance", getWidth() / 2, 421 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("please contact", getWidth() / 2, 433 + scrollOffset
						     - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("gamesupport@", getWidth() / 2, 445 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
				g.drawString("pocketfun.example", getWidth() / 2, 457 +
							 scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
			}
			else if(showHighScore) {
				g.setColor(0xeecaab);
				g.fillRect(0, 43, getWidth(), getHeight());
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								       Font.STYLE_BOLD, Font.SIZE_SMALL));
				// The high-score page does not scroll, so its lines use fixed y positions 37, 57,
				// 69 and 81.
				g.drawString("High Score", getWidth() / 2, 37, Graphics.HCENTER | Graphics.TOP);
				
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								       Font.STYLE_PLAIN, Font.SIZE_SMALL));
				
				g.drawString("Date: " + midlet.month + "/" + midlet.day + "/" +
							 midlet.year, getWidth() / 2, 57,
							 Graphics.HCENTER | Graphics.TOP);
				// Minutes below 10 get a leading zero, so hour 9 and minute 5 print as 9:05; the
				// hour is not padded.
				g.drawString("Time: " + midlet.hour + ":" +
							 (midlet.minute < 10 ? "0" : "") + midlet.minute,
							 getWidth() / 2, 69, Graphics.HCENTER |
							 Graphics.TOP);
				g.drawString("High Score: " + midlet.bestScore, getWidth() / 2,
							 81, Graphics.HCENTER | Graphics.TOP);				
			}
			else if(showStory) {
				// story
				drawStory(g);	
			}
			else {
				// menu
				drawMenu(g);
				
				// draw selection
				int x = menuPositions[menuIndex][0] - 12 - 2,
					y = menuPositions[menuIndex][1] - 1;
				
				// selection marker
				g.setClip(x, y, 12, 11);
				// The marker sits 14 pixels left of and 1 pixel above the current item, for
				// example at (3, 31) for item 0 at (17, 32). Drawing the icon sheet 24 pixels
				// further left under the 12x11 clip shows its columns 24 to 35 and rows 0 to 10.
				g.drawImage(MenuCanvas.iconImage, x - 24, y - 0,
							Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, getWidth(), getHeight());
			}
			
			// header graphic
			g.setClip(getWidth() / 2 - 50, 4, 100, 27);
			// The header and then the bottom bar are drawn after the page content, so they cover
			// any scrolled text that runs into the top or bottom of the screen.
			g.drawImage(MenuCanvas.mapImage, getWidth() / 2 - 50 - 0, 4 - 160,
						Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, getWidth(), getHeight());
			
			// bottom bar
			g.setColor(0xff0000);
			g.fillRect(0, getHeight() - 12, getWidth(), 12);
			
			// soft keys
			drawSoftKeys(g);
		}
	
	}

	/**
	 * Draws the start artwork and then seven labels at the rows of menuPositions. The label order
	 * here matches the menuIndex cases in keyPressed, from new game at index 0 to exit at 6.
	 */
	private void drawMenu(Graphics g) {
		// title artwork
		g.setClip(50, 23, startImage.getWidth(), 111);
		g.drawImage(startImage, 50, 23, Graphics.LEFT | Graphics.TOP);
		
		// menu items: menuPositions, menuIndex
		g.setClip(0, 0, getWidth(), getHeight());
		// new game
		GameScreen.textBuffer.append("new game");
		// Each label is appended to the shared buffer, drawn, and then the buffer is emptied so
		// the next label starts from an empty buffer.
		midlet.game.drawText(g, menuPositions[0][0], menuPositions[0][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// saved game
		GameScreen.textBuffer.append("saved game");
		midlet.game.drawText(g, menuPositions[1][0], menuPositions[1][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// high score
		GameScreen.textBuffer.append("high score");
		midlet.game.drawText(g, menuPositions[2][0], menuPositions[2][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// sound
		GameScreen.textBuffer.append("sound  " + (midlet.soundOn ? "on" : "off"));
		// The sound label is rebuilt from midlet.soundOn on every paint, so a toggle shows up in
		// the redraw that follows it.
		midlet.game.drawText(g, menuPositions[3][0], menuPositions[3][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// help
		GameScreen.textBuffer.append("help");
		midlet.game.drawText(g, menuPositions[4][0], menuPositions[4][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// about
		GameScreen.textBuffer.append("about");
		midlet.game.drawText(g, menuPositions[5][0], menuPositions[5][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// exit
		GameScreen.textBuffer.append("exit");
		midlet.game.drawText(g, menuPositions[6][0], menuPositions[6][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
	}

	/**
	 * The label follows the same flags as paint: "back" on the credits, help and high-score pages,
	 * "ok" on the story, and "select" on the menu.
	 */
	private void drawSoftKeys(Graphics g) {
		
		if(showCredits || showHelp || showHighScore) {
			GameScreen.textBuffer.append("back");
			// Placed 26 pixels in from the right edge and 10 above the bottom, inside the 12-pixel
			// bottom bar.
			midlet.game.drawText(g, getWidth() - 6 * 4 - 2, getHeight() - 9 - 1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		}
		else if(showStory) {
			GameScreen.textBuffer.append("ok");
			midlet.game.drawText(g, 2, getHeight() - 9 - 1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		}
		else {
			GameScreen.textBuffer.append("select");
			midlet.game.drawText(g, 2, getHeight() - 9 - 1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		}
		
	}
	
	/**
	 * Lines are 12 pixels apart from base 50, so at scrollOffset 0 the first is at y 30 and the
	 * seventeenth at 222. The down key stops at -120, which brings the last line to y 102.
	 */
	private void drawStory(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
									Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xff0000);
		g.drawString(introLine1, getWidth() / 2, 50 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine2, getWidth() / 2, 62 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine3, getWidth() / 2, 74 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine4, getWidth() / 2, 86 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine5, getWidth() / 2, 98 + scrollOffset - 20,
				 	 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine6, getWidth() / 2, 110 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine7, getWidth() / 2, 122 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine8, getWidth() / 2, 134 + scrollOffset - 20,
				 	 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine9, getWidth() / 2, 146 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine10, getWidth() / 2, 158 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine11, getWidth() / 2, 170 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine12, getWidth() / 2, 182 + scrollOffset - 20,
				 	 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine13, getWidth() / 2, 194 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine14, getWidth() / 2, 206 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine15, getWidth() / 2, 218 + scrollOffset - 20,
				 	 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine16, getWidth() / 2, 230 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		g.drawString(introLine17, getWidth() / 2, 242 + scrollOffset - 20,
					 Graphics.HCENTER | Graphics.TOP);
		
	}
	
	/**
	 * Raw key codes are matched first. The number keys 2, 4, 6 and 8 act like up, left, right and
	 * down.
	 */
	protected void keyPressed(int keycode) {
		// Presses are ignored while input is disabled after a new game has been started from the
		// story.
		if(!inputEnabled)
			return;
		
		// get game key constant
		int key = getGameAction(keycode);
		
		// back key, select keys, then navigation
		switch(keycode) {
			// Key code -21 only closes an open credits, help or high-score page and redraws the
			// menu; on the menu or the story it does nothing.
			case -21:
				if(showCredits) {
					showCredits = false;
					paint(getGraphics());
					flushGraphics();
				}
				else if(showHelp) {
					showHelp = false;
					paint(getGraphics());
					flushGraphics();
				}
				else if(showHighScore) {
					showHighScore = false;
					paint(getGraphics());
					flushGraphics();
				}
				
				break;
			// Key codes -23 and -20 both act as select, but only once run has reached the menu
			// state.
			case -23:
			case -20:
				if(screenState < 2)
					return;
				
				// On the story page, select starts a new game and disables input, so repeated
				// presses cannot start it again before the canvas is hidden.
				if(showStory) {
					inputEnabled = false;
					showStory = false;
					midlet.startGame(false);
				}
				else {					
					// The cases follow the row order drawn by drawMenu.
					switch(menuIndex) {
						case 0:
							showStory = true;
							// Entering the story, help or credits resets scrollOffset, because the
							// three pages share it.
							scrollOffset = 0;
							paint(getGraphics());
							flushGraphics();
							break;
						case 1:
							// Unlike new game, saved game skips the story page and calls
							// startGame(true) directly after a redraw.
							paint(getGraphics());
							flushGraphics();
							midlet.startGame(true);
							break;
						case 2:
							showHighScore = true;
							paint(getGraphics());
							flushGraphics();
							break;
						case 3:
							midlet.toggleSound();
							paint(getGraphics());
							flushGraphics();
							break;
						case 4:
							showHelp = true;
							scrollOffset = 0;
							paint(getGraphics());
							flushGraphics();
							break;
						case 5:
							showCredits = true;
							scrollOffset = 0;
							paint(getGraphics());
							flushGraphics();
							break;
						case 6:
							// destroyApp(false) runs the midlet's cleanup before notifyDestroyed
							// tells the platform the midlet has ended.
							midlet.destroyApp(false);
							midlet.notifyDestroyed();
							break;
					}
				}
				
				break;
			default:
				// The high-score page ignores every navigation key; only -21 leaves it.
				if(showHighScore)
					return;
				
				// Right and 6 move the menu selection the same way as down, but do nothing on the
				// scrolling pages.
				if(keycode == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
					if(showCredits || showHelp || showStory)
						return;
					
					moveSelectionDown();
				}
				else if(keycode == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
					// Each down press scrolls 10 pixels until the page's limit: credits and story
					// stop at -120 after 12 presses, and help at -330 after 33.
					if(showCredits) {
						if(scrollOffset > -120)
							scrollOffset -= 10;
					}
					else if(showHelp) {
						if(scrollOffset > -330)
							scrollOffset -= 10;
					}
					else if(showStory) {
						if(scrollOffset > -120)
							scrollOffset -= 10;
					}
					else
						moveSelectionDown();
					
					paint(getGraphics());
					flushGraphics();
				}
				else if(keycode == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
					// Left and 4 move the menu selection up and are ignored on the scrolling
					// pages.
					if(showCredits || showHelp || showStory)
						return;
					
					moveSelectionUp();
				}
				else if(keycode == Canvas.KEY_NUM2 || key == Canvas.UP) {
					if(showCredits || showHelp || showStory) {
						// Up scrolls back 10 pixels at a time and stops at 0, the unscrolled
						// position.
						if(scrollOffset < 0)
							scrollOffset += 10;
						
						paint(getGraphics());
						flushGraphics();
					}
					else
						moveSelectionUp();
				}
				break;
		}				
		
	}
	
	/**
	 * Wraps from 6 to 0 so the selection cycles through all seven items.
	 */
	private void moveSelectionDown() {
		menuIndex++;
		if(menuIndex > 6)
			menuIndex = 0;
		
		// repaint screen
		paint(getGraphics());
		flushGraphics();
	}
	
	/**
	 * Wraps from 0 to 6, the exit item.
	 */
	private void moveSelectionUp() {
		menuIndex--;
		if(menuIndex < 0)
			menuIndex = 6;
		
		// repaint screen
		paint(getGraphics());
		flushGraphics();
	}
	
	/**
	 * Drops the static references so the images and midlet can be garbage-collected. paint,
	 * keyPressed and the notify methods read these fields, so after this call they see null
	 * values.
	 */
	public void releaseResources() {
		logoImage = null;
		startImage = null;
		midlet = null;
	}
	
	/**
	 * Re-enables input so presses work the next time the canvas is shown, and asks the midlet to
	 * stop its intro.
	 */
	protected void hideNotify() {
		inputEnabled = true;
		midlet.stopIntro();			
	}
	
	/**
	 * The intro is restarted only while sound is on.
	 */
	protected void showNotify() {
		if(midlet.soundOn)
			midlet.restartIntro();			
	}
	
}
