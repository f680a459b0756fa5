/*
 * Tests the in-game menu on MenuCanvas, saving and loading through the record store named zx, and
 * game over. Tests move through screens by key presses via Phone, then check MenuCanvas.screen,
 * private flags read by reflection and GameScreen's static fields. The screens asserted here are 0
 * the menu list, 1 the item list, 2 the map, 3 the save result, 4 the quit question and 5 game
 * over. To prove a load restores state, a test overwrites the static fields after saving and
 * checks that the saved values come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Config;

/**
 * Jobs 4 and 16-20: the in-game menu, saved games and game over.
 */
public class MenuTest
{
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   /**
    * Deletes the store so that the next load finds no saved game; the exception thrown when there
    * is none is ignored.
    */
   static void forgetSavedGame()
   {
      try
      {
         RecordStore.deleteRecordStore("zx");
      }catch(Exception e){}
   }

   static boolean savedGameExists()
   {
      try
      {
         // Opening without create fails when the store is absent, so getting here means a save was
         // written.
         RecordStore.openRecordStore("zx", false).closeRecordStore();
         return true;
      }catch(Exception e){ return false; }
   }

   /**
    * "saved game" on the title, through the loading screen into play.
    */
   static void loadSavedGame() throws Exception
   {
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
      // DOWN moves the title cursor to the second item, saved game.
      Phone.press(DOWN);
      Phone.press(Phone.SELECT);
      Phone.play();
   }

   @Test
   public void savedGameBringsBackWhatWasSaved() throws Exception
   {
      Phone.newGame();
      Phone.press(RIGHT);
      // x 402 is where the wall stops a walk right in level 0.
      Phone.waitFor(() -> GameScreen.playerX == 402);
      GameScreen.health = 70;
      ZipX.menu.unlockArea(2);

      Phone.gameMenu();
      // Three DOWNs reach the save item; its result shows on screen 3.
      Phone.press(DOWN, 3);
      Phone.press(Phone.SELECT);
      assertEquals(3, MenuCanvas.screen);
      assertTrue((Boolean)Phone.field(MenuCanvas.class, "saveOk"));
      Phone.press(Phone.SELECT);
      // quit right after a save goes to the title without asking
      Phone.press(UP);
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);

      // The fields are overwritten so that each assertion after the load can only pass if the save
      // restored it.
      GameScreen.score = 0;
      GameScreen.health = 100;
      GameScreen.hasKey = false;
      GameScreen.level0Coins.removeAllElements();
      MenuCanvas.areaUnlocked[2] = false;
      loadSavedGame();
      assertEquals(0, GameScreen.level);
      assertEquals(402, GameScreen.playerX);
      assertEquals(370, GameScreen.playerY);
      assertEquals(500, GameScreen.score);
      assertEquals(3, GameScreen.lives);
      assertEquals(70, GameScreen.health);
      assertTrue(GameScreen.hasKey && GameScreen.hasSpray);
      assertTrue(MenuCanvas.areaUnlocked[2]);
      assertEquals(0, PlayTest.tile(7, 19));
   }

   @Test
   public void aSaveThatFailsAfterAGoodOneSaysSoAndQuitAsks() throws Exception
   {
      Phone.newGame();
      Phone.gameMenu();
      Phone.press(DOWN, 3);
      Phone.press(Phone.SELECT);
      assertTrue((Boolean)Phone.field(MenuCanvas.class, "saveOk"));
      Phone.press(Phone.SELECT);

      // a folder in place of the store's file: the store can be neither deleted nor written
      File store = Files.walk(Config.getConfigPath().toPath()).filter(p -> p.endsWith("zx.rs")).findFirst().get().toFile();
      store.delete();
      new File(store, "x").mkdirs();
      // Saving again now fails, so screen 3 shows saveOk false.
      Phone.press(DOWN, 3);
      Phone.press(Phone.SELECT);
      assertEquals(3, MenuCanvas.screen);
      assertFalse((Boolean)Phone.field(MenuCanvas.class, "saveOk"));
      Phone.press(Phone.SELECT);
      Phone.press(UP);
      Phone.press(Phone.SELECT);
      // Because the last save failed, quit asks the question on screen 4 instead of going to the
      // title.
      assertEquals(4, MenuCanvas.screen);
      // The folder is emptied and removed so later tests can write the store again.
      new File(store, "x").delete();
      store.delete();
   }

   @Test
   public void savedGameWithoutARecordStartsANewGame() throws Exception
   {
      Phone.menu();
      forgetSavedGame();
      GameScreen.score = 700;
      loadSavedGame();
      assertEquals(0, GameScreen.level);
      // With no record, saved game starts a new game: level 0, x 80, and the score of 700 set
      // before is back to 0.
      assertEquals(80, GameScreen.playerX);
      assertEquals(0, GameScreen.score);
   }

   @Test
   public void loadingASavedGameBringsBackCoinsTakenSinceInLevelThree() throws Exception
   {
      Phone.newGame();
      Phone.gameMenu();
      Phone.press(DOWN, 3);
      Phone.press(Phone.SELECT);
      Phone.press(Phone.SELECT);
      // resume shows the game paused
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.game);
      Phone.press('0');
      // Typed while paused after the resume, '0' then '#' unlock every area.
      Phone.press('#');
      Phone.playArea(UP);
      Phone.press(RIGHT);
      // Walking right in level three takes one coin, kept in level3Coins.
      Phone.waitFor(() -> GameScreen.level3Coins.size() == 1);

      // resuming cleared the save, so quit asks; NO keeps the saved game as it was
      Phone.gameMenu();
      Phone.press(UP);
      Phone.press(Phone.SELECT);
      // RIGHT moves the quit question to NO, so SELECT leaves without saving.
      Phone.press(RIGHT);
      Phone.press(Phone.SELECT);
      loadSavedGame();
      assertEquals(0, GameScreen.level);
      // The save came before the level-three coin, so the loaded game is level 0 with no such
      // coin.
      assertEquals(0, GameScreen.level3Coins.size());
   }

   @Test
   public void resumeShowsTheGamePausedAndTheItemListGoesBack() throws Exception
   {
      Phone.newGame();
      Phone.gameMenu();
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.game);
      // Resume, the first item, returns to the game without starting the loop; the left soft key
      // then starts it.
      assertNull(ZipX.gameThread);
      Phone.press(Phone.LEFT_SOFT);
      Phone.waitFor(() -> ZipX.gameThread != null);

      Phone.gameMenu();
      Phone.press(DOWN);
      Phone.press(Phone.SELECT);
      // The second item opens the item list on screen 1; the right soft key returns to the menu
      // list with the cursor still on item 1.
      assertEquals(1, MenuCanvas.screen);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MenuCanvas.screen);
      assertEquals(1, Phone.field(MenuCanvas.class, "menuIndex"));
   }

   @Test
   public void theMapMovesOnlyToUnlockedAreasAndPlaysTheChosenOne() throws Exception
   {
      Phone.newGame();
      Phone.gameMenu();
      Phone.press(DOWN, 2);
      Phone.press(Phone.SELECT);
      assertEquals(2, MenuCanvas.screen);
      Phone.press(LEFT);
      Phone.press(UP);
      // From area 0, LEFT and UP lead only to locked areas, so the selection stays at 0.
      assertEquals(0, MenuCanvas.selectedArea);

      ZipX.menu.unlockArea(1);
      Phone.press(LEFT);
      // Once area 1 is unlocked, LEFT moves there and SELECT loads level 1.
      assertEquals(1, MenuCanvas.selectedArea);
      Phone.press(Phone.SELECT);
      Phone.play();
      assertEquals(1, GameScreen.level);
   }

   @Test
   public void quitAsksToSaveAndOnlyYesSaves() throws Exception
   {
      Phone.newGame();
      forgetSavedGame();
      Phone.gameMenu();
      Phone.press(UP);
      Phone.press(Phone.SELECT);
      assertEquals(4, MenuCanvas.screen);
      Phone.press(RIGHT);
      // RIGHT selects NO on the quit question, and no store is written.
      assertFalse(MenuCanvas.saveSelected);
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
      assertFalse(savedGameExists());

      // Two SELECTs from the title start a new game again, as in Phone.newGame.
      Phone.press(Phone.SELECT);
      Phone.press(Phone.SELECT);
      Phone.play();
      Phone.gameMenu();
      Phone.press(UP);
      Phone.press(Phone.SELECT);
      // YES is selected by default, and it writes the store before the title shows.
      assertTrue(MenuCanvas.saveSelected);
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
      assertTrue(savedGameExists());
   }

   @Test
   public void theSoundItemFlipsTheStoredSetting() throws Exception
   {
      Phone.newGame();
      boolean before = ZipX.soundOn;
      Phone.gameMenu();
      Phone.press(DOWN, 4);
      Phone.press(Phone.SELECT);
      assertEquals(!before, ZipX.soundOn);
      // Resetting the field and reloading the record shows that the flip was stored.
      ZipX.soundOn = before;
      ZipX.loadRecord();
      assertEquals(!before, ZipX.soundOn);
   }

   static void dieWithoutLives() throws Exception
   {
      GameScreen.lives = 0;
      GameScreen.health = 10;
      // With no lives and 10 health, a hit on the hurting floor tile at (682, 370) opens game
      // over, screen 5.
      PlayTest.stand(682, 370);
      Phone.waitFor(() -> Phone.current() == ZipX.menu);
      assertEquals(5, MenuCanvas.screen);
      // the game's last frame ends before the player can answer
      Phone.waitFor(() -> !ZipX.gameThread.isAlive());
   }

   @Test
   public void gameOverContinuesTheLevelOrGoesToTheTitle() throws Exception
   {
      Phone.newGame();
      GameScreen.score = 500;
      dieWithoutLives();
      Phone.press(Phone.SELECT);
      Phone.play();
      assertEquals(0, GameScreen.level);
      assertEquals(3, GameScreen.lives);
      assertEquals(100, GameScreen.health);
      // Continue, the default, restarts level 0 with 3 lives and full health, and the score of 500
      // is reset to 0.
      assertEquals(0, GameScreen.score);

      dieWithoutLives();
      Phone.press(RIGHT);
      assertFalse(MenuCanvas.continueSelected);
      Phone.press(Phone.SELECT);
      // With the other choice selected, SELECT shows the quit question on screen 4, and its
      // default leads to the title.
      assertEquals(4, MenuCanvas.screen);
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
   }
}
