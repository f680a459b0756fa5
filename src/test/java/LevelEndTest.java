import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 14 and 15: the ingredient ends a level, and the Widow's Bloom and the exit end the game.
 */
public class LevelEndTest
{
   static final int UP = -1, RIGHT = -4;

   @Test
   public void theToadstoolEndsLevelZeroWithItsRewardThenLevelOneLoads() throws Exception
   {
      Phone.newGame();
      PlayTest.stand(1010, 370);
      Phone.press(RIGHT);
      Phone.waitFor(() -> Phone.current() instanceof GameScreen2);
      assertTrue(GameScreen.hasKeyItem);
      assertEquals(10200, GameScreen.score);
      assertTrue((Boolean)Phone.field(GameScreen2.class, "rewardShown"));
      assertEquals(1, Phone.field(GameScreen2.class, "reward"));
      assertTrue(MenuCanvas.areaUnlocked[1]);

      Phone.press(Phone.LEFT_SOFT);
      Phone.play();
      assertEquals(1, GameScreen.level);
      assertEquals(100, GameScreen.playerX);
   }

   @Test
   public void theBloomAndTheExitShowTheEndingAndStoreTheBestScore() throws Exception
   {
      Phone.newGame();
      Phone.unlockAll();
      Phone.playArea(UP);
      assertEquals(3, GameScreen.level);

      PlayTest.stand(650, 1010);
      Phone.press(RIGHT);
      Phone.waitFor(() -> Phone.current() == ZipX.settings);
      assertTrue(GameScreen.hasBirdItem);
      assertEquals(6, MenuCanvas.screen);
      assertEquals(200, ZipX.bestScore);
      ZipX.bestScore = 0;
      ZipX.loadRecord();
      assertEquals(200, ZipX.bestScore);

      // the ending's select goes back to the title
      Phone.press(Phone.SELECT);
      Phone.waitFor(() -> Phone.current() == ZipX.canvas);
   }
}
