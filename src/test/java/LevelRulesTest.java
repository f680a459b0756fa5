/*
 * Plays levels one to three through the Phone harness. Each test starts a new game, unlocks areas
 * and items with the pause code, picks an area on the map, places the player with PlayTest.stand
 * and presses keys. It then checks the effect on the static fields of GameScreen and MenuCanvas.
 * The game runs on its own thread, so results are awaited by polling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of levels 1-3 that the jobs rest on: each level's action object, its checkpoint, and
 * the map that opens when the ingredient was taken before.
 */
public class LevelRulesTest
{
   /**
    * Key codes as the emulated phone sends them; the use key is pressed as the char '5'.
    */
   static final int UP = -1, LEFT = -3, RIGHT = -4;

   /**
    * A new game, then an area chosen on the map, with the key, the gem and fire held.
    */
   static void playArea(int... mapKeys) throws Exception
   {
      Phone.newGame();
      // unlockAll pauses the game first, so the map opens from a paused game; playArea(LEFT, UP)
      // reaches level 2, as the tests assert.
      Phone.unlockAll();
      Phone.playArea(mapKeys);
   }

   @Test
   public void theDoorInLevelOneOpensOnlyWhileTheKeyIsUsed() throws Exception
   {
      playArea(LEFT);
      PlayTest.stand(560, 282);
      Phone.press(RIGHT);
      // The closed door stops a walk right from x 560 at x 570, and half a second later the player
      // is still there.
      Phone.waitFor(() -> GameScreen.playerX == 570);
      Thread.sleep(500);
      assertEquals(570, GameScreen.playerX);
      // tile takes column then row; 1 here is the solid door.
      assertEquals(1, PlayTest.tile(30, 13));

      Phone.press('5');
      // Using the key clears that tile to 0, and the player then walks past x 600.
      Phone.waitFor(() -> PlayTest.tile(30, 13) == 0);
      Phone.press(RIGHT);
      Phone.waitFor(() -> GameScreen.playerX > 600);
   }

   @Test
   public void theJadeWithTheSeaweedAlreadyHeldOpensTheMap() throws Exception
   {
      Phone.menu();
      Phone.press(Phone.SELECT);
      Phone.press(Phone.SELECT);
      Phone.play();
      ZipX.menu.unlockArea(1);
      // Area 1 is unlocked and the seaweed marked held before level one loads.
      GameScreen.hasSeaweed = true;
      Phone.playArea(LEFT);
      assertEquals(0, PlayTest.tile(34, 14));

      PlayTest.stand(200, 241);
      // The jade taken at (200, 241) returns to the map, screen 2, with area 1 selected.
      Phone.press(RIGHT);
      Phone.waitFor(() -> Phone.current() == ZipX.menu);
      assertTrue(GameScreen.hasGemItem);
      assertEquals(2, MenuCanvas.screen);
      assertEquals(1, MenuCanvas.selectedArea);
   }

   @Test
   public void thePlatformInLevelTwoLiftsOnceTheGemIsUsed() throws Exception
   {
      playArea(LEFT, UP);
      assertEquals(2, GameScreen.level);
      PlayTest.stand(810, 190);
      Thread.sleep(500);
      // Without the gem the platform holds the player at y 190.
      assertEquals(190, GameScreen.playerY);

      Phone.press('5');
      // A smaller y is higher, so y 140 or less means the platform lifted.
      Phone.waitFor(() -> GameScreen.playerY <= 140);
   }

   @Test
   public void fireInLevelThreeBreaksTheBlock() throws Exception
   {
      playArea(UP);
      PlayTest.stand(410, 1010);
      Phone.press(RIGHT);
      // The block stops the player at x 422 with no horizontal speed.
      Phone.waitFor(() -> GameScreen.playerX == 422 && GameScreen.velocityX == 0);

      Phone.press('5');
      // Fire gets 1.5 seconds to break the block before walking on past x 460.
      Thread.sleep(1500);
      Phone.press(RIGHT);
      Phone.waitFor(() -> GameScreen.playerX > 460);
   }

   @Test
   public void aFallingRockSendsThePlayerBackToTheLastCheckpoint() throws Exception
   {
      playArea(UP);
      PlayTest.stand(515, 1010);
      // The 300 ms at x 515 lets the game loop run there before the player moves under the rock at
      // x 592.
      Thread.sleep(300);
      PlayTest.stand(592, 1010);
      Phone.waitFor(() -> GameScreen.lives == 2);
      // The rock costs one life, 3 to 2, and the player returns to (520, 1010), not to x 515 where
      // it stood.
      assertEquals(520, GameScreen.playerX);
      assertEquals(1010, GameScreen.playerY);
   }
}
