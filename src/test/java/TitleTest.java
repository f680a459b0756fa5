/*
 * Tests the title canvas through the Phone harness: its start sequence, menu cursor, high score,
 * sound, help and credits screens, and exit. Phone.start restarts the MIDlet while the record
 * stores stay on disk, so a stored value can be checked after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 1, 2 and 5-8: the title canvas and its menu.
 */
public class TitleTest
{
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   @Test
   public void startShowsLogoTitleThenMenuWithTheStoredRecord() throws Exception
   {
      Phone.menu();
      ZipX.updateBestScore(2500);

      Phone.start();
      // The best score is stored, and the restarted MIDlet reads 2500 back.
      assertEquals(2500, ZipX.bestScore);
      // After a restart screenState goes 0, 1, 2, from the logo through the title art to the menu.
      assertEquals(0, TitleCanvas.screenState);
      Phone.waitFor(() -> TitleCanvas.screenState == 1);
      Phone.waitFor(() -> TitleCanvas.screenState == 2);
      Phone.waitFor(() -> Phone.current() == ZipX.titleCanvas);
   }

   @Test
   public void cursorWrapsAtBothEnds() throws Exception
   {
      Phone.menu();
      Phone.press(UP);
      // The menu has items 0 to 6; UP or LEFT from 0 goes to 6, and DOWN or RIGHT from 6 goes to
      // 0.
      assertEquals(6, TitleCanvas.menuIndex);
      Phone.press(DOWN);
      assertEquals(0, TitleCanvas.menuIndex);
      Phone.press(LEFT);
      assertEquals(6, TitleCanvas.menuIndex);
      Phone.press(RIGHT);
      assertEquals(0, TitleCanvas.menuIndex);
      // Key 8 moves down one item per press, so three presses reach 3.
      Phone.press('8', 3);
      assertEquals(3, TitleCanvas.menuIndex);
   }

   @Test
   public void highScoreShowsTheStoredScoreAndDateAndBackLeaves() throws Exception
   {
      Phone.menu();
      ZipX.updateBestScore(4321);
      // Phone.menu restarts the MIDlet, so the score shown comes from the store.
      Phone.menu();
      Phone.press(DOWN, 2);
      Phone.press(Phone.SELECT);
      assertTrue(TitleCanvas.showHighScore);
      assertEquals(4321, ZipX.bestScore);
      Calendar now = Calendar.getInstance();
      assertEquals(now.get(Calendar.YEAR), ZipX.year);
      // The score is stored with the current year and month; Calendar counts months from 0, the
      // game from 1.
      assertEquals(now.get(Calendar.MONTH) + 1, ZipX.month);

      // navigation keys do nothing here; only the right soft key leaves
      Phone.press(DOWN);
      assertEquals(2, TitleCanvas.menuIndex);
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(TitleCanvas.showHighScore);
   }

   @Test
   public void soundFlipsAndSurvivesARestart() throws Exception
   {
      Phone.menu();
      boolean before = ZipX.soundOn;
      Phone.press(DOWN, 3);
      // Item 3 flips sound, and the restart shows that the setting was stored.
      Phone.press(Phone.SELECT);
      assertEquals(!before, ZipX.soundOn);

      Phone.start();
      assertEquals(!before, ZipX.soundOn);
   }

   @Test
   public void helpAndAboutScrollWithinTheirLimits() throws Exception
   {
      Phone.menu();
      Phone.press(DOWN, 4);
      Phone.press(Phone.SELECT);
      assertTrue(TitleCanvas.showHelp);
      Phone.press(DOWN, 40);
      // Help scrolls no further than -330 going down and 0 going up.
      assertEquals(-330, Phone.field(TitleCanvas.class, "scrollOffset"));
      Phone.press(UP, 40);
      assertEquals(0, Phone.field(TitleCanvas.class, "scrollOffset"));
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(TitleCanvas.showHelp);

      Phone.press(DOWN);
      // One DOWN from help reaches the credits.
      Phone.press(Phone.SELECT);
      assertTrue(TitleCanvas.showCredits);
      Phone.press(DOWN, 20);
      assertEquals(-120, Phone.field(TitleCanvas.class, "scrollOffset"));
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(TitleCanvas.showCredits);
   }

   @Test
   public void exitDestroysTheMidlet() throws Exception
   {
      Phone.menu();
      Object midlet = MIDletBridge.getCurrentMIDlet();
      // UP from the top moves to the last item, exit.
      Phone.press(UP);
      // the display goes with the MIDlet, so nothing reports the key handled
      Phone.display().keyPressed(Phone.SELECT);
      // The current MIDlet changes once the old one is destroyed.
      Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }
}
