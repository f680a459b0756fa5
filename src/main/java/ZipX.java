/*
 * Holds the game's shared state in static fields and connects its screens. The constructor builds
 * the display, game, menu and title canvas, loads the stored best score and sound flag, starts the
 * title thread and shows the title, then creates four sound players. The best score, its date and
 * time, and the sound flag are kept in one record of the "zxhs" store, and a saved game in one
 * record of the "zx" store. Each save deletes its store and adds a fresh record, and each load
 * decodes that record by fixed byte offsets, so a writer and its reader must keep the same field
 * order. Integers take four big-endian bytes through writeInt and readInt; flags and small counts
 * take one byte.
 */
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ZipX extends MIDlet
{
   /**
    * Static, so the static methods reach the MIDlet instance through game.midlet, as toggleSound
    * does.
    */
   static GameScreen game;

   static Display display;

   static MenuCanvas menu;
   static Thread gameThread;

   static Thread titleThread;
   static TitleCanvas titleCanvas;
   static GameScreen2 loadingScreen;

   /**
    * Date and time of the best score: set by saveRecord when setDate is true, read by loadRecord,
    * and zeroed when no "zxhs" store exists.
    */
   static int day;
   static int month;
   static int year;
   static int hour;
   static int minute;

   static int bestScore;
   static boolean soundOn;

   static Player introMusic;
   static Player lifeEndMusic;
   static Player voiceSound;
   static Player endMusic;

   public ZipX()
   {
      display = Display.getDisplay(this);
      game = new GameScreen(this);
      menu = new MenuCanvas(this);
      titleCanvas = new TitleCanvas(this);
      titleCanvas.loadLogo();
      // Set before loadRecord so it stays on when no record exists, and is replaced by the stored
      // flag when one does.
      soundOn = true;

      loadRecord();
           
      titleThread = new Thread(titleCanvas);
      titleThread.start();

      display.setCurrent(titleCanvas);

      // Each player is created on its own, so one that fails leaves the others playable.
      try
      {
         introMusic = Manager.createPlayer("file://XAVIER.mid");
         // A loop count of -1 repeats the intro without end, and realizing it here means
         // restartIntro does not have to.
         introMusic.setLoopCount(-1);
         introMusic.realize();
      }catch(Exception e){e.printStackTrace();}
      try
      {
         lifeEndMusic = Manager.createPlayer("file://lifeend.mid");
      }catch(Exception e){e.printStackTrace();}
      try
      {
         voiceSound = Manager.createPlayer("file://uhh.wav");
      }catch(Exception e){e.printStackTrace();}
      try
      {
         endMusic = Manager.createPlayer("file://end.mid");
      }catch(Exception e){e.printStackTrace();}
   }

   /**
    * Drops the title canvas and the reference to its thread and releases the game's resources,
    * then hands over to a loading screen; savedGame is passed through to it unchanged.
    */
   void startGame(boolean savedGame)
   {
      titleCanvas.releaseResources();
      titleThread = null;
      titleCanvas = null;
      game.releaseResources();

      loadingScreen = new GameScreen2(this, -1, true, savedGame, 0);
      loadingScreen.showCanvas();
   }

   void showTitleCanvas()
   {
      titleCanvas = new TitleCanvas(this);
      display.setCurrent(titleCanvas);
   }

   public void startApp(){ }
   public void pauseApp(){game.stopGame();}
   public void destroyApp(boolean unconditional){}

   /**
    * Only a strictly higher score is saved. With a best of 500, a score of 500 returns false, and
    * 501 is stored with the current date and time and returns true.
    */
   static boolean updateBestScore(int score)
   {
      if(score>bestScore)
      {
         saveRecord(score, true);
         return true;
      }
      else
         return false;
   }

   static void toggleSound()
   {
      soundOn = !soundOn;
      if(soundOn)
      {game.midlet.restartIntro();}
      else
         stopIntro();

      // setDate is false, so the stored date and best score are written back unchanged together
      // with the new sound flag.
      saveRecord(bestScore, false);
   }

   void restartIntro()
   {
         // A player whose creation failed is null, so its NullPointerException is caught and
         // printed here like any playback error; the same holds for the other restart methods and
         // stopIntro.
         try
         {
            introMusic.stop();
            introMusic.start();
         }catch(Exception e){e.printStackTrace();}
   }

   void restartLifeEnd()
   {
      try
      {
         lifeEndMusic.stop();
         lifeEndMusic.start();

      }catch(Exception e){e.printStackTrace();}
   }

   void restartVoice()
   {
      try
      {
         voiceSound.stop();
         voiceSound.start();

      }catch(Exception e){e.printStackTrace();}
   }

   void restartEnd()
   {
      try
      {
         endMusic.stop();
         endMusic.start();

      }catch(Exception e){e.printStackTrace();}
   }

   static void stopIntro()
   {
      try
      {
            introMusic.stop();
      }catch(Exception e){e.printStackTrace();}
   }

   /**
    * The record holds month, day, year, hour, minute and score at offsets 0, 4, 8, 12, 16 and 20,
    * then the sound flag at 24, giving 25 bytes. The score written is the argument, not bestScore.
    */
   private static boolean saveRecord(int score, boolean setDate)     
   {
      if(setDate)
      {
         Calendar c = Calendar.getInstance();
         c.getTime();
         // Calendar.MONTH counts from 0, so adding 1 stores January as 1.
         month = c.get(Calendar.MONTH)+1;
         day = c.get(Calendar.DATE);
         year = c.get(Calendar.YEAR);
         hour = c.get(Calendar.HOUR_OF_DAY);
         minute = c.get(Calendar.MINUTE);
         bestScore = score;
      }
      
      ByteArrayOutputStream bo = new ByteArrayOutputStream();

      writeInt(bo,month);
      writeInt(bo,day);
      writeInt(bo,year);

      writeInt(bo,hour);
      writeInt(bo,minute);

      writeInt(bo,score);                      //top score

      bo.write(soundOn?1:0);

      try
      {
         // Deleting first leaves the new record as the only one. On the first save no store exists
         // yet, and that failure is ignored.
         RecordStore.deleteRecordStore("zxhs");
      }catch(Exception e){}

      RecordStore hst = null;
      try
      {
         hst = RecordStore.openRecordStore("zxhs",true);

         hst.addRecord(bo.toByteArray(),0,bo.size());
         hst.closeRecordStore();

         bo.close();
         bo = null;
         hst=null;
         return true;
      }
      catch (Exception e)
      {
         // A store left open here could not be deleted by the next save.
         try{ hst.closeRecordStore(); }catch(Exception c){}
         return false;
      }
   }

   /**
    * If the store cannot be opened, the date and best score are zeroed and soundOn keeps its
    * current value. Otherwise only the first enumerated record is decoded. A record shorter than
    * 25 bytes throws and leaves the fields read before the failure.
    */
   static boolean loadRecord()
   {
      RecordStore hst =null;
      try
      {
         hst = RecordStore.openRecordStore("zxhs", false);
      }catch(Exception e){}

      if(hst == null)
      {
         day = 0;
         month = 0;
         year = 0;
         hour = 0;
         minute = 0;
         bestScore = 0;
         return  false;
      }

      try
      {
         RecordEnumeration hstEnum = hst.enumerateRecords(null, null, false);

         while(hstEnum.hasNextElement())
         {
            byte[] data = hst.getRecord(hstEnum.nextRecordId());
            // The store is closed once the bytes have been copied out, since the loop reads only
            // this one record.
            hst.closeRecordStore();

            month = readInt(data,0);
            day = readInt(data,4);
            year = readInt(data,8);
            hour = readInt(data,12);
            minute = readInt(data,16);

            bestScore = readInt(data,20);
            // Any nonzero byte counts as sound on.
            soundOn = data[24]==0? false: true;
           
            data=null;
            hstEnum = null;
            break;
         }

         hst=null;

         return true;
      }catch(Exception e){e.printStackTrace();}

      return false;
   }

//zx
   static boolean saveGame()     
   {   
      // Layout: bytes 0–3 are the area flags, 4–11 the item flags, and 12–14 lives, health and
      // energy. Bytes 15–18 hold x, 19–22 y, 23–26 the score and 27 the level. Each of the four
      // coin lists follows as a count byte and then one x,y byte pair per coin.
      ByteArrayOutputStream bo = new ByteArrayOutputStream();

      bo.write(MenuCanvas.areaUnlocked[0]?1:0);
      bo.write(MenuCanvas.areaUnlocked[1]?1:0);
      bo.write(MenuCanvas.areaUnlocked[2]?1:0);
      bo.write(MenuCanvas.areaUnlocked[3]?1:0);

      bo.write(GameScreen.hasKey?1:0);
      bo.write(GameScreen.hasGemItem?1:0);
      bo.write(GameScreen.hasToadstool?1:0);
      bo.write(GameScreen.hasSeaweed?1:0);
      bo.write(GameScreen.hasRemedy?1:0);
      bo.write(GameScreen.hasBloom?1:0);
      bo.write(GameScreen.hasSpray?1:0);
      bo.write(GameScreen.hasFlame?1:0);
      
      // ByteArrayOutputStream.write keeps only the low 8 bits, and loadGame reads them back as
      // signed bytes. These values, and the coin counts and coordinates below, come back unchanged
      // only in the range 0 to 127.
      bo.write(GameScreen.lives);
      bo.write(GameScreen.health);
      bo.write(GameScreen.energy);
      
      // The position comes from getPlayerPosition, but loadGame writes it straight into
      // GameScreen.playerX and playerY.
      int[] pos = game.getPlayerPosition();
      writeInt(bo,pos[0]);  //player x
      writeInt(bo,pos[1]);  //player y

      writeInt(bo,GameScreen.score);  //score
      bo.write(GameScreen.level);  //level
      bo.write(GameScreen.level0Coins.size());  //no. of level 0 coins

      for(int i=0; i<GameScreen.level0Coins.size(); i++)
      {
         int[] coinPos = (int[])GameScreen.level0Coins.elementAt(i);
         bo.write(coinPos[0]);
         bo.write(coinPos[1]);
      }

      bo.write(GameScreen.level1Coins.size());  //no. of level 1 coins

      for(int i=0; i<GameScreen.level1Coins.size(); i++)
      {
         int[] coinPos = (int[])GameScreen.level1Coins.elementAt(i);
         bo.write(coinPos[0]);
         bo.write(coinPos[1]);
      }

      bo.write(GameScreen.level2Coins.size());  //no. of level 2 coins
      for(int j=0;j<GameScreen.level2Coins.size(); j++)
      {
         int[] coinPos = (int[])GameScreen.level2Coins.elementAt(j);
         bo.write(coinPos[0]);
         bo.write(coinPos[1]);
      }

      bo.write(GameScreen.level3Coins.size());
      for(int g=0;g<GameScreen.level3Coins.size(); g++)
      {
         int[] coinPos = (int[])GameScreen.level3Coins.elementAt(g);
         bo.write(coinPos[0]);
         bo.write(coinPos[1]);
      }

      try
      {
         RecordStore.deleteRecordStore("zx");
      }catch(Exception e){}

      RecordStore hst = null;
      try
      {
         hst = RecordStore.openRecordStore("zx",true);

         hst.addRecord(bo.toByteArray(),0,bo.size());
         hst.closeRecordStore();

         bo.close();
         bo = null;
         hst=null;
         return true;
      }
      catch (Exception e)
      {
         // A store left open here could not be deleted by the next save.
         try{ hst.closeRecordStore(); }catch(Exception c){}
         return false;
      }
   }

   /**
    * With no "zx" store the game is reset and false is returned. Otherwise the four coin lists are
    * replaced with new Vectors built from the record.
    */
   static boolean loadGame()
   {
      RecordStore hst =null;
      try
      {
         hst = RecordStore.openRecordStore("zx", false);
      }catch(Exception e){}

      if(hst == null)
      {         
         game.resetGame();
         return  false;
      }

      try
      {
         RecordEnumeration hstEnum = hst.enumerateRecords(null, null, false);

         while(hstEnum.hasNextElement())
         {
            byte[] data = hst.getRecord(hstEnum.nextRecordId());
            hst.closeRecordStore();

            MenuCanvas.areaUnlocked[0] = data[0]==0? false: true;
            MenuCanvas.areaUnlocked[1] = data[1]==0? false: true;
            MenuCanvas.areaUnlocked[2] = data[2]==0? false: true;
            MenuCanvas.areaUnlocked[3] = data[3]==0? false: true;

            GameScreen.hasKey = data[4]==0? false: true;
            GameScreen.hasGemItem = data[5]==0? false: true;
            GameScreen.hasToadstool = data[6]==0? false: true;
            GameScreen.hasSeaweed = data[7]==0? false: true;
            GameScreen.hasRemedy = data[8]==0? false: true;
            GameScreen.hasBloom = data[9]==0? false: true;
            GameScreen.hasSpray = data[10]==0? false: true;
            GameScreen.hasFlame = data[11]==0? false: true;

            GameScreen.lives = data[12];
            GameScreen.health = data[13];
            GameScreen.energy = data[14];

            GameScreen.playerX = readInt(data,15);
            GameScreen.playerY = readInt(data,19);

            GameScreen.score = readInt(data,23);
            GameScreen.level = data[27];

            GameScreen.level0Coins = new Vector();
            GameScreen.level1Coins = new Vector();
            GameScreen.level2Coins = new Vector();
            GameScreen.level3Coins = new Vector();

            // The level 0 coin entries start at 29, right after their count at 28; index then moves
            // along each list's count and pairs in turn.
            int index = 29;
            // Example: two level-0 coins put the count at 28 and the pairs at 29–32, so the
            // level-1 count is read at 33.
            byte level0CoinCount = data[28];
            for(int r=0; r<level0CoinCount; r++)
            {
               // Java evaluates the initializer from left to right, so the first byte becomes x,
               // the second y, and index moves on by two.
               int[] coinPos = {data[index++], data[index++]};
               GameScreen.level0Coins.addElement(coinPos);
            }

            byte level1CoinCount = data[index++];
            for(int r=0; r<level1CoinCount; r++)
            {
               int[] coinPos = {data[index++], data[index++]};
               GameScreen.level1Coins.addElement(coinPos);
            }

            byte level2CoinCount = data[index++];
            for(int r=0; r<level2CoinCount; r++)
            {
               int[] coinPos = {data[index++], data[index++]};
               GameScreen.level2Coins.addElement(coinPos);
            }

            byte level3CoinCount = data[index++];
            for(int r=0; r<level3CoinCount; r++)
            {
               int[] coinPos = {data[index++], data[index++]};
               GameScreen.level3Coins.addElement(coinPos);
            }

            data=null;
            hstEnum = null;
            break;
         }//endWhile
         hst=null;

         return true;
      }catch(Exception e){e.printStackTrace();}

      return false;
   }

   /**
    * Each byte is masked with 0xFF so a byte above 127 is not sign-extended over the higher bits.
    * For example, bytes 00 00 01 F4 give 500.
    */
   private static int readInt(byte b[], int offset)
   {
      return ((b[offset+0]&0xFF)<<24)|((b[offset+1]&0xFF)<<16)|((b[offset+2]&0xFF)<<8)|((b[offset+3]&0xFF));
   }

   /**
    * Writes the highest byte first, matching readInt; 500 becomes 0, 0, 1, 244.
    */
   private static void writeInt(ByteArrayOutputStream stream, int data)
   {
      stream.write((data>>24)&0xFF);
      stream.write((data>>16)&0xFF);
      stream.write((data>>8)&0xFF);
      stream.write(data&0xFF);
   }

}
