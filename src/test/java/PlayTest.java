/*
 * Plays level 0 and the swimming level through the Phone harness. It moves the player by keys or
 * places it with stand, then checks GameScreen's static fields and its tile map, reading private
 * fields by reflection. stand and tile are also used by the other test classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Jobs 3 and 9-13: a new game and play in level 0, and swimming in level 1.
 */
public class PlayTest
{
   static final int UP = -1, DOWN = -2, RIGHT = -4;

   /**
    * Puts the player at rest at a place in the level, as if it had walked there.
    */
   static void stand(int x, int y) throws Exception
   {
      // Speeds are zeroed before the position is set, so the player carries no motion into the new
      // place.
      GameScreen.velocityX = 0;
      GameScreen.velocityY = 0;
      GameScreen.playerX = x;
      GameScreen.playerY = y;
      // The 200 ms let the game loop run frames at the new position before the caller checks
      // anything.
      Thread.sleep(200);
   }

   static int tile(int col, int row) throws Exception
   {
      // tileMap is indexed by column first, then by row.
      return ((int[][])Phone.field(GameScreen.class, "tileMap"))[col][row];
   }

   @Test
   public void newGameTellsTheStoryThenStartsLevelZero() throws Exception
   {
      Phone.menu();
      Phone.press(Phone.SELECT);
      assertTrue(TitleCanvas.showStory);
      Phone.press(DOWN, 20);
      // Twenty DOWNs reach the story's scroll limit of -120.
      assertEquals(-120, Phone.field(TitleCanvas.class, "scrollOffset"));

      Phone.press(Phone.SELECT);
      // The test waits for the item list and the loading screen in turn; play starts on the left
      // soft key.
      Phone.waitFor(() -> (Boolean)Phone.field(GameScreen2.class, "showingItems"));
      Phone.waitFor(() -> Phone.current() == ZipX.loadingScreen);
      assertEquals(0, GameScreen.level);

      Phone.press(Phone.LEFT_SOFT);
      Phone.waitFor(() -> Phone.current() == ZipX.game);
      assertEquals(80, GameScreen.playerX);
      assertEquals(370, GameScreen.playerY);
   }

   @Test
   public void movingWalksToAWallJumpsAndFalls() throws Exception
   {
      Phone.newGame();
      stand(360, 370);
      Phone.press(RIGHT);
      // The wall stops the walk at x 402 with no horizontal speed.
      Phone.waitFor(() -> GameScreen.playerX == 402 && GameScreen.velocityX == 0);

      Phone.press(UP);
      Phone.waitFor(() -> GameScreen.playerY < 370 - 20);
      // The jump rises more than 20 pixels and lands back on y 370 without costing health.
      Phone.waitFor(() -> GameScreen.playerY == 370 && GameScreen.velocityY == 0);
      assertEquals(100, GameScreen.health);

      // off the top of the stairs down to the floor
      stand(550, 230);
      Phone.press(RIGHT);
      Phone.waitFor(() -> GameScreen.health < 100);
      // The fall from y 230 to the floor costs 25 health, 100 to 75.
      assertEquals(75, GameScreen.health);
   }

   @Test
   public void pickupsScoreCountAndHealAndCoinsStayTaken() throws Exception
   {
      Phone.newGame();
      GameScreen.score = 14950;
      Phone.press(RIGHT);
      Phone.waitFor(() -> GameScreen.spareCount == 1);
      // From 14950 the pickups add 100 to make 15050, lives rise from 3 to 4, and the coin's tile
      // becomes 0.
      assertEquals(15050, GameScreen.score);
      assertEquals(4, GameScreen.lives);
      assertEquals(0, tile(7, 19));

      GameScreen.health = 50;
      Phone.waitFor(() -> GameScreen.playerX > 360);
      // Health set to 50 reads 75 once the player passes x 360, and the key and the spray are held
      // by then.
      assertEquals(75, GameScreen.health);
      assertTrue(GameScreen.hasKey);
      assertTrue(GameScreen.hasSpray);

      // the map reloads the level: the coin stays taken, the spare comes back
      Phone.playArea();
      assertEquals(0, tile(7, 19));
      // On reload the coin tile stays 0, while the spare's tile at column 9 is back as 5.
      assertEquals(5, tile(9, 19));
   }

   @Test
   public void hazardsHurtThenDeathWithoutLivesEndsTheGame() throws Exception
   {
      Phone.newGame();
      // the pit sends the player back to the checkpoint for a life
      stand(830, 360);
      Phone.waitFor(() -> GameScreen.lives == 2);
      // The pit costs one life and puts the player back at x 79.
      assertEquals(79, GameScreen.playerX);

      // the hurting floor tile
      stand(682, 370);
      // Each hit from the tile takes 10 health, 100 to 90.
      Phone.waitFor(() -> GameScreen.health == 90);

      // a spare medi-pack takes the fatal hit
      GameScreen.spareCount = 1;
      GameScreen.health = 10;
      Phone.waitFor(() -> GameScreen.spareCount == 0);
      // At 10 health the spare pack is used instead of a life, so health is 40 or more and lives
      // stay at 2.
      assertTrue(GameScreen.health >= 40);
      assertEquals(2, GameScreen.lives);

      GameScreen.lives = 0;
      GameScreen.health = 10;
      stand(682, 370);
      Phone.waitFor(() -> Phone.current() == ZipX.menu);
      assertEquals(5, MenuCanvas.screen);
      // With no lives left, the fatal hit opens game over, screen 5, and lives drop to -1.
      assertEquals(-1, GameScreen.lives);
   }

   @Test
   public void useActsOnlyWithTheLevelsObject() throws Exception
   {
      Phone.newGame();
      Phone.press('5');
      assertEquals("you don't have", Phone.field(GameScreen.class, "messageLine1").toString());
      // Use without the spray shows the message and leaves sprayTimer at 0.
      assertEquals(0, GameScreen.sprayTimer);

      GameScreen.hasSpray = true;
      stand(700, 370);
      Phone.press('5');
      assertTrue(GameScreen.sprayTimer > 0);
      int[] spike = null;
      // The entry whose first value is 2 is taken as the spike; its third value falling below 300
      // shows that it lifts.
      for(Object entry : (Vector)Phone.field(GameScreen.class, "firstQuarterItems"))
         if(((int[])entry)[0] == 2)
            spike = (int[])entry;
      assertNotNull(spike);
      int[] lifted = spike;
      Phone.waitFor(() -> lifted[2] < 300);
      // The lifted spike does no harm, so health stays 100.
      assertEquals(100, GameScreen.health);
   }

   @Test
   public void pauseStopsTheLoopAndTakesCodes() throws Exception
   {
      Phone.newGame();
      Phone.pause();
      int frame = (Integer)Phone.field(GameScreen.class, "frameCounter");
      Thread.sleep(300);
      // While paused, frameCounter does not change for 300 ms.
      assertEquals(frame, Phone.field(GameScreen.class, "frameCounter"));
      assertFalse(MenuCanvas.areaUnlocked[3]);

      Phone.press('0');
      Phone.press('#');
      assertTrue(MenuCanvas.areaUnlocked[1] && MenuCanvas.areaUnlocked[2] && MenuCanvas.areaUnlocked[3]);

      Phone.press(Phone.LEFT_SOFT);
      // The left soft key resumes play, and frames are counted again.
      Phone.waitFor(() -> (Integer)Phone.field(GameScreen.class, "frameCounter") > frame);
   }

   @Test
   public void swimmingDrainsEnergyAndBubblesRefillIt() throws Exception
   {
      Phone.newGame();
      Phone.unlockAll();
      // the map, from area 0 left to area 1
      Phone.playArea(-3);
      assertEquals(1, GameScreen.level);

      // In the water energy drains below 100, and UP swims the player upward.
      Phone.waitFor(() -> GameScreen.energy < 100);
      int y = GameScreen.playerY;
      Phone.press(UP);
      Phone.waitFor(() -> GameScreen.playerY < y);

      stand(310, 200);
      GameScreen.energy = 50;
      // At (310, 200) bubbles refill energy from 50 to 100.
      Phone.waitFor(() -> GameScreen.energy == 100);
   }
}
