/*
 * Drives the screen shown between levels: a reward message first when one is pending, then a
 * progress bar while the level loads in run, then a list of items to find, and finally hands the
 * display to the game. All state lives in static fields, so every instance shares one set of
 * values. Three flags pick what paint draws. Run waits for the first paint, loads the level, and
 * switches to the item list, while the left soft key moves from reward to loading and from items
 * to play.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen2 extends GameCanvas implements Runnable
{
	private static ZipX midlet;
	/**
	 * Loading percentage from 0 to 100, clamped in advanceProgress; paint also uses it directly as
	 * the bar's filled width in pixels because the bar is 100 pixels wide.
	 */
	private static int progress;
	private static int reward;
	/**
	 * Handshake with run: paint sets it to true at its end, and run polls it before loading.
	 */
	private static boolean painted;
	private static boolean resetHealth;
	private static boolean savedGame;
	private static int level;
	/**
	 * Screen selection for paint: rewardShown takes precedence over showingItems, and with neither
	 * set the progress bar is drawn.
	 */
	private static boolean showingItems;
	private static boolean rewardShown;

	public GameScreen2(ZipX midlet, int level, boolean resetHealth, boolean savedGame, int reward)
	{
		// A false argument keeps key events for game keys delivered to keyPressed rather than
		// suppressed.
		super(false);
		GameScreen2.midlet = midlet;
		GameScreen2.progress = 0;
		GameScreen2.painted = false;
		GameScreen2.showingItems = false;
		GameScreen2.reward = reward;
		GameScreen2.level = level;
		GameScreen2.resetHealth = resetHealth;
		GameScreen2.savedGame = savedGame;
	}
	
	void showCanvas()
	{
		// With a reward, the loading thread is held back until the left soft key dismisses
		// the reward message.
		if (GameScreen2.reward > 0)
			GameScreen2.rewardShown = true;
		else
			new Thread(GameScreen2.midlet.loadingScreen).start();

		// Draws and flushes this canvas's buffer before the display switches to the loading
		// screen; paint also sets painted here.
		paint(getGraphics());
		flushGraphics();
		GameScreen2.midlet.display.setCurrent(GameScreen2.midlet.loadingScreen);
		GameScreen2.midlet.loadingScreen.repaint();
		GameScreen2.midlet.loadingScreen.serviceRepaints();
	}
	
	public void run()
	{
		//wait until the screen has been painted once
		while (!GameScreen2.painted)
		{
			try
			{
				// Polls every 25 ms; the loop ends only once paint has run since painted was last
				// cleared.
				Thread.sleep(25);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		//load main canvas

		repaint();
		serviceRepaints();

		// A saved game goes through level 0, and loadGame then restores the saved level; level -1
		// starts a new game.
		if(GameScreen2.savedGame)
		{
			GameScreen2.midlet.game.restartLevel(0, GameScreen2.resetHealth, GameScreen2.savedGame);
		}
		else if(GameScreen2.level == -1)
		{
			GameScreen2.midlet.game.startNewGame();
		}
		else
		{
			GameScreen2.midlet.game.restartLevel(GameScreen2.level, GameScreen2.resetHealth, GameScreen2.savedGame);
		}

		// From here paint shows the item list; progress and painted go back to their constructor
		// values before the final repaint, which sets painted again.
		GameScreen2.showingItems = true;

		GameScreen2.progress = 0;
		GameScreen2.painted = false;
		repaint();
		serviceRepaints();
		
	}
	
	void startMain()
	{
		// create thread to drive the game screen
		GameScreen2.midlet.gameThread = new Thread(GameScreen2.midlet.game);
		// Starts the game on its own thread, stored on the midlet, before the display switches to
		// the game.
		GameScreen2.midlet.gameThread.start();
		GameScreen2.midlet.display.setCurrent(GameScreen2.midlet.game);
	}
	
	public void advanceProgress()
	{
		// Each call adds 10, so ten calls fill the bar; an eleventh would reach 110 and is clamped
		// back to 100.
		GameScreen2.progress += 10;

		if(GameScreen2.progress > 100)
		{
			GameScreen2.progress = 100;
		}
		// Draws and flushes immediately, then also requests a repaint and waits for it to be
		// serviced.
		paint(getGraphics());
		flushGraphics();
		repaint();
		serviceRepaints();
	}
	
	public void paint(Graphics g)
	{
		// paints the loading, item list or reward screen
		g.setColor(0xeecaab);
		// Background, then a red band 28 pixels tall at the top and a 13-pixel band from y 148,
		// drawn on every screen.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xff0000);
		g.fillRect(0, 0, getWidth(), 28);
		g.fillRect(0, 148, getWidth(), 13);

		// The clip limits the image to a 100 by 27 window centred at the top; with the image drawn
		// 156 pixels above the screen, screen row 4 shows image row 160.
		g.setClip(getWidth() / 2 - 50, 4, 100, 27);
		g.drawImage(MenuCanvas.mapImage, getWidth() / 2 - 50 - 0, -156, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());

		if (GameScreen2.rewardShown)
		{
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0xff0000);
			// Rewards other than 1 to 3 draw no message, but the ok label is still drawn.
			switch (GameScreen2.reward)
			{
			case 1:
				g.drawString("Congratulations, you", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);
				g.drawString("found the", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Rejuvenating Toadstool!", getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				g.drawString("Congratulations, you", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);
				g.drawString("found the", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Mariner's Seaweed!", getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
				break;
			case 3:
				g.drawString("Congratulations, you", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);
				g.drawString("found the", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Ancestral Remedy!", getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			// The soft key label goes through the game's shared text buffer, which is emptied
			// right after drawing so the next label does not append to this one.
			GameScreen2.midlet.game.textBuffer.append("ok");
			GameScreen2.midlet.game.drawText(g, 2, getHeight() - 9 - 1);
			GameScreen2.midlet.game.textBuffer.delete(0, GameScreen2.midlet.game.textBuffer.length());
		}
		else if (GameScreen2.showingItems)
		{
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(0xff0000);
			g.drawString("Find These Items", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Reads the level held by GameScreen, not this class's level field, which can be -1
			// for a new game or 0 for a saved one; levels outside 0 to 3 list no items.
			if (GameScreen.level == 0)
			{
				g.drawString("Potion ingredient:", getWidth()/2, 55, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Rejuvenating Toadstool", getWidth()/2, 65, Graphics.HCENTER | Graphics.TOP);

				g.drawString("Action objects:", getWidth()/2, 80, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Bug repellent", getWidth()/2, 90, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Skeleton Key", getWidth()/2, 100, Graphics.HCENTER | Graphics.TOP);
			}
			else if (GameScreen.level == 1)
			{
				g.drawString("Potion ingredient:", getWidth()/2, 55, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Mariner's Seaweed", getWidth()/2, 65, Graphics.HCENTER | Graphics.TOP);

				g.drawString("Action object:", getWidth()/2, 80, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Jade of Passage", getWidth()/2, 90, Graphics.HCENTER | Graphics.TOP);
			}
			else if (GameScreen.level == 2)
			{
				g.drawString("Potion ingredient:", getWidth()/2, 55, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Ancestral Remedy", getWidth()/2, 65, Graphics.HCENTER | Graphics.TOP);

				g.drawString("Action object:", getWidth()/2, 80, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Sacred Flame", getWidth()/2, 90, Graphics.HCENTER | Graphics.TOP);
			}
			else if (GameScreen.level == 3)
			{
				g.drawString("Final ingredient:", getWidth()/2, 55, Graphics.HCENTER | Graphics.TOP);
				g.drawString("The Widow's Bloom", getWidth()/2, 65, Graphics.HCENTER | Graphics.TOP);
			}

			g.setColor(0xff0000);
			g.fillRect(0, this.getHeight()-12, this.getWidth(), 12);
			GameScreen2.midlet.game.textBuffer.append("play");
			GameScreen2.midlet.game.drawText(g, 2, getHeight() - 9 - 1);
			GameScreen2.midlet.game.textBuffer.delete(0, GameScreen2.midlet.game.textBuffer.length());
		}
		else
		{
			//Draw progress bar
			g.setColor(0,0,0);
			g.drawString("Loading...", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
			g.setColor(255,255,255);
			g.fillRect(getWidth() / 2 - 50, 70, 100, 12);
			g.setColor(255,0,0);
			// Filled width equals progress, for example 30 after three calls to advanceProgress
			// gives 30 of the bar's 100 pixels.
			g.fillRect(getWidth() / 2 - 50, 70, GameScreen2.progress, 12);
		}

		// Set last so run's wait ends only after a full frame has been drawn.
		GameScreen2.painted = true;
	}

	protected void keyPressed(int keyCode) //input event handler for keys
	{
		getGameAction(keyCode);

		// -20 is the left soft key code
		if(keyCode == -20)
		{
			// Starts the loading thread that showCanvas held back for the reward message.
			if (GameScreen2.rewardShown)
			{
				// Clearing the flag first makes the paint below draw the progress bar, or the item
				// list if showingItems is already set.
				GameScreen2.rewardShown = false;
				new Thread(GameScreen2.midlet.loadingScreen).start();
				paint(getGraphics());
				flushGraphics();
				GameScreen2.midlet.display.setCurrent(GameScreen2.midlet.loadingScreen);
				GameScreen2.midlet.loadingScreen.repaint();
				GameScreen2.midlet.loadingScreen.serviceRepaints();
			}
			else if (GameScreen2.showingItems)
			{
				// While the bar is showing neither flag is set, so the key does nothing until the
				// item list appears.
				GameScreen2.showingItems = false;
				startMain();
			}
		}
	}
}
