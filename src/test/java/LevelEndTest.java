import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 14 and 15: the ingredient ends a level, and the Widow's Bloom and the exit end the game.
 */
public class LevelEndTest
{
   static final int UP = -1, LEFT = -3, RIGHT = -4;

   /**
    * Once the next wall or step has stopped the player, jumps and walks on right over it.
    */
   static void climb() throws Exception
   {
      int x = GameScreen.playerX;
      Phone.waitFor(() -> GameScreen.playerX > x && GameScreen.velocityX == 0 && GameScreen.velocityY == 0);
      int y = GameScreen.playerY;
      Phone.press(UP);
      Phone.waitFor(() -> GameScreen.playerY < y - 20);
      Phone.press(RIGHT);
   }

   /**
    * Jumps the pit from the last stretch of floor before it, where the player is still running.
    */
   static void jumpThePit(int edge) throws Exception
   {
      Phone.waitFor(() -> GameScreen.playerX >= edge - 16);
      Phone.press(UP);
      Phone.waitFor(() -> GameScreen.playerX > edge + 40 && GameScreen.velocityY == 0);
   }

   @Test
   public void theToadstoolEndsLevelZeroWithItsRewardThenLevelOneLoads() throws Exception
   {
      Phone.newGame();
      Phone.press(RIGHT);
      // up the seven steps of the stairs, then off their top
      for(int step = 0; step < 7; step++)
         climb();
      // the spray lifts the spike
      Phone.waitFor(() -> GameScreen.playerX >= 700);
      Phone.press('5');
      jumpThePit(820);
      assertEquals(3, GameScreen.lives);
      Phone.waitFor(() -> Phone.current() instanceof GameScreen2);
      assertTrue(GameScreen.hasToadstool);
      assertEquals(10700, GameScreen.score);
      assertTrue((Boolean)Phone.field(GameScreen2.class, "rewardShown"));
      assertEquals(1, Phone.field(GameScreen2.class, "reward"));
      assertTrue(MenuCanvas.areaUnlocked[1]);

      Phone.press(Phone.LEFT_SOFT);
      Phone.play();
      assertEquals(1, GameScreen.level);
      assertEquals(100, GameScreen.playerX);
   }

   @Test
   public void theRemedyEndsLevelTwoThenLevelThreeLoads() throws Exception
   {
      LevelRulesTest.playArea(LEFT, UP);
      assertEquals(2, GameScreen.level);

      Phone.press(RIGHT);
      climb();
      jumpThePit(520);
      // onto the platform, where the gem lifts it up to the ledge
      climb();
      Phone.waitFor(() -> GameScreen.velocityX == 0 && GameScreen.playerX > 800);
      Phone.press('5');
      Phone.waitFor(() -> GameScreen.playerY <= 140);
      Phone.press(RIGHT);
      Phone.waitFor(() -> Phone.current() instanceof GameScreen2);
      assertEquals(3, GameScreen.lives);
      assertTrue(GameScreen.hasRemedy);
      assertEquals(3, Phone.field(GameScreen2.class, "reward"));

      Phone.press(Phone.LEFT_SOFT);
      Phone.play();
      assertEquals(3, GameScreen.level);
   }

   @Test
   public void theBloomAndTheExitShowTheEndingAndStoreTheBestScore() throws Exception
   {
      LevelRulesTest.playArea(UP);
      assertEquals(3, GameScreen.level);

      PlayTest.stand(650, 1010);
      Phone.press(RIGHT);
      Phone.waitFor(() -> Phone.current() == ZipX.menu);
      assertTrue(GameScreen.hasBloom);
      assertEquals(6, MenuCanvas.screen);
      assertEquals(200, ZipX.bestScore);
      ZipX.bestScore = 0;
      ZipX.loadRecord();
      assertEquals(200, ZipX.bestScore);

      // the ending's select goes back to the title
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
   }
}
