import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ZipX in MicroEmulator without a window, with the phone's device descriptor, and presses
 * its keys as the phone sends them.
 */
class Phone
{
   static final int LEFT_SOFT = -20;
   static final int RIGHT_SOFT = -21;
   static final int SELECT = -23;
   static final int DOWN = -2;

   private static File home;

   /**
    * Record stores are kept on disk under a home folder of this JVM's own, so they survive a
    * restart of the MIDlet within the test.
    */
   static void start() throws Exception
   {
      if(home == null)
      {
         home = Files.createTempDirectory("zipx").toFile();
         System.setProperty("user.home", home.getPath());
      }
      Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "--device", "iden/device.xml", "ZipX"});
   }

   static DisplayAccess display()
   {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   static Displayable current()
   {
      return display().getCurrent();
   }

   /**
    * Returns once the canvas has handled the key: the display runs callSerially after the key
    * events queued before it.
    */
   static void press(int keyCode) throws Exception
   {
      display().keyPressed(keyCode);
      display().keyReleased(keyCode);
      CountDownLatch handled = new CountDownLatch(1);
      ZipX.display.callSerially(handled::countDown);
      if(!handled.await(15, TimeUnit.SECONDS))
         throw new AssertionError("key " + keyCode + " not handled");
   }

   static void press(int keyCode, int times) throws Exception
   {
      for(int i = 0; i < times; i++)
         press(keyCode);
   }

   /**
    * The title menu, once the logo and title art have passed.
    */
   static void menu() throws Exception
   {
      start();
      waitFor(() -> TitleCanvas.screenState == 2 && current() == ZipX.titleCanvas);
   }

   /**
    * From the title menu through the story and the loading screen's item list into play.
    */
   static void newGame() throws Exception
   {
      menu();
      press(SELECT);
      press(SELECT);
      play();
   }

   /**
    * Waits for the loading screen's item list, then the left soft key starts play.
    */
   static void play() throws Exception
   {
      waitFor(() -> current() instanceof GameScreen2 && (Boolean)field(GameScreen2.class, "showingItems"));
      press(LEFT_SOFT);
      waitFor(() -> current() == ZipX.game && ZipX.gameThread != null);
   }

   /**
    * The left soft key during play pauses once the frame is done.
    */
   static void pause() throws Exception
   {
      press(LEFT_SOFT);
      waitFor(() -> ZipX.gameThread == null);
   }

   /**
    * The right soft key during play opens the in-game menu once the frame is done.
    */
   static void gameMenu() throws Exception
   {
      press(RIGHT_SOFT);
      waitFor(() -> current() == ZipX.menu);
   }

   /**
    * Typed while paused, "0" then "#" unlock every area and give the key, the gem and fire.
    */
   static void unlockAll() throws Exception
   {
      pause();
      press('0');
      press('#');
   }

   /**
    * The in-game menu's map, the area that the keys move to, then play there.
    */
   static void playArea(int... mapKeys) throws Exception
   {
      gameMenu();
      press(DOWN, 2);
      press(SELECT);
      for(int key : mapKeys)
         press(key);
      press(SELECT);
      play();
   }

   /**
    * A private static field of the game's classes, read as the player would see its effect.
    */
   static Object field(Class<?> owner, String name) throws Exception
   {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
   }

   static void waitFor(Callable<Boolean> condition) throws Exception
   {
      long end = System.currentTimeMillis() + 15000;
      while(!condition.call())
      {
         if(System.currentTimeMillis() > end)
            throw new AssertionError("timed out");
         Thread.sleep(20);
      }
   }
}
