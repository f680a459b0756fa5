/*
 * Runs the game's in-game menu on one canvas, and the integer screen picks which page paint draws:
 * 0 main menu, 1 item list, 2 map, 3 save result, 4 save or quit confirm, 5 game over, 6 ending.
 * keyPressed changes screen and the selection fields, then mostly redraws at once through
 * getGraphics and flushGraphics. Most state is static, so it outlives one instance, is shared with
 * other classes and is put back by resetState. All text goes through the shared
 * GameScreen.textBuffer, which each draw fills, passes to midlet.game and empties again. The
 * active flag drops key input while this canvas is being left and is set again in showNotify.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MenuCanvas extends GameCanvas {
	
	/**
	 * Gives access to the running game (text drawing, resources), saving, the display switches and
	 * music.
	 */
	ZipX midlet;
	/**
	 * One image holding the map and the page header strips; each part is shown by setting a clip
	 * and drawing the whole image shifted so the wanted region falls inside it.
	 */
	static Image mapImage;
	/**
	 * Sprite sheet taken from GameScreen.keyImage; menu icons are cut out of it the same way with
	 * clip and offset.
	 */
	static Image iconImage;
	/**
	 * True means YES is highlighted on the confirm page (screen 4).
	 */
	static boolean saveSelected;
	static boolean continueSelected;
	
	static boolean areaUnlocked[];
	/**
	 * Top-left (x, y) of each area's selection frame on the map, indexed by selectedArea; areaEnds
	 * holds the matching bottom-right, so area 0 spans 74,85 to 96,117.
	 */
	private static int areaStarts[][] = {{74,85},{38,73},{32,35},{70,28}};
	private static int areaEnds[][] = {{96,117},{63,104},{54,63},{95,57}};
	/**
	 * x, y of the six main-menu labels, each 13 pixels below the last; menuIndex indexes this
	 * table, so it must stay within 0..5.
	 */
	private static int menuPositions[][] = {{32,37},{38,50},{45,63},{52,76},{59,89},{66,102}};
	private static int menuIndex;
	static int screen;
	
	/**
	 * Indexes areaStarts, areaEnds and areaUnlocked, so it must stay within 0..3; it is copied
	 * from GameScreen.level when the map opens.
	 */
	static int selectedArea;
	
	/**
	 * Set only by a successful save from the menu and cleared on resume, so quit can skip its save
	 * prompt.
	 */
	private static boolean justSaved;
	private static boolean saveOk;
	
	
	/**
	 * super(false) keeps key events coming, so keyPressed is called. GameScreen.keyImage must
	 * already be loaded because the icon sheet is copied from it here.
	 */
	public MenuCanvas(ZipX midlet) {
		super(false);
		this.midlet = midlet;
		iconImage = GameScreen.keyImage;
		screen = 0;
		// Only area 0 starts unlocked; the map always lets it be chosen.
		areaUnlocked = new boolean[4];
		areaUnlocked[0] = true;
		areaUnlocked[1] = false;
		areaUnlocked[2] = false;
		areaUnlocked[3] = false;
		justSaved = false;
		saveOk = false;
		menuIndex = 0;
		selectedArea = 0;
		saveSelected = true;
		continueSelected = true;
		loadMap();
	}
	
	/**
	 * Restores the same selection and unlock state as the constructor but leaves screen and the
	 * images alone; it needs areaUnlocked allocated, so a MenuCanvas must have been built first.
	 */
	static void resetState() {
		areaUnlocked[0] = true;
		areaUnlocked[1] = false;
		areaUnlocked[2] = false;
		areaUnlocked[3] = false;
		justSaved = false;
		saveOk = false;
		menuIndex = 0;
		selectedArea = 0;
		saveSelected = true;
		continueSelected = true;
	}
	
	/**
	 * On failure the trace is printed and mapImage keeps its previous value, which is null on
	 * first load, so later drawImage calls on it would throw.
	 */
	private void loadMap() {
		try {
			mapImage = Image.createImage("/map.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * area is not range-checked; anything outside 0..3 throws.
	 */
	public void unlockArea(int area) {
		areaUnlocked[area] = true;
	}

	/**
	 * The map page paints its own full background and skips the bottom bar; every other page gets
	 * the background, its content, then the red bar and finally the soft-key labels on top.
	 */
	public void paint(Graphics g) {
		
		if (screen == 2) {
			drawMap(g);
		} else {
			drawBackground(g);
			
			if (screen == 1) {
				drawItemList(g);
			} else if (screen == 3) {
				drawSaveResult(g);
			} else if (screen == 4) {
				drawSaveConfirm(g);
			} else if (screen == 5) {
				drawGameOver(g);
			} else if (screen == 6) {
				drawEnding(g);
			} else {
				drawMainMenu(g);
			}
			
			// Page drawers leave narrow clips behind, so the full clip is restored before the
			// bottom bar is filled.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xff0000);
			g.fillRect(0, getHeight()-12, getWidth(), 12);
		}
		drawSoftKeys(g);
	}
	
	private void drawGameOver(Graphics g) {
		
		// Shows the header strip: a 100x27 clip centred at the top, with the image raised 156
		// pixels so its rows 156..182 appear; for a width of 128 the clip runs from x 14 to 113.
		g.setClip(getWidth()/2-50, 4, 100, 27);
		g.drawImage(mapImage, getWidth()/2-50-0, -156, Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
		
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		g.drawString("GAME OVER", getWidth()/2, 60, Graphics.BOTTOM|Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString("Continue Quest?", getWidth()/2, 80, Graphics.BOTTOM|Graphics.HCENTER);
		
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		// The chosen option is light text on a 26-pixel red box centred on that option's x
		// (width/2 minus or plus 15); the other option is plain red text.
		if (continueSelected) {
			g.setColor(0xff0000);
			g.drawString("NO", getWidth()/2+15, 90, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xff0000);
			g.fillRect(getWidth()/2-15-13, 87, 26, 16);
			g.setColor(0xeecaab);
			g.drawString("YES", getWidth()/2-15, 90, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.setColor(0xff0000);
			g.drawString("YES", getWidth()/2-15, 90, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xff0000);
			g.fillRect(getWidth()/2+15-13, 87, 26, 16);
			g.setColor(0xeecaab);
			g.drawString("NO", getWidth()/2+15, 90, Graphics.HCENTER|Graphics.TOP);

		}
	}
	
	private void drawEnding(Graphics g) {

		g.setClip(getWidth()/2-50, 4, 100, 27);
		g.drawImage(mapImage, getWidth()/2-50-0, -156, Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
		
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString("You've successfully", getWidth()/2, 35, Graphics.HCENTER|Graphics.TOP);
		g.drawString("retrieved each", getWidth()/2, 45, Graphics.HCENTER|Graphics.TOP);
		g.drawString("ingredient of the ", getWidth()/2, 55,Graphics.HCENTER|Graphics.TOP);
		g.drawString("life-saving potion.", getWidth()/2, 65,Graphics.HCENTER|Graphics.TOP);
		g.drawString("The ancient Tamkwok", getWidth()/2, 75,Graphics.HCENTER|Graphics.TOP);
		g.drawString("Tribe will be saved", getWidth()/2, 85,Graphics.HCENTER|Graphics.TOP);
		g.drawString("due to your efforts!", getWidth()/2, 95,Graphics.HCENTER|Graphics.TOP);
	}

	private void drawSaveConfirm(Graphics g) {
		
		g.setClip(getWidth()/2-50, 4, 100, 27);
		g.drawImage(mapImage, getWidth()/2-50-0, -156, Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString("Save Game?", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		// Same YES/NO highlight layout as the game-over page, 20 pixels higher.
		if (saveSelected) {
			g.setColor(0xff0000);
			g.drawString("NO", getWidth()/2+15, 70, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xff0000);
			g.fillRect(getWidth()/2-15-13, 67, 26, 16);
			g.setColor(0xeecaab);
			g.drawString("YES", getWidth()/2-15, 70, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.setColor(0xff0000);
			g.drawString("YES", getWidth()/2-15, 70, Graphics.HCENTER|Graphics.TOP);
			g.setColor(0xff0000);
			g.fillRect(getWidth()/2+15-13, 67, 26, 16);
			g.setColor(0xeecaab);
			g.drawString("NO", getWidth()/2+15, 70, Graphics.HCENTER|Graphics.TOP);
		}
	}

	private void drawSaveResult(Graphics g) {
		
		g.setClip(getWidth()/2-50, 4, 100, 27);
		g.drawImage(mapImage, getWidth()/2-50-0, -156, Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, getWidth(), getHeight());
		
		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		// saveOk holds the outcome of the last menu save, set in keyPressed before this page is
		// shown.
		if (saveOk) {
			g.drawString("Saved.", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.drawString("SAVE FAILED.", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
		}
		
	}

	private void drawMainMenu(Graphics g) {

		g.setClip(getWidth()/2-50, 4, 100, 27);
		g.drawImage(mapImage, getWidth()/2-50-0, -156, Graphics.LEFT|Graphics.TOP);
		
		//draw strings
		GameScreen.textBuffer.append("resume");
		// Each label is appended to the emptied shared buffer, drawn, then the buffer is cleared
		// so the next label does not carry the previous text.
		midlet.game.drawText(g, menuPositions[0][0], menuPositions[0][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		GameScreen.textBuffer.append("item list");
		midlet.game.drawText(g, menuPositions[1][0], menuPositions[1][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		GameScreen.textBuffer.append("view map");
		midlet.game.drawText(g, menuPositions[2][0], menuPositions[2][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		GameScreen.textBuffer.append("save game");
		midlet.game.drawText(g, menuPositions[3][0], menuPositions[3][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		// The sound label is built at paint time, so toggling and repainting shows the new
		// setting.
		GameScreen.textBuffer.append("sound  "+(ZipX.soundOn?"on":"off"));
		midlet.game.drawText(g, menuPositions[4][0], menuPositions[4][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		GameScreen.textBuffer.append("quit");
		midlet.game.drawText(g, menuPositions[5][0], menuPositions[5][1]);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		
		//draw item indicator
		int x = menuPositions[menuIndex][0]-12-2;
		int y = menuPositions[menuIndex][1]-1;
		g.setClip(x, y, 12, 11);
		g.drawImage(iconImage, x-24, y-0, Graphics.LEFT|Graphics.TOP);
	}
	

	private void drawItemList(Graphics g) {
		// Title strip for this page, cut from rows 141..150 of the map image.
		g.setClip(getWidth()/2-36, 9, 73, 10);
		g.drawImage(mapImage, getWidth()/2-36-0, -141, Graphics.LEFT|Graphics.TOP);
		
		//draw box
		g.setClip(40, 39, 14, 14);
		g.drawImage(iconImage, 65-90, 38, Graphics.LEFT|Graphics.TOP);
		
		//draw spare
		g.setClip(71, 40, 11, 11);
		// When the flag is false the sheet is drawn one cell width further right, so the clip
		// shows the neighbouring cell to its left; here no spare cells means an 11-pixel shift.
		g.drawImage(iconImage, 27-59+(GameScreen.spareCount>0?0:11)+5, 18, Graphics.LEFT|Graphics.TOP);
		
		g.setClip(0, 0, getWidth(), getHeight());
		
		//draw spare multiplier
		g.setColor(0x000000);
		// Two crossing lines form a small multiplication sign before the spare count drawn at
		// 91,42.
		g.drawLine(84, 43, 88, 47);
		g.drawLine(84, 47, 88, 43);
		GameScreen.textBuffer.append(GameScreen.spareCount);
		midlet.game.drawSmallText(g, 91, 42, 0xeecaab, 0);
		GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		
		//draw items
		g.setClip(27, 67, 12, 12);
		// Each item slot uses the same trick: its ownership flag chooses between two cells of
		// equal width, such as 12 pixels for the toadstool and 10 for the spray.
		g.drawImage(iconImage, 22-98+(GameScreen.hasToadstool?0:12)+5, 57, Graphics.LEFT|Graphics.TOP);
		g.setClip(48, 67, 12, 12);
		g.drawImage(iconImage, 58-68+(GameScreen.hasSeaweed?0:12)+5, 65, Graphics.LEFT|Graphics.TOP);
		g.setClip(68, 67, 14, 12);
		g.drawImage(iconImage, 49+(GameScreen.hasRemedy?0:14)+5, 41, Graphics.LEFT|Graphics.TOP);
		g.setClip(88, 65, 12, 14);
		g.drawImage(iconImage, 31+(GameScreen.hasBloom?0:12)+5, 50, Graphics.LEFT|Graphics.TOP);
		g.setClip(15, 92, 10, 14);
		g.drawImage(iconImage, -66+(GameScreen.hasSpray?0:10)+5, 77, Graphics.LEFT|Graphics.TOP);
		g.setClip(45, 92, 10, 14);
		g.drawImage(iconImage, 30+(GameScreen.hasKey?0:10)+5, 80, Graphics.LEFT|Graphics.TOP);
		g.setClip(73, 93, 12, 12);
		g.drawImage(iconImage, 56+(GameScreen.hasGemItem?0:12)+5, 93, Graphics.LEFT|Graphics.TOP);
		g.setClip(105, 93, 10, 13);
		g.drawImage(iconImage, 70+(GameScreen.hasFlame?0:10)+5, 81, Graphics.LEFT|Graphics.TOP);
	}
	
	private void drawMap(Graphics g) {
		
		//draw background
		g.setColor(0x988CF6);
		// Fills the screen, then shows the top 120 rows of the map image, centred, between y 2 and
		// 121.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(0, 2, getWidth(), 120);
		g.drawImage(mapImage, getWidth()/2, 2, Graphics.HCENTER|Graphics.TOP);	
		g.setClip(0, 0, getWidth(), getHeight());
		
		//draw blocks
		if (areaUnlocked[1]) {
			g.setClip(38, 73, 23, 30);
			g.drawImage(mapImage, 38-45, 75-122, Graphics.LEFT|Graphics.TOP);
		}
		
		if (areaUnlocked[2]) {
			g.setClip(33, 35, 21, 27);
			g.drawImage(mapImage, 33, 35-120, Graphics.LEFT|Graphics.TOP);
		}
		
		if (areaUnlocked[3]) {
			g.setClip(70, 28, 24, 27);
			g.drawImage(mapImage, 49, 28-120, Graphics.LEFT|Graphics.TOP);
		}
		
		g.setClip(0, 0, getWidth(), getHeight());
		//draw boxes
		g.setColor(0xff, 0x0, 0x0);
		// Each corner of the frame is two bars, 7x2 and 2x7, starting 2 pixels outside the area;
		// for area 0 the top-left bars start at 72,83 and the bottom-right ones end at 95,116.
		g.fillRect(areaStarts[selectedArea][0]-2, areaStarts[selectedArea][1]-2, 7, 2);
		g.fillRect(areaStarts[selectedArea][0]-2, areaStarts[selectedArea][1]-2, 2, 7);

		g.fillRect(areaEnds[selectedArea][0]-2, areaEnds[selectedArea][1]-7, 2, 7);
		g.fillRect(areaEnds[selectedArea][0]-7, areaEnds[selectedArea][1]-2, 7, 2);
		
		g.fillRect(areaEnds[selectedArea][0]-2, areaStarts[selectedArea][1]-2, 2, 7);
		g.fillRect(areaEnds[selectedArea][0]-7, areaStarts[selectedArea][1]-2, 7, 2);

		g.fillRect(areaStarts[selectedArea][0]-2, areaEnds[selectedArea][1]-7, 2, 7);
		g.fillRect(areaStarts[selectedArea][0]-2, areaEnds[selectedArea][1]-2, 7, 2);
	}


	private void drawBackground(Graphics g) {
		//draw background
		g.setColor(0xeecaab);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		//draw title bar
		g.setColor(0xff0000);
		g.fillRect(0, 0, getWidth(), 28);
		// The second red band sits at a fixed y of 148, not at getHeight.
		g.fillRect(0, 148, getWidth(), 13);
		
	}
	
	private void quitGame() {
		// Cleared first so keys arriving while the title screen takes over are dropped; menuIndex
		// and screen are reset so the next visit opens at the top of the main menu.
		active = false;
		
		midlet.game.releaseResources();
		midlet.showTitleCanvas();

		menuIndex = 0;
		screen = 0;
	}

	
	protected void keyPressed(int keyCode) {

		// Ignores keys while this canvas is being left or is hidden; showNotify sets active again.
		if (!active)
			return;
		
		int k = this.getGameAction(keyCode);
		
		// Back from the map or the item list returns the cursor to the entry that opened it; back
		// from the confirm page resets the cursor and the YES choice. On other pages it only
		// redraws.
		if (keyCode == -21) { //back softkey
			if (screen == 2) { //map
				screen = 0;
				menuIndex = 2;
			} else if (screen == 1) {
				screen = 0;
				menuIndex = 1;
			} else if (screen == 4) { //saving
				screen = 0;
				menuIndex = 0;
				saveSelected = true;
			}
			paint(this.getGraphics());
			flushGraphics();
		}
		
		// Two raw codes act as select; the direction branches below chain on this if, so they are
		// tried only for non-select keys.
		if (keyCode == -20 || keyCode == -23) { //select softkey
			//MAIN MENU
			if (screen == 0) { // MAIN MENU
				switch (menuIndex) {
				case 0:
					// Deactivated before the game becomes current; justSaved is cleared because
					// play may have changed since the save.
					active = false;
					paint(this.getGraphics());
					flushGraphics();
					ZipX.display.setCurrent(midlet.game);
					justSaved = false;
					break;
				case 1:
					screen = 1;
					paint(this.getGraphics());
					flushGraphics();
					break;
				case 2:
					screen = 2;
					// The map cursor starts on the area of the current level.
					selectedArea = GameScreen.level;
					paint(this.getGraphics());
					flushGraphics();
					break;
				case 3:
					screen = 3;
					if (midlet.saveGame()) {
						justSaved = true;
						saveOk = true;
					} else {
						// A failed save may already have deleted the earlier one, so quitting asks again.
						justSaved = false;
						saveOk = false;
					}
					paint(this.getGraphics());
					flushGraphics();
					break;
				case 4:
					ZipX.toggleSound();
					paint(this.getGraphics());
					flushGraphics();
					break;
				case 5:
					// justSaved is true only after a successful save from this menu with no resume
					// since, so quitting then skips the save prompt.
					if (!justSaved) {
						// serviceRepaints makes the confirm page paint before the key handler
						// returns.
						screen = 4;
						repaint();
						serviceRepaints();
					} else {
						quitGame();
						justSaved = false;
					}
					break;
				}
				
			//TELEPORT
			} else if (screen == 2) {
				// Teleporting resets the menu to the top of the main page and hands control to a
				// loading screen that builds the chosen area.
				if (areaUnlocked[selectedArea] || selectedArea == 0) {
					screen = 0;
					menuIndex = 0;
					active = false;
					midlet.loadingScreen = new GameScreen2(midlet, selectedArea, false, false, 0);
					midlet.loadingScreen.showCanvas();
				}
			//SAVING
			} else if (screen == 4) { 
				// YES saves and NO skips the save; either way the game quits, and the save result
				// is not shown here.
				if (saveSelected) {
					midlet.saveGame();
				}
				quitGame();
			//SAVE RESULT
			} else if (screen == 3) { 
				screen = 0;
				menuIndex = 0;
				paint(this.getGraphics());
				flushGraphics();
			} else if (screen == 5) { //GAME OVER
				// Stats are reset whether or not the player continues; continuing reloads the
				// current level, while declining moves to the save confirm page, which then quits.
				midlet.game.resetStats();
				if (continueSelected) {
					screen = 0;
					menuIndex = 0;
					active = false;
					midlet.loadingScreen = new GameScreen2(midlet, GameScreen.level, false, false, 0);
					midlet.loadingScreen.showCanvas();
				} else {
					screen = 4;
					paint(this.getGraphics());
					flushGraphics();
				}
			} else if (screen == 6) { //ending
				quitGame();
			}
		}
		
		//right
		else if (keyCode == Canvas.KEY_NUM6 || k == Canvas.RIGHT) {
			// On the main menu right acts like down; on the two YES/NO pages it toggles the
			// choice, as left does.
			if (screen == 0) { //menu
				moveDown();
			} else if (screen == 2) { //map
				// Map moves follow a fixed graph of the four areas: right 1 to 0 and 2 to 3, down
				// 3 to 0 and 2 to 1, left 0 to 1 and 3 to 2, up 0 to 3 and 1 to 2. Moves into 1, 2
				// or 3 from 0 or 1 need that area unlocked.
				if (selectedArea == 1) {
					selectedArea = 0;
				} else if (selectedArea == 2) {
					if (areaUnlocked[3])
						selectedArea = 3;
				}
				paint(this.getGraphics());
				flushGraphics();
			} else if (screen == 4) {
				saveSelected = !saveSelected;
				paint(this.getGraphics());
				flushGraphics();
			} else if (screen == 5) {
				continueSelected = !continueSelected;
				paint(this.getGraphics());
				flushGraphics();
			}
		}
		else if (keyCode == Canvas.KEY_NUM8 || k == Canvas.DOWN) { //KEY DOWN
			if (screen == 0) { //menu
				moveDown();
			} else if (screen == 2) { //map
				if (selectedArea == 3) {
					selectedArea = 0;
				} else if (selectedArea == 2) {
					selectedArea = 1;
				}
				paint(this.getGraphics());
				flushGraphics();
			}
		}
		
		//LEFT
		else if (keyCode == Canvas.KEY_NUM4 || k == Canvas.LEFT) {
			if (screen == 0) { //menu
				moveUp();
			} else if (screen == 2) { //map
				if (selectedArea == 0) {
					if (areaUnlocked[1])
						selectedArea = 1;
				} else if (selectedArea == 3) {
					selectedArea = 2;
				}
				paint(this.getGraphics());
				flushGraphics();
			//SAVING
			} else if (screen == 4) {
				saveSelected = !saveSelected;
				paint(this.getGraphics());
				flushGraphics();
			} else if (screen == 5) { //GAME OVER
				continueSelected = !continueSelected;
				paint(this.getGraphics());
				flushGraphics();
			}
		}
		
		
		else if (keyCode == Canvas.KEY_NUM2 || k == Canvas.UP) {
			if (screen == 0) { //menu
				moveUp();
			} else if (screen == 2) { //map
				if (selectedArea == 0) {
					if (areaUnlocked[3])
						selectedArea = 3;
				} else if (selectedArea == 1) {
					if (areaUnlocked[2])
						selectedArea = 2;
				}
				paint(this.getGraphics());
				flushGraphics();
			}
		}
		
	}

	/**
	 * Wraps from the last entry (5) back to 0 and redraws at once.
	 */
	private void moveDown() {
		menuIndex++;
		if (menuIndex > 5) {
			menuIndex = 0;
		}
		paint(this.getGraphics());
		flushGraphics();
	}

	/**
	 * Wraps from 0 to the last entry (5).
	 */
	private void moveUp() {
		menuIndex--;
		if (menuIndex < 0) {
			menuIndex = 5;
		}
		paint(this.getGraphics());
		flushGraphics();
	}

	/**
	 * Left labels sit at x 2. "back" is right-aligned assuming 4 pixels per character: on a
	 * 128-pixel-wide screen it starts at x 105. The item list falls into the final branch and
	 * shows back only.
	 */
	private void drawSoftKeys(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		if (screen == 0) {
			GameScreen.textBuffer.append("select");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else if (screen == 2) {
			GameScreen.textBuffer.append("back");
			int charWidth = 4;
			midlet.game.drawText(g, getWidth()-6*charWidth+1, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
			GameScreen.textBuffer.append("select");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else if (screen == 3) {
			GameScreen.textBuffer.append("ok");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else if (screen == 4) { //quit confirm
			GameScreen.textBuffer.append("back");
			int charWidth = 4;
			midlet.game.drawText(g, getWidth()-6*charWidth+1, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
			GameScreen.textBuffer.append("select");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else if (screen == 5) { //game over
			GameScreen.textBuffer.append("select");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else if (screen == 6) { //ending
			GameScreen.textBuffer.append("ok");
			midlet.game.drawText(g, 2, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		} else {
			GameScreen.textBuffer.append("back");
			int charWidth = 4;
			midlet.game.drawText(g, getWidth()-6*charWidth+1, getHeight()-9-1);
			GameScreen.textBuffer.delete(0, GameScreen.textBuffer.length());
		}
		
	}
	
	/**
	 * Starts true; set false in keyPressed whenever control leaves for the game, a loading screen
	 * or the title.
	 */
	private boolean active = true;
	
	protected void hideNotify() {
		// The intro keeps playing only when the display now shows midlet.titleCanvas.
		if (ZipX.display.getCurrent() != midlet.titleCanvas)
			midlet.stopIntro();
	}
	
	protected void showNotify() {
		// Draws straight to the off-screen buffer and also asks for a normal repaint, so the
		// canvas is current the moment it shows.
		active = true;
		paint(this.getGraphics());
		flushGraphics();
		repaint();
	    serviceRepaints();
	    // With sound on, the game-over page restarts the ending music and every other page
	    // restarts the intro.
	    if (midlet.soundOn)
	    	if (screen != 5)
	    		midlet.restartIntro();
	    	else {
	    		try {
	    			if (midlet.soundOn) {
	    				midlet.restartEnd();
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    }
	}

}
