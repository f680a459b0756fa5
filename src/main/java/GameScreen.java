/*
 * Runs the game itself on a GameCanvas. A thread started by startGame repeats an 80 ms frame: it
 * reads keys, applies gravity and jumps, moves platforms and enemies, resolves collisions first
 * against the tile grid and then against placed entries, and paints the map, sprites, HUD and
 * messages. Almost all state is static and shared with ZipX, MenuCanvas and GameScreen2, which
 * start games, restart or advance levels, and take back the display. loadLevel must fill tileMap,
 * tileInfo, itemInfo and placements, and sort entries into four horizontal buckets, before the
 * loop or paint runs. Each frame runs updateTriggers, applyMotion, moveVerticalAndHorizontal,
 * updateEntities, bounds clamping and then paint, and later steps rely on prevY, conveyorShift and
 * fallOffset left by earlier ones.
 */
import com.mot.iden.multimedia.Lighting;
import com.mot.iden.multimedia.Vibrator;
import com.motorola.midi.MidiPlayer;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game state is one static copy that outlives any single instance; the instance fields are
 * limited to focus, wingState, the level 3 bird offsets, the sound table and the slow tick
 * counter.
 */
public class GameScreen extends GameCanvas implements Runnable {
   /**
    * The MIDlet passed to the constructor; it plays the voice and life-end sounds and is handed on
    * to GameScreen2 when a level is advanced.
    */
   static ZipX midlet;
   /**
    * Current level, 0 to 3. It picks the level data file, the physics constants, the sprite images
    * and every per-level branch of collision and drawing; advanceLevel raises it.
    */
   public static int level;
   /**
    * Points so far; changed through addScore so that crossing a 15000 boundary grants a life.
    */
   public static int score;
   /**
    * Starts at 3 and addScore caps it at 4. handleDeath lowers it only while it is 0 or more, so
    * it stops at -1, and a negative value means game over.
    */
   public static int lives;
   /**
    * Starts at 100. Damage subtracts from it and pickups add 25 up to 100; at 0 or below
    * handleDeath runs. The HUD bar is health / 4 pixels wide.
    */
   public static int health;
   /**
    * Drains only in level 1, by 10 every 13 frames; touching a level 1 id 0 entry refills it to
    * 100.
    */
   public static int energy;
   /**
    * World pixel position of the player's top-left corner. The camera's left edge is playerX -
    * viewX, so the sprite stays at viewX on screen while the map scrolls under it.
    */
   public static int playerX;
   public static int playerY;
   /**
    * Pixels moved per frame, applied by moveVerticalAndHorizontal; positive Y is downward.
    */
   public static int velocityX;
   public static int velocityY;
   /**
    * Sheet holding the HUD status icons and the life icons.
    */
   public static Image keyImage;
   /**
    * Font strip that drawText uses for letters and drawHud uses for digits; the digits start 161
    * px into the strip and are 7 px apart.
    */
   public static Image alphaFont;
   /**
    * Level-specific sprite sheets. loadLevel clears them all and loads only the set for the
    * current level, so the sheets of other levels stay null.
    */
   public static Image rockImage;
   public static Image snakeImage;
   public static Image snake60Image;
   public static Image snake240Image;
   public static Image bird1aImage;
   public static Image bird1bImage;
   public static Image bird2aImage;
   public static Image bird2bImage;
   public static Image fishImage;
   public static Image fishBImage;
   public static Image fish2Image;
   public static Image fish2bImage;
   public static Image effectsImage;
   /**
    * Player box size in pixels. loadLevel sets it to 30 wide by 18 high in level 1 and 18 by 30
    * elsewhere, which is also the cell size in the player sheet.
    */
   private static int playerWidth = 18;
   private static int playerHeight = 30;
   /**
    * Replaced by the size of backgroundImages[0] in loadLevel.
    */
   private static int bgTileHeight = 53;
   private static int bgTileWidth = 120;
   /**
    * Motion constants in pixels per frame, all reassigned per level in loadLevel. accel is gravity
    * and fallSpeed the speed gravity settles at. climbAccel and maxClimb are the step and cap of
    * the up/down keys, moveAccel and maxSpeed the sideways step and cap, and jumpSpeed the upward
    * jump speed.
    */
   private static int accel = 8;
   private static int fallSpeed = 13;
   private static int climbAccel = 8;
   private static int moveAccel = 8;
   private static int maxSpeed = 8;
   private static int maxClimb = 8;
   private static int jumpSpeed = 13;
   // counters driving the moving platforms of level 2
   static int slideCount;
   static int liftCount;
   static int conveyorCount;
   static int longLiftCount;
   static int sinkCount;
   static int dropCount;
   static int seesawCount;
   /**
    * Width used to split entries into four buckets, 750 px each at 3000 or 300 at 1200. It is
    * fixed per level in loadLevel, not read from the map data.
    */
   private static int levelWidth = 3000;
   /**
    * Number of background columns drawn side by side; loadLevel computes it from the screen and
    * tile widths.
    */
   private static int bgCopies;
   /**
    * Toggled by a key code in recordCheat; while set, damagePlayer and handleDeath do nothing.
    */
   private static boolean noDamage = false;
   /**
    * Toggled by a key code in recordCheat; it skips fall damage and allows a new jump while one is
    * under way.
    */
   private static boolean invincible = false;
   /**
    * Loop flag of run. keyPressed also reads it to tell playing from paused, and drawControls
    * reads it to pick the left label.
    */
   private static boolean running;
   private static boolean facingRight;
   /**
    * Set by exitToMenu; once the loop ends, run releases the level's resources and clears it.
    */
   private static boolean levelDone;
   /**
    * The up key needs it to jump. Level 0 ids 6 to 8 clear it, and id 9 or a reset sets it again.
    */
   private static boolean onGround;
   /**
    * Set while the player clings to a rope entry on that side. Gravity is skipped while either
    * flag is set; release entries, teleportPlayer and handleDeath clear both.
    */
   private static boolean onRopeRight;
   private static boolean onRopeLeft;
   /**
    * Set at the start of every tile-collision step and cleared only by landOrStop, so it stays
    * true while airborne, including after walking off a ledge. It selects the jump frame and lets
    * fallDistance grow.
    */
   private static boolean jumping;
   private static int screenWidth;
   private static int screenHeight;
   /**
    * Map size in tiles, each read as one byte from the level file, so at most 255; a tile is 20 px
    * square.
    */
   private static int mapWidth;
   private static int mapHeight;
   /**
    * Screen position of the player sprite, centred. It is also the smallest allowed playerX and
    * playerY, which keeps the camera from scrolling past the map's top-left corner.
    */
   private static int viewX;
   private static int viewY;
   /**
    * Scratch count reused while reading the three tables from the level file.
    */
   private static int tableSize;
   /**
    * Largest playerX, mapWidth × 20 − viewX; for example, 150 tiles and a viewX of 51 give 2949.
    */
   private static int maxPlayerX;
   /**
    * Frames left for the message box, 10 when one is shown; messagePriority decides whether a new
    * message may replace the current one.
    */
   private static int messageTimer;
   private static int messagePriority;
   /**
    * Largest playerY; loadLevel sets it 30 px above the bound it uses for width.
    */
   private static int maxPlayerY;
   /**
    * Frame count, reset to 0 before it overflows. Its remainders time animations, the energy drain
    * and entry spawns.
    */
   private static int frameCounter;
   /**
    * Raised in paint once every third frame; it picks the animation frames of tiles and items.
    */
   private static int animTick;
   /**
    * Walk frame taken from frameCounter % 4 and mapped to 0, 1, 2, 1.
    */
   private static int animFrame;
   /**
    * Set to 6 on a hit and counted down once per paint. Above 4 the hurt frame shows, and above 0
    * further damage is ignored.
    */
   private static int hurtTimer;
   /**
    * Death blink counter: 9 after a damage death, 3 after a checkpoint teleport.
    * updateDeathAnimation counts it down and restores health or ends the game when it reaches 6.
    */
   private static int deadTimer;
   /**
    * Pixels to shift playerX on the next applyMotion; resolveCollision sets it to ±5 while the
    * player stands on a running conveyor.
    */
   private static int conveyorShift;
   /**
    * Alternates between 0 and 1 to animate climbing; drawPlayer adds it to or subtracts it from
    * the rope column.
    */
   private static int climbFrame;
   /**
    * Frames left in the final bounce started by startBounce; exitToMenu runs when it reaches 1.
    */
   private static int endingDelay;
   /**
    * Position recorded by applyMotion before this frame's velocity step. resolveCollision reads
    * prevY to tell whether the player came from above or below an entry.
    */
   private static int prevX;
   private static int prevY;
   /**
    * Tile ids indexed [column][row]. 0 is empty; ids above 100 are not drawn, but they collide and
    * trigger using the tileInfo row of id − 100.
    */
   private static int[][] tileMap;
   /**
    * Six bytes per tile id, indexed by id − 1: source x and y in itemImage, width, height,
    * animation frame count, and a kind where 1 hurts and 2 is a pickup.
    */
   private static int[][] tileInfo;
   /**
    * Five bytes per item id, indexed by the id itself: source x and y in itemImage, width, height
    * and animation frame count. Animated items take their frames from the rows of the ids that
    * follow.
    */
   private static int[][] itemInfo;
   /**
    * Four bytes per placed item: id, tile column, tile row, and a parameter copied into the
    * entry's fourth slot, such as a snake's swap period or a fish's speed.
    */
   private static int[][] placements;
   /**
    * Three breath bubbles, each holding x, y and frames left.
    */
   private static int[][] breathBubbles = new int[3][3];
   private static Image itemImage;
   private static Image guyImage;
   private static Image[] backgroundImages;
   /**
    * Entries {id, x, y, param} sorted by x into quarters of levelWidth. Each frame only the one or
    * two quarters near the camera are updated and drawn, and entries are changed in place.
    */
   private static Vector firstQuarterItems;
   private static Vector secondQuarterItems;
   private static Vector thirdQuarterItems;
   private static Vector lastQuarterItems;
   /**
    * Entries handled every frame wherever the camera is: things that move by themselves and
    * entries spawned while the level runs.
    */
   private static Vector effects;
   /**
    * Scratch reference to the bucket being processed, shared by drawEntityLayer, updateEntities
    * and updateTriggers.
    */
   private static Vector activeEntries;
   /**
    * Quest and tool flags. restartLevel keeps them so collected items stay gone; resetGame clears
    * them.
    */
   static boolean hasKey;
   static boolean hasGemItem;
   static boolean hasToadstool;
   static boolean hasSeaweed;
   static boolean hasRemedy;
   static boolean hasBloom;
   static boolean hasSpray;
   static boolean hasFlame;
   /**
    * Spare lives held. When damage empties health, a spare is spent instead of a life.
    */
   static int spareCount;
   /**
    * Icon and effect timers in frames, set to actionDelay and counted down in drawStatusEffect.
    * keyTimer, gemTimer, sprayTimer and flameTimer also enable the level tools while above 0.
    */
   static int keyTimer;
   static int spareTimer;
   static int gemTimer;
   static int seaweedTimer;
   static int toadstoolTimer;
   static int remedyTimer;
   static int sprayTimer;
   static int flameTimer;
   static int bloomTimer;
   /**
    * Health added when a spare is used.
    */
   private static int spareHealth = 50;
   /**
    * Length of each status timer in frames, about 1.1 s at 80 ms per frame.
    */
   private static int actionDelay = 14;
   /**
    * Frames left in which velocityY is forced upward.
    */
   private static int jumpTimer = 0;
   /**
    * Added to the jump speed for the next forced frame only, then reset.
    */
   private static int jumpOffset = 0;
   /**
    * Sum of downward speed while airborne; landOrStop turns it into fall damage.
    */
   private static int fallDistance = 0;
   /**
    * Frames left in the checkpoint sequence; movement keys are ignored while it is above 0.
    */
   private static int respawnTimer = 0;
   /**
    * Target of the running checkpoint sequence, taken from getSpawnPoint when the sequence
    * started.
    */
   private static int respawnX = 0;
   private static int respawnY = 0;
   /**
    * Extra downward offset of the player sprite during the checkpoint sequence; teleportPlayer
    * resets it.
    */
   private static int scrollY = 0;
   /**
    * Raises the bottom probe of the left side by this many pixels. resolveCollision sets it to
    * −accel when it lands the player on an entry, and updateEntities zeroes it, so it carries into
    * the next frame's tile step.
    */
   private static int fallOffset = 0;
   private static int unusedTimer;
   /**
    * Set when the level's quest items are complete. It blocks damage and makes the next expiring
    * quest timer end the level.
    */
   private static boolean pendingLevelEnd = false;
   /**
    * Coins taken per level, each stored as {column, row}. isCollected removes them from the map on
    * every reload until resetGame empties the lists.
    */
   static Vector level0Coins;
   static Vector level1Coins;
   static Vector level2Coins;
   static Vector level3Coins;
   /**
    * Checkpoints as {x, y} in world pixels; getSpawnPoint chooses one from the player's position.
    */
   private static final int[][] spawnPoints0 = new int[][]{{60, 350}, {2020, 390}};
   private static final int[][] spawnPoints1 = new int[][]{{140, 140}, {380, 720}};
   private static final int[][] spawnPoints2 = new int[][]{{60, 210}, {1380, 310}, {2800, 350}};
   /**
    * id 17 entries move the first level 3 checkpoint; resetGame and restartLevel put it back at
    * 40, 1010.
    */
   private static final int[][] spawnPoints3 = new int[][]{{40, 1010}, {0, 0}};
   /**
    * Pixel glyphs for drawSmallText and measureText: rows 0 to 9 are digits and rows 10 onward are
    * lowercase letters.
    */
   private static final int[][] smallGlyphs;
   /**
    * Shared scratch buffer for text drawing: callers append, draw, then delete its contents.
    */
   static StringBuffer textBuffer;
   /**
    * The two lines of the current message; an empty first line hides the box.
    */
   private static StringBuffer messageLine1;
   private static StringBuffer messageLine2;
   /**
    * Six-slot key-code sequences that recordCheat compares with keyBuffer.
    */
   private static int[] cheatCodeB;
   private static int[] cheatCodeA;
   private static int[] cheatCodeC;
   /**
    * Keys typed while paused, each stored in the first slot still at 0; reset after '#'.
    */
   private static int[] keyBuffer;
   /**
    * Cleared when leaving for the menu and set again by showNotify; keyPressed ignores keys while
    * it is clear.
    */
   boolean focused = true;
   int wingState = 0;
   /**
    * Screen offsets of four level 3 birds. run moves them 8 px down and right each frame and wraps
    * them at the screen edge.
    */
   int[] birdX = new int[]{-89, 0, -89, -178};
   int[] birdY = new int[]{-89, -89, 0, -178};
   static Random random;
   /**
    * 0, 1 or 2, picked again every third frame.
    */
   static int randomIndex = 0;
   /**
    * Landing flash in level 2: frames left and the world position where it is drawn.
    */
   static int flashTimer = 0;
   static int flashX = 0;
   static int flashY = 0;
   private static int[][] spriteDefs = new int[][]{{1, 160, 0, 10, 380}, {2, 340, 0, 9, 340}, {1, 520, 0, 4, 140}, {2, 700, 0, 4, 140}, {1, 840, 0, 4, 120}, {1, 920, 0, 2, 61}, {1, 1220, 0, 3, 120}, {2, 1280, 0, 3, 120}, {1, 1740, 0, 8, 300}, {1, 1860, 0, 4, 140}, {2, 1940, 0, 7, 263}, {2, 1060, 0, 6, 241}, {1, 2500, 0, 9, 340}, {2, 2800, 0, 7, 280}, {1, 2900, 0, 11, 440}};
   private static int[][] tileDefs = new int[][]{{1, 1900, 240}, {1, 1920, 240}, {1, 2020, 240}, {1, 680, 260}, {1, 700, 280}, {1, 1640, 280}, {1, 1660, 280}, {1, 1680, 280}, {1, 1780, 280}, {1, 1800, 280}, {1, 2080, 280}, {1, 2100, 280}, {1, 2120, 280}, {1, 2180, 280}, {1, 2200, 280}, {1, 2220, 280}, {1, 2240, 280}, {1, 2260, 280}, {1, 2280, 280}, {1, 2300, 280}, {1, 2320, 280}, {1, 2340, 280}, {1, 740, 300}, {1, 1600, 300}, {1, 1760, 300}, {1, 2480, 300}, {1, 2500, 300}, {1, 2520, 300}, {1, 2540, 300}, {1, 2560, 300}, {1, 2580, 300}, {1, 2600, 300}, {1, 2620, 300}, {1, 2940, 300}, {1, 2960, 300}, {1, 2980, 300}, {1, 260, 320}, {1, 280, 320}, {1, 340, 320}, {1, 440, 320}, {1, 460, 320}, {1, 760, 320}, {1, 780, 320}, {1, 940, 320}, {1, 1580, 320}, {1, 2400, 320}, {1, 2420, 320}, {1, 2640, 320}, {1, 220, 340}, {1, 240, 340}, {1, 380, 340}, {1, 400, 340}, {1, 420, 340}, {1, 1000, 340}, {1, 1020, 340}, {1, 1040, 340}, {1, 1080, 340}, {1, 1200, 340}, {1, 0, 360}, {1, 20, 360}, {1, 40, 360}, {1, 60, 360}, {1, 80, 360}, {1, 100, 360}, {1, 120, 360}, {1, 180, 360}, {1, 200, 360}, {1, 1240, 360}, {1, 1260, 360}, {1, 1280, 380}, {2, 1960, 380}, {2, 1980, 380}, {2, 2000, 380}, {1, 880, 400}, {2, 1940, 400}, {2, 2020, 400}, {2, 2480, 400}, {2, 2500, 400}, {2, 2520, 400}, {2, 2040, 420}, {2, 2060, 420}, {2, 2080, 420}, {2, 2100, 420}, {2, 2120, 420}, {2, 2240, 420}, {2, 2260, 420}, {2, 2280, 420}, {2, 2300, 420}, {2, 2320, 420}, {2, 2380, 420}, {2, 2400, 420}, {2, 2420, 420}, {2, 2440, 420}, {2, 2540, 420}, {2, 2560, 420}, {2, 2580, 420}, {2, 2600, 420}, {2, 2620, 420}, {2, 2760, 420}, {2, 2780, 420}, {2, 2800, 420}, {2, 2180, 440}, {2, 2200, 440}, {2, 2640, 440}, {2, 2660, 440}, {2, 2720, 440}, {2, 2740, 440}};
   /**
    * Level 2 decorations as {kind, x, y}, drawn by drawHazards; kind picks the effectsImage cell,
    * and kind 5 animates.
    */
   private static int[][] hazards = new int[][]{{2, 2820, 60}, {2, 40, 120}, {4, 840, 120}, {1, 100, 160}, {2, 180, 160}, {4, 2100, 240}, {1, 2240, 240}, {5, 280, 260}, {5, 300, 260}, {5, 360, 260}, {5, 380, 260}, {2, 1240, 260}, {1, 2260, 260}, {5, 1380, 280}, {4, 1840, 280}, {1, 2280, 280}, {5, 2100, 300}, {5, 2300, 300}, {5, 2800, 300}, {5, 1900, 340}, {4, 2760, 340}, {5, 1220, 360}, {4, 2360, 360}, {4, 2720, 360}, {5, 2240, 400}};
   /**
    * keyPressed sets them once per press and the frame that applies them clears them, so each
    * press adds one moveAccel step.
    */
   private static boolean keyRight;
   private static boolean keyLeft;
   /**
    * Argument rows for MidiPlayer.playEffect, selected by playSound's index.
    */
   private int[][] soundTable;
   /**
    * Raised every fifth frame; it paces the slower three-cell animations.
    */
   int tickCounter;
   /**
    * Requests from keyPressed that run carries out between frames, so the loop stops or leaves
    * only after a complete step.
    */
   private static boolean pendingPause;
   private static boolean pendingExit;

   /**
    * super(false) leaves key events on, so keyPressed gets single presses while getKeyStates is
    * polled for held keys. The view position centres the player box: on a 120 px wide screen viewX
    * is 60 − 9 = 51. Level data is not loaded here; startNewGame or restartLevel does that.
    */
   public GameScreen(ZipX zipX) {
      super(false);
      this.soundTable = new int[][]{{60, 127, 127, 15, 10}, {60, 127, 127, 149, 10}, {60, 127, 127, 55, 10}, {60, 127, 127, 98, 10}, {60, 127, 127, 14, 10}, {59, 127, 127, 8, 10}, {60, 127, 127, 153, 10}};
      this.tickCounter = 0;
      midlet = zipX;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      viewX = screenWidth / 2 - playerWidth / 2;
      viewY = screenHeight / 2 - playerHeight / 2;
      random = new Random();
      level0Coins = new Vector();
      level1Coins = new Vector();
      level2Coins = new Vector();
      level3Coins = new Vector();
      firstQuarterItems = new Vector();
      secondQuarterItems = new Vector();
      thirdQuarterItems = new Vector();
      lastQuarterItems = new Vector();
      effects = new Vector();
      this.loadImages();
   }

   /**
    * Picks the checkpoint for the current position. Level 0 uses the second point past x 2020, or
    * past x 1860 when lower than y 356. Level 1 uses the second point when deeper than 720. Level
    * 2 splits at x 1360 and 2800, so x 1500 gives {1380, 310}. Level 3 uses its movable first
    * point, and any other level returns {0, 0}.
    */
   public int[] getSpawnPoint() {
      int[] point = new int[2];
      if(level == 0) {
         if(playerX <= spawnPoints0[1][0] && (playerX <= 1860 || playerY <= 356)) {
            point[0] = spawnPoints0[0][0];
            point[1] = spawnPoints0[0][1];
         } else {
            point[0] = spawnPoints0[1][0];
            point[1] = spawnPoints0[1][1];
         }
      } else if(level == 1) {
         if(playerY > spawnPoints1[1][1]) {
            point[0] = spawnPoints1[1][0];
            point[1] = spawnPoints1[1][1];
         } else {
            point[0] = spawnPoints1[0][0];
            point[1] = spawnPoints1[0][1];
         }
      } else if(level == 2) {
         if(playerX < spawnPoints2[1][0] - 20) {
            point[0] = spawnPoints2[0][0];
            point[1] = spawnPoints2[0][1];
         } else if(playerX >= spawnPoints2[1][0] - 20 && playerX < spawnPoints2[2][0]) {
            point[0] = spawnPoints2[1][0];
            point[1] = spawnPoints2[1][1];
         } else {
            point[0] = spawnPoints2[2][0];
            point[1] = spawnPoints2[2][1];
         }
      } else if(level == 3) {
         point[0] = spawnPoints3[0][0];
         point[1] = spawnPoints3[0][1];
      }

      return point;
   }

   /**
    * Full reset for a new game. Emptying the coin lists, level0Coins to level3Coins, makes every
    * coin reappear.
    */
   public void resetGame() {
      running = true;
      velocityX = 0;
      velocityY = 0;
      frameCounter = 0;
      animTick = 0;
      animFrame = 0;
      facingRight = true;
      hurtTimer = 0;
      deadTimer = 0;
      health = 100;
      energy = 100;
      lives = 3;
      level = 0;
      score = 0;
      messageTimer = 0;
      messagePriority = 0;
      // Fresh arrays and lists drop every entry and bubble of the previous game.
      breathBubbles = new int[3][3];
      firstQuarterItems = new Vector();
      secondQuarterItems = new Vector();
      thirdQuarterItems = new Vector();
      lastQuarterItems = new Vector();
      effects = new Vector();
      levelDone = false;
      conveyorShift = 0;
      prevX = 0;
      prevY = 0;
      onRopeRight = false;
      onRopeLeft = false;
      fallDistance = 0;
      climbFrame = 0;
      keyTimer = 0;
      spareTimer = 0;
      seaweedTimer = 0;
      toadstoolTimer = 0;
      remedyTimer = 0;
      gemTimer = 0;
      sprayTimer = 0;
      flameTimer = 0;
      bloomTimer = 0;
      unusedTimer = 0;
      hasKey = false;
      hasGemItem = false;
      hasToadstool = false;
      hasSeaweed = false;
      hasRemedy = false;
      hasBloom = false;
      hasSpray = false;
      hasFlame = false;
      jumping = false;
      spareCount = 0;
      onGround = true;
      endingDelay = 0;
      invincible = false;
      noDamage = false;
      viewX = screenWidth / 2 - playerWidth / 2;
      viewY = screenHeight / 2 - playerHeight / 2;
      scrollY = 0;
      slideCount = 0;
      liftCount = 0;
      conveyorCount = 0;
      longLiftCount = 0;
      sinkCount = 0;
      dropCount = 0;
      seesawCount = 0;
      pendingLevelEnd = false;
      respawnTimer = 0;
      respawnX = 0;
      respawnY = 0;
      level0Coins = new Vector();
      level1Coins = new Vector();
      level2Coins = new Vector();
      level3Coins = new Vector();
      MenuCanvas.resetState();
      // Restores the level 3 checkpoint that id 17 entries move.
      spawnPoints3[0][0] = 40;
      spawnPoints3[0][1] = 1010;
   }

   /**
    * Loads the two images used on every level; a failure is printed and leaves the image null.
    */
   private void loadImages() {
      try {
         keyImage = Image.createImage("/key.png");
         alphaFont = Image.createImage("/alpha.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops the level's images, tables and buckets, and clears ZipX.gameThread so a running loop
    * returns at its next check. A level has to be loaded again before painting or running.
    */
   void releaseResources() {
      backgroundImages[0] = null;
      backgroundImages[1] = null;
      itemImage = null;
      tileMap = null;
      guyImage = null;
      breathBubbles = null;
      tileInfo = null;
      itemInfo = null;
      placements = null;
      firstQuarterItems = null;
      secondQuarterItems = null;
      thirdQuarterItems = null;
      lastQuarterItems = null;
      effects = null;
      respawnTimer = 0;
      running = false;
      ZipX.gameThread = null;
   }

   /**
    * Resets the four HUD counters only; every other field is left as it is.
    */
   void resetStats() {
      lives = 3;
      health = 100;
      energy = 100;
      score = 0;
   }

   /**
    * Resets state first, so loadLevel reads level0.dat with empty coin lists and no quest flags.
    */
   void startNewGame() {
      this.resetGame();
      this.loadLevel(false);
   }

   /**
    * Returns a new two-element array {playerX, playerY}.
    */
   int[] getPlayerPosition() {
      return new int[]{playerX, playerY};
   }

   /**
    * Reloads a level within the current game. The coin lists and the quest flags survive, so
    * coins and quest items taken earlier stay gone. Health is kept unless resetHealth is set.
    */
   void restartLevel(int newLevel, boolean resetHealth, boolean restorePosition) {
      slideCount = 0;
      liftCount = 0;
      conveyorCount = 0;
      longLiftCount = 0;
      sinkCount = 0;
      dropCount = 0;
      seesawCount = 0;
      fallDistance = 0;
      breathBubbles = new int[3][3];
      level = newLevel;
      firstQuarterItems = new Vector();
      secondQuarterItems = new Vector();
      thirdQuarterItems = new Vector();
      lastQuarterItems = new Vector();
      effects = new Vector();
      running = true;
      hurtTimer = 0;
      deadTimer = 0;
      respawnTimer = 0;
      respawnX = 0;
      respawnY = 0;
      frameCounter = 0;
      prevX = 0;
      prevY = 0;
      animTick = 0;
      animFrame = 0;
      facingRight = true;
      jumping = false;
      levelDone = false;
      onGround = true;
      onRopeRight = false;
      onRopeLeft = false;
      climbFrame = 0;
      keyTimer = 0;
      spareTimer = 0;
      seaweedTimer = 0;
      toadstoolTimer = 0;
      flameTimer = 0;
      unusedTimer = 0;
      bloomTimer = 0;
      gemTimer = 0;
      remedyTimer = 0;
      // The old tables are dropped before the System.gc below, so their memory can be freed before
      // the new level is read.
      itemInfo = null;
      tileMap = null;
      tileInfo = null;
      placements = null;
      pendingLevelEnd = false;
      endingDelay = 0;
      if(resetHealth) {
         health = 100;
      }

      energy = 100;
      if(restorePosition) {
         // Keeps the saved position only if ZipX.loadGame reports success; otherwise the
         // player starts at the level start.
         restorePosition = ZipX.loadGame();
      }

      viewX = screenWidth / 2 - playerWidth / 2;
      viewY = screenHeight / 2 - playerHeight / 2;
      scrollY = 0;
      velocityX = 0;
      velocityY = 0;
      // Level 3's moved checkpoint returns to its start here as well.
      spawnPoints3[0][0] = 40;
      spawnPoints3[0][1] = 1010;
      System.gc();
      this.loadLevel(restorePosition);
      // Runs after loadLevel because it edits the freshly read tileMap; without it, quest tiles
      // already held would be back on the map.
      clearCollectedTiles();
   }

   // removes quest items that were already picked up from the freshly loaded map
   private static void clearCollectedTiles() {
      // The ids are the quest-item cases of triggerTile for each level; coins are removed during
      // loading by isCollected instead.
      for(int col = 0; col < tileMap.length; col++) {
         for(int row = 0; row < tileMap[col].length; row++) {
            if(level == 0) {
               if(hasToadstool && tileMap[col][row] == 29) {
                  tileMap[col][row] = 0;
               }
            } else if(level == 1) {
               if(hasGemItem && tileMap[col][row] == 28) {
                  tileMap[col][row] = 0;
               } else if(hasSeaweed && tileMap[col][row] == 26) {
                  tileMap[col][row] = 0;
               }
            } else if(level == 2) {
               if(hasRemedy && tileMap[col][row] == 6) {
                  tileMap[col][row] = 0;
               } else if(hasFlame && tileMap[col][row] == 8) {
                  tileMap[col][row] = 0;
               }
            } else if(level == 3 && hasBloom && tileMap[col][row] == 4) {
               tileMap[col][row] = 0;
            }
         }
      }
   }

   /**
    * Loads a level. It drops the sprite sheets of other levels, reads the level file into the
    * tables and map, loads the background and item sheets, turns placements into entries, sets
    * physics, and places the player at the start unless keepPosition is set. It calls
    * ZipX.loadingScreen at several points, so that screen has to be non-null until loading
    * finishes.
    */
   public void loadLevel(boolean keepPosition) {
      snakeImage = null;
      snake60Image = null;
      snake240Image = null;
      rockImage = null;
      bird1aImage = null;
      bird1bImage = null;
      bird2aImage = null;
      bird2bImage = null;
      fishImage = null;
      fishBImage = null;
      fish2Image = null;
      fish2bImage = null;
      effectsImage = null;
      int startX = 0;
      int startY = 0;
      // levelWidth only affects how entries are bucketed, not the map size.
      if(level != 3 && level != 1) {
         levelWidth = 3000;
      } else {
         levelWidth = 1200;
      }

      if(level < 4) {
         InputStream in;
         // The file is a byte stream: a count and that many six-byte tileInfo rows, a count and
         // five-byte itemInfo rows, a count and four-byte placement rows, then map width, map
         // height, start column and start row, then the map row by row. Every value is a single
         // unsigned byte.
         try {
            in = this.getClass().getResourceAsStream("/level" + level + ".dat");
            if(in != null) {
               int read;
               // If the stream has ended, tableSize keeps its previous value.
               if((read = in.read()) != -1) {
                  tableSize = read;
               }

               tileInfo = new int[tableSize][6];
               for(int entry = 0; entry < tableSize; entry++) {
                  for(int field = 0; field < 6; field++) {
                     tileInfo[entry][field] = in.read();
                  }
               }

               ZipX.loadingScreen.advanceProgress();
               if((read = in.read()) != -1) {
                  tableSize = read;
               }

               itemInfo = new int[tableSize][5];
               for(int entry = 0; entry < tableSize; entry++) {
                  for(int field = 0; field < 5; field++) {
                     itemInfo[entry][field] = in.read();
                  }
               }

               if((read = in.read()) != -1) {
                  tableSize = read;
               }

               placements = new int[tableSize][4];
               for(int entry = 0; entry < tableSize; entry++) {
                  for(int field = 0; field < 4; field++) {
                     placements[entry][field] = in.read();
                  }
               }

               if((read = in.read()) != -1) {
                  mapWidth = read;
                  maxPlayerX = mapWidth * 20 - viewX;
               }

               if((read = in.read()) != -1) {
                  mapHeight = read;
                  // Worked example: 60 rows and a viewY of 65 give 1200 − 65 − 20 − 10 = 1105.
                  maxPlayerY = mapHeight * 20 - viewY - 20 - 10;
               }

               if((read = in.read()) != -1) {
                  // Start column in pixels, raised to viewX so it lies inside the range the loop
                  // clamps to.
                  startX = read * 20;
                  if(startX < viewX) {
                     startX = viewX;
                  }
               }

               if((read = in.read()) != -1) {
                  startY = read * 20;
                  if(startY < viewY) {
                     startY = viewY;
                  }
               }

               ZipX.loadingScreen.advanceProgress();
               // Allocated [width][height] and filled one row at a time, column by column.
               tileMap = new int[mapWidth][mapHeight];
               for(int row = 0; row < mapHeight; row++) {
                  int col = 0;
                  int value;
                  // Any byte other than 255 is a single tile. For example, 255, 3, 4 writes tile 3
                  // into four consecutive columns.
                  while(col < mapWidth && (value = in.read()) != -1) {
                     // 255 starts a run: tile id followed by repeat count
                     if(value == 255) {
                        int runTile;
                        if((runTile = in.read()) != -1) {
                           int runLength;
                           if((runLength = in.read()) != -1) {
                              for(int n = 0; n < runLength; n++) {
                                 tileMap[col][row] = runTile;
                                 // Coins already recorded in this level's coin list are loaded as
                                 // empty cells.
                                 if(this.isCollected(tileMap[col][row], col, row)) {
                                    tileMap[col][row] = 0;
                                 }

                                 col++;
                              }
                           }
                        }

                        // The run has already advanced col, so the single-tile code below is
                        // skipped.
                        continue;
                     }

                     tileMap[col][row] = value;
                     if(this.isCollected(tileMap[col][row], col, row)) {
                        tileMap[col][row] = 0;
                     }

                     col++;
                  }

                  // Advances the loading bar every fourth map row.
                  if(row % 4 == 0) {
                     ZipX.loadingScreen.advanceProgress();
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         ZipX.loadingScreen.advanceProgress();
         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               return;
            }
         }

         try {
            if(level == 0) {
               // Level 0 has two background images; paint switches to the second for the lower
               // part of the map.
               backgroundImages[0] = Image.createImage("/bg" + level + "1.png");
               backgroundImages[1] = Image.createImage("/bg" + level + "2.png");
            } else {
               backgroundImages[0] = Image.createImage("/bg" + level + ".png");
               backgroundImages[1] = null;
            }

            itemImage = Image.createImage("/item" + level + ".png");
            // Only level 1 has its own player sheet; the other levels use guy0.png, whose cells
            // match the 18×30 player box.
            if(level == 1) {
               guyImage = Image.createImage("/guy" + level + ".png");
            } else {
               guyImage = Image.createImage("/guy0.png");
            }

            ZipX.loadingScreen.advanceProgress();
         } catch (Exception e) {
            e.printStackTrace();
         }

         System.gc();
      }

      // Each placement becomes a four-slot entry in world pixels. Items shorter than 22 px are
      // centred vertically in their tile: height 10 moves y down 5, while heights 20 and 21 give 0
      // through integer division.
      for(int entry = 0; entry < placements.length; entry++) {
         int x = placements[entry][1] * 20;
         int y = placements[entry][2] * 20;
         int itemWidth = itemInfo[placements[entry][0]][2];
         int itemHeight = itemInfo[placements[entry][0]][3];
         if(itemHeight < 22) {
            y += (20 - itemHeight) / 2;
         }

         // Items go to buckets by quarter of levelWidth: x 800 in a 3000 level goes to
         // secondQuarterItems.
         int[] item = new int[]{placements[entry][0], x, y, placements[entry][3]};
         // In level 0, the key (id 0) and the spray (id 24) are left out once held, so they do not
         // return after a restart.
         if((level != 0 || !hasKey || item[0] != 0) && (level != 0 || !hasSpray || item[0] != 24)) {
            // These ids move by themselves, so they go to effects, which is processed every frame
            // wherever the camera is.
            if(level == 2 && placements[entry][0] == 33) {
               effects.addElement(item);
            } else if(level == 1 && placements[entry][0] == 0) {
               effects.addElement(item);
            } else if(level == 1 && placements[entry][0] == 1) {
               effects.addElement(item);
            } else if(level == 3 && placements[entry][0] == 15) {
               effects.addElement(item);
            } else if(x < levelWidth / 4) {
               firstQuarterItems.addElement(item);
            } else if(x < levelWidth / 4 * 2) {
               secondQuarterItems.addElement(item);
            } else if(x < levelWidth / 4 * 3) {
               thirdQuarterItems.addElement(item);
            } else {
               lastQuarterItems.addElement(item);
            }
         }
      }

      // Level 1 turns the player box to 30×18 and uses lower gravity and smaller steps; the other
      // levels share one set.
      if(level == 1) {
         playerWidth = 30;
         playerHeight = 18;
         accel = 1;
         fallSpeed = 3;
         climbAccel = 4;
         moveAccel = 4;
         maxSpeed = 8;
         maxClimb = 8;
         jumpSpeed = 8;
      } else {
         playerWidth = 18;
         playerHeight = 30;
         accel = 8;
         fallSpeed = 13;
         climbAccel = 8;
         moveAccel = 8;
         maxSpeed = 8;
         maxClimb = 8;
         jumpSpeed = 13;
      }

      // Only the sheets the current level draws are loaded, and a failed load leaves that image
      // null without a message. Level 2 loads only effectsImage.
      try {
         effectsImage = Image.createImage("/effects.png");
         switch(level) {
         case 0:
            snakeImage = Image.createImage("/snake.png");
            snake60Image = Image.createImage("/snake60.png");
            snake240Image = Image.createImage("/snake240.png");
            break;
         case 1:
            fishImage = Image.createImage("/fish.png");
            fishBImage = Image.createImage("/fishb.png");
            fish2Image = Image.createImage("/fish2.png");
            fish2bImage = Image.createImage("/fish2b.png");
            break;
         case 3:
            bird1aImage = Image.createImage("/bird1a.png");
            bird1bImage = Image.createImage("/bird1b.png");
            bird2aImage = Image.createImage("/bird2a.png");
            bird2bImage = Image.createImage("/bird2b.png");
            rockImage = Image.createImage("/rock.png");
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }

      // bgCopies covers the screen plus a margin: a 176 px screen and a 120 px tile give 176 / 120
      // + 2 = 3, plus 1 for the 56 px remainder, so 4.
      bgTileHeight = backgroundImages[0].getHeight();
      bgTileWidth = backgroundImages[0].getWidth();
      bgCopies = screenWidth / bgTileWidth + 2;
      if(screenWidth % bgTileWidth > 0) {
         bgCopies++;
      }

      // The start position is 10 px below the start row. With keepPosition set, the current
      // playerX and playerY are kept.
      if(!keepPosition) {
         playerX = startX;
         playerY = startY + 10;
      }
   }

   /**
    * True when tile is this level's coin id and its cell is in that level's coin list; the ids
    * match the coin cases of triggerTile.
    */
   private boolean isCollected(int tile, int col, int row) {
      switch(level) {
      case 0:
         if(tile == 31 && this.containsEntry(level0Coins, col, row)) {
            return true;
         }
         break;
      case 1:
         if(tile == 18 && this.containsEntry(level1Coins, col, row)) {
            return true;
         }
         break;
      case 2:
         if(tile == 25 && this.containsEntry(level2Coins, col, row)) {
            return true;
         }
         break;
      case 3:
         if(tile == 6 && this.containsEntry(level3Coins, col, row)) {
            return true;
         }
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Linear search for a {col, row} pair, starting from the newest entry.
    */
   private boolean containsEntry(Vector list, int col, int row) {
      for(int i = list.size() - 1; i >= 0; --i) {
         int[] entry = (int[])list.elementAt(i);
         if(entry[0] == col && entry[1] == row) {
            return true;
         }
      }

      return false;
   }

   private void addEntry(Vector list, int col, int row) {
      list.addElement(new int[]{col, row});
   }

   /**
    * Worked example: 14900 + 200 moves score / 15000 from 0 to 1 and adds one life. A single call
    * that crosses two brackets still adds only one.
    */
   void addScore(int points) {
      int oldBracket = score / 15000;
      score += points;
      // an extra life every 15000 points, at most 4
      if(score / 15000 != oldBracket) {
         ++lives;
         if(lives > 4) {
            lives = 4;
         }
      }
   }

   /**
    * Game loop at about 80 ms per frame. Only the thread stored in ZipX.gameThread keeps running.
    * An older thread returns at the check below and skips the levelDone cleanup at the end.
    */
   public void run() {
      running = true;
      // Draws one frame before the loop so the screen shows at once, even if the game is paused
      // straight away.
      this.paint(this.getGraphics());
      this.flushGraphics();
      // Frame budget in milliseconds; the loop sleeps through whatever is left of it.
      int frameDelay = 80;

      while(running) {
         long startTime = System.currentTimeMillis();
         if(Thread.currentThread() != ZipX.gameThread) {
            return;
         }

         // Up and down are polled as held keys every frame, while left and right act once per
         // press through the flags below.
         int keyStates = this.getKeyStates();
         // Down speeds the player downward by climbAccel up to maxClimb, and on a rope it also
         // steps the climb frame.
         if((keyStates & DOWN_PRESSED) != 0) {
            velocityY += climbAccel;
            if(velocityY > maxClimb) {
               velocityY = maxClimb;
            }

            if(onRopeRight || onRopeLeft) {
               climbFrame = (climbFrame + 1) % 2;
            }
         }

         if((keyStates & UP_PRESSED) != 0) {
            // In level 1, up swims: velocityY drops by 4 × climbAccel per frame, capped at
            // -maxClimb.
            if(level == 1) {
               velocityY -= 4 * climbAccel;
               if(velocityY + maxClimb < 0) {
                  velocityY = -maxClimb;
               }
            } else if(onGround && jumpTimer <= 0) {
               // Elsewhere, up jumps only on the ground with no impulse running. On a rope it hops
               // for one frame and steps its climb frame. invincible allows jumping again while a jump
               // is under way.
               if(!onRopeRight && !onRopeLeft) {
                  if(!jumping || invincible) {
                     jumpTimer = 2;
                     jumping = true;
                  }
               } else {
                  jumpTimer = 1;
                  climbFrame = (climbFrame + 1) % 2;
               }
            }
         }

         // Flags are set once per press in keyPressed and consumed here. keyRight raises velocityX
         // and can turn the player right; keyLeft lowers it.
         if(keyRight) {
            velocityX += moveAccel;
            if(velocityX > maxSpeed) {
               velocityX = maxSpeed;
            }

            if(velocityX > 0) {
               facingRight = true;
            }

            keyRight = false;
         } else if(keyLeft) {
            velocityX -= moveAccel;
            if(velocityX + maxSpeed < 0) {
               velocityX = -maxSpeed;
            }

            if(velocityX < 0) {
               facingRight = false;
            }

            keyLeft = false;
         }

         ++frameCounter;
         if(frameCounter == Integer.MAX_VALUE) {
            frameCounter = 0;
         }

         Lighting.setLighting(1, 255);
         if(frameCounter % 3 == 0) {
            // Math.abs folds negative remainders, so the result is 0, 1 or 2.
            randomIndex = Math.abs(random.nextInt() % 3);
         }

         // flashTimer falls by one per frame and is held at 0.
         flashTimer--;
         if(flashTimer < 0) {
            flashTimer = 0;
         }

         if(frameCounter % 5 == 0) {
            ++this.tickCounter;
         }

         // During the ending, a new two-frame jump starts each time the player is still
         // vertically, so the sprite bounces. The 25 frames set by startBounce reach 1 after 24
         // frames, and the game leaves for the menu.
         if(endingDelay > 0) {
            endingDelay--;
            if(jumpTimer <= 0 && velocityY == 0) {
               jumpTimer = 2;
               jumping = true;
            }

            if(endingDelay == 1) {
               this.exitToMenu();
            }
         }

         // Energy 100 lasts ten drains, 130 frames or about 10.4 s. After that, every drain costs
         // 10 health until an id 0 entry refills it.
         if(level == 1 && frameCounter % 13 == 0) {
            energy -= 10;
            if(energy <= 0) {
               this.damagePlayer(10, true);
            }
         }

         // Birds 0 and 3 restart at (−89, −89) once past the right edge and bird 1 at (0, −89);
         // bird 2 restarts at (−89, 0) once past the bottom.
         if(level == 3) {
            for(int bird = 0; bird < this.birdX.length; ++bird) {
               this.birdX[bird] += 8;
               this.birdY[bird] += 8;
               switch(bird) {
               case 0:
               case 3:
                  if(this.birdX[bird] >= this.getWidth()) {
                     this.birdX[bird] = -89;
                     this.birdY[bird] = -89;
                  }
                  break;
               case 1:
                  if(this.birdX[bird] >= this.getWidth()) {
                     this.birdX[bird] = 0;
                     this.birdY[bird] = -89;
                  }
                  break;
               case 2:
                  if(this.birdY[bird] >= this.getHeight()) {
                     this.birdX[bird] = -89;
                     this.birdY[bird] = 0;
                  }
                  break;
               default:
                  break;
               }
            }
         }

         // During the sequence the sprite drops fallSpeed + 2 px per frame through scrollY. A sound
         // and vibration play with 8 frames left, and at 0 the player is moved to the checkpoint.
         if(respawnTimer > 0) {
            respawnTimer--;
            scrollY += fallSpeed + 2;
            if(respawnTimer == 8) {
               this.playEffect();
               if(ZipX.soundOn) {
                  Vibrator.vibrateFor(300);
               }
            }

            if(respawnTimer <= 0) {
               this.teleportPlayer(respawnX, respawnY);
            }
         }

         // Only downward speed counts; for example, eleven frames at 19 add 209, just short of the
         // 210 that sends the player back to the checkpoint.
         if(jumping && velocityY > 0) {
            fallDistance += velocityY;
         }

         // For jumpTimer frames, velocityY is forced to -(jumpSpeed + jumpOffset). A jumpOffset of
         // -3 from a rope release gives -10 with jumpSpeed 13, and the offset applies only to the
         // first frame.
         if(jumpTimer > 0) {
            velocityY = -jumpSpeed - jumpOffset;
            jumpTimer--;
            jumpOffset = 0;
         } else if(velocityY >= -jumpSpeed && velocityY <= jumpSpeed && !onRopeRight && !onRopeLeft) {
            // Gravity applies only while speed is within ±jumpSpeed and not on a rope. With accel
            // 8 and fallSpeed 13, a jump at -13 goes -5, 3, 11, 19. Once above jumpSpeed nothing
            // here changes the speed, so the fall keeps 19 px per frame. Between fallSpeed and
            // jumpSpeed, speed eases back by accel every 4th frame.
            if(velocityY < fallSpeed) {
               velocityY += accel;
            } else if(velocityY > fallSpeed && frameCounter % 4 == 0) {
               velocityY -= accel;
            }
         }

         // A message lasts 10 frames unless a higher-priority one replaces it.
         if(messageTimer > 0) {
            messageTimer--;
            if(messageTimer <= 0) {
               this.clearMessage();
            }
         }

         // updateTriggers moves entries first so the collisions below see their new positions.
         // applyMotion then records prevX and prevY, tiles are resolved before entries, and the
         // clamps run last so no step can leave the player outside the map range.
         this.updateTriggers();
         this.applyMotion();
         this.moveVerticalAndHorizontal();
         this.updateEntities();
         if(playerX > maxPlayerX) {
            playerX = maxPlayerX;
            velocityX = 0;
         } else if(playerX < viewX) {
            playerX = viewX;
            velocityX = 0;
         }

         if(playerY > maxPlayerY) {
            playerY = maxPlayerY;
            velocityY = 0;
         } else if(playerY < viewY) {
            playerY = viewY;
            velocityY = 0;
         }

         // Pausing after the step and before painting makes the frame shown while paused carry the
         // "play" label.
         if(pendingPause) {
            this.stopGame();
            pendingPause = false;
         }

         this.paint(this.getGraphics());
         this.flushGraphics();
         // The exit happens after the flush so the last frame stays on screen; textBuffer is
         // emptied in case it still holds text.
         if(pendingExit) {
            textBuffer.delete(0, textBuffer.length());
            this.focused = false;
            this.stopGame();
            ZipX.display.setCurrent(ZipX.menu);
            pendingExit = false;
         }

         // A frame that took longer than 80 ms is followed by the next one at once.
         int elapsed = (int)(System.currentTimeMillis() - startTime);
         if(elapsed < frameDelay) {
            try {
               Thread.sleep(frameDelay - elapsed);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Reached only when this thread is still current when running goes false; exitToMenu sets
      // levelDone for this path.
      if(levelDone) {
         this.releaseResources();
         levelDone = false;
      }
   }

   /**
    * Clears ZipX.loadingScreen, on which loadLevel calls advanceProgress, so loadLevel must finish
    * before the first paint.
    */
   public void paint(Graphics graphics) {
      if(ZipX.loadingScreen != null) {
         ZipX.loadingScreen = null;
      }

      // Counted per paint, so extra paints, such as the ones in gameOver, also advance it.
      if(frameCounter % 3 == 0) {
         ++animTick;
         if(animTick >= 9999999) {
            animTick = 0;
         }
      }

      animFrame = frameCounter % 4;
      if(animFrame == 3) {
         animFrame = 1;
      }

      // offsetX and offsetY are the world coordinates at the screen's top-left corner. Drawing
      // starts two tiles before the first visible one: offsetX 95 gives column 4, then 2, and
      // column 2 or less starts at 0.
      int offsetX = playerX - viewX;
      int col = (offsetX - offsetX % 20) / 20;
      if(col - 2 > 0) {
         col -= 2;
      } else {
         col = 0;
      }

      int offsetY = playerY - viewY;
      int firstRow = (offsetY - offsetY % 20) / 20;
      if(firstRow - 2 > 0) {
         firstRow -= 2;
      } else {
         firstRow = 0;
      }

      // Clears the screen to white before the background is drawn.
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      // The background repeats in columns of four stacked copies. The first column is drawn at
      // −bgX, and each later one at tile width × (copy + 1) minus the remainder; with a 120 px
      // tile and offsetX 130, the columns start at −10, 110 and 230.
      int bgX = offsetX % bgTileWidth;
      int bgY = offsetY % bgTileHeight;
      int bgIndex = 0;
      int direction = -1;

      for(int copy = 0; copy < bgCopies; ++copy) {
         for(int tileRow = 0; tileRow < 4; ++tileRow) {
            if(level == 0) {
               // In level 0 a copy uses the second background when this depth measure is more than
               // 6 tile heights; the choice goes back to the first image for each new column.
               if((offsetY + Math.abs(bgY - bgTileHeight / 2 - 15)) / bgTileHeight > 6) {
                  bgIndex = 1;
               } else {
                  bgIndex = 0;
               }
            }

            // The translate is undone straight after, so later drawing keeps the original origin.
            graphics.translate(bgX * direction, -bgY);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.drawImage(backgroundImages[bgIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.translate(bgX * -direction, bgY);
            bgY -= bgTileHeight;
         }

         bgX = bgTileWidth * (copy + 1) - offsetX % bgTileWidth;
         bgY = offsetY % bgTileHeight;
         bgIndex = 0;
         if(copy < 1) {
            direction = -direction;
         }
      }

      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      this.drawEmptyLayer(graphics, offsetX, offsetY);
      // Draws tile columns left to right until past the right edge or the map width, and rows
      // until past the bottom.
      int screenX = 20 * col - offsetX;
      for(; screenX < screenWidth && col < mapWidth; col++, screenX = 20 * col - offsetX) {
         int row = firstRow;
         int screenY = 20 * row - offsetY;
         for(; screenY < screenHeight && row < mapHeight; row++, screenY = 20 * row - offsetY) {
            int tile = tileMap[col][row];
            // Only values 1..99 are drawn. 0 is empty, and values of 100 or more stay invisible
            // although isHurtTile and isPickupTile still read them.
            if(tile > 0 && tile < 100) {
               // tileInfo is indexed from 0, so id 1 uses row 0.
               tile--;
               // The clip is the visible part of the tile: a tile starting above or left of the
               // screen is cut to width + screenX or height + screenY.
               if(screenY > 0) {
                  if(screenX > 0) {
                     graphics.setClip(screenX, screenY, tileInfo[tile][2], tileInfo[tile][3]);
                  } else {
                     graphics.setClip(0, screenY, tileInfo[tile][2] + screenX, tileInfo[tile][3]);
                  }
               } else if(screenX > 0) {
                  graphics.setClip(screenX, 0, tileInfo[tile][2], tileInfo[tile][3] + screenY);
               } else {
                  graphics.setClip(0, 0, tileInfo[tile][2] + screenX, tileInfo[tile][3] + screenY);
               }

               // Animated tiles take their frames from the following tileInfo rows: with 3 frames
               // and animTick 7, frame 7 % 3 = 1 uses the row of tile + 1.
               if(tileInfo[tile][4] > 1) {
                  graphics.drawImage(itemImage, screenX - tileInfo[tile + animTick % tileInfo[tile][4]][0], screenY - tileInfo[tile + animTick % tileInfo[tile][4]][1], Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(itemImage, screenX - tileInfo[tile][0], screenY - tileInfo[tile][1], Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      }

      // Level 0 draws entries over the player; the other levels draw the player over the entries.
      if(level == 0) {
         this.drawPlayer(graphics);
         this.drawEntityLayer(graphics, offsetX, offsetY);
      } else {
         this.drawEntityLayer(graphics, offsetX, offsetY);
         this.drawPlayer(graphics);
      }

      this.drawHazards(graphics, offsetX, offsetY);
      // The landing flash shows the effectsImage cell at x 60 while flashTimer is 2 or 3, and the
      // cell at 40 on its last frame.
      if(level == 2 && flashTimer > 0) {
         graphics.setClip(flashX - offsetX, flashY - offsetY, 20, 20);
         graphics.drawImage(effectsImage, flashX - offsetX - (flashTimer > 1 ? 60 : 40), flashY - offsetY, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      }

      // Counting down here, once per paint, is what limits damage to one hit per six frames.
      if(hurtTimer > 0) {
         hurtTimer--;
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      if(level == 1) {
         this.drawBreathBubbles(graphics, offsetX, offsetY);
         this.drawFishLayer(graphics, offsetX, offsetY);
      }

      if(level == 3) {
         this.drawRockLayer(graphics, offsetX, offsetY);
      }

      this.drawHud(graphics);
      this.drawStatusEffect(graphics);
      if(messageLine1.length() > 0) {
         this.drawMessageBox(graphics);
      }

      // The control labels are drawn last, on top of everything else.
      this.drawControls(graphics);
   }

   private void drawFishLayer(Graphics graphics, int offsetX, int offsetY) {
   }

   private void drawRockLayer(Graphics graphics, int offsetX, int offsetY) {
   }

   /**
    * Draws level 2 hazards only. Each hazard whose 20 px cell overlaps the camera rectangle is
    * clipped to that cell and drawn from effectsImage, shifted so its kind's cell shows. Kind 5
    * steps through the cells 0, 1, 2, 1, 20 px apart, driven by tickCounter, so it changes every
    * 400 ms.
    */
   private void drawHazards(Graphics graphics, int offsetX, int offsetY) {
      if(level == 2) {
         for(int i = 0; i < hazards.length; ++i) {
            if(this.rectsOverlap(offsetX, offsetY, this.getWidth(), this.getHeight(), hazards[i][1], hazards[i][2], 20, 20)) {
               if(hazards[i][0] == 1) {
                  graphics.setClip(hazards[i][1] - offsetX, hazards[i][2] - offsetY, 20, 20);
                  graphics.drawImage(effectsImage, hazards[i][1] - offsetX, hazards[i][2] - offsetY - 20, Graphics.TOP | Graphics.LEFT);
               } else if(hazards[i][0] == 2) {
                  graphics.setClip(hazards[i][1] - offsetX, hazards[i][2] - offsetY, 20, 20);
                  graphics.drawImage(effectsImage, hazards[i][1] - offsetX, hazards[i][2] - offsetY, Graphics.TOP | Graphics.LEFT);
               } else if(hazards[i][0] == 3) {
                  graphics.setClip(hazards[i][1] - offsetX, hazards[i][2] - offsetY, 20, 20);
                  graphics.drawImage(effectsImage, hazards[i][1] - offsetX - 20, hazards[i][2] - offsetY - 20, Graphics.TOP | Graphics.LEFT);
               } else if(hazards[i][0] == 4) {
                  graphics.setClip(hazards[i][1] - offsetX, hazards[i][2] - offsetY, 20, 20);
                  graphics.drawImage(effectsImage, hazards[i][1] - offsetX - 20, hazards[i][2] - offsetY, Graphics.TOP | Graphics.LEFT);
               } else if(hazards[i][0] == 5) {
                  int frame = this.tickCounter % 4;
                  if(frame == 3) {
                     frame = 1;
                  }

                  int frameOffset = frame * 20;
                  graphics.setClip(hazards[i][1] - offsetX + 1, hazards[i][2] - offsetY, 20, 20);
                  graphics.drawImage(effectsImage, hazards[i][1] - offsetX + 1 - 40 - frameOffset, hazards[i][2] - offsetY - 20, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      }

      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
   }

   private void drawEmptyLayer(Graphics graphics, int offsetX, int offsetY) {
   }

   /**
    * Draws each entry of a list at its world position minus the camera offset. Whole-image sprites
    * (snake, rock, bird and fish images) are drawn unclipped; the rest are clipped to the item
    * size from itemInfo, with itemImage shifted to the item's source cell. Null slots are skipped.
    */
   private void drawEntries(Vector list, Graphics graphics, int offsetX, int offsetY) {
      for(int i = 0; i < list.size(); ++i) {
         int[] entry = (int[])list.elementAt(i);
         if(entry != null) {
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            if(level == 0 && (entry[0] == 25 || entry[0] == 27)) {
               graphics.drawImage(snakeImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 0 && entry[0] == 26) {
               graphics.drawImage(snake60Image, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 0 && entry[0] == 28) {
               graphics.drawImage(snake240Image, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 3 && entry[0] == 15) {
               graphics.drawImage(rockImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 3 && entry[0] == 8) {
               graphics.drawImage(bird1aImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 3 && entry[0] == 9) {
               graphics.drawImage(bird1bImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 3 && entry[0] == 10) {
               graphics.drawImage(bird2aImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(level == 3 && entry[0] == 11) {
               graphics.drawImage(bird2bImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
            } else if(itemInfo[entry[0]][4] > 0) {
               if(level == 1 && entry[0] == 1) {
                  if(animTick % itemInfo[entry[0]][4] == 0) {
                     graphics.drawImage(fishImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     graphics.drawImage(fishBImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
                  }
               } else if(level == 1 && entry[0] == 3) {
                  if(animTick % itemInfo[entry[0]][4] == 0) {
                     graphics.drawImage(fish2Image, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     graphics.drawImage(fish2bImage, entry[1] - offsetX, entry[2] - offsetY, Graphics.TOP | Graphics.LEFT);
                  }
               } else {
                  graphics.setClip(entry[1] - offsetX, entry[2] - offsetY, itemInfo[entry[0]][2], itemInfo[entry[0]][3]);
                  graphics.drawImage(itemImage, entry[1] - offsetX - itemInfo[entry[0] + animTick % itemInfo[entry[0]][4]][0], entry[2] - offsetY - itemInfo[entry[0] + animTick % itemInfo[entry[0]][4]][1], Graphics.TOP | Graphics.LEFT);
               }
            } else if(level == 2 && entry[0] >= 47) {
               if(entry[0] != 48 && entry[0] != 50 && entry[0] != 51) {
                  graphics.setClip(entry[1] - offsetX, entry[2] - offsetY, itemInfo[entry[0]][2], itemInfo[entry[0]][3]);
                  graphics.drawImage(itemImage, entry[1] - offsetX - itemInfo[entry[0]][0], entry[2] - offsetY - itemInfo[entry[0]][1], Graphics.TOP | Graphics.LEFT);
               } else {
                  int frame = this.tickCounter % 4;
                  if(frame == 3) {
                     frame = 1;
                  }

                  int frameOffset = frame * 20;
                  graphics.setClip(entry[1] - offsetX, entry[2] - offsetY, itemInfo[entry[0]][2], itemInfo[entry[0]][3]);
                  graphics.drawImage(itemImage, entry[1] - offsetX - itemInfo[entry[0]][0] - frameOffset, entry[2] - offsetY - itemInfo[entry[0]][1], Graphics.TOP | Graphics.LEFT);
               }
            } else {
               graphics.setClip(entry[1] - offsetX, entry[2] - offsetY, itemInfo[entry[0]][2], itemInfo[entry[0]][3]);
               graphics.drawImage(itemImage, entry[1] - offsetX - itemInfo[entry[0]][0], entry[2] - offsetY - itemInfo[entry[0]][1], Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   /**
    * Draws the bucket under the camera's left edge minus 20 and, when the screen reaches into the
    * next quarter, that bucket too. With levelWidth 3000, a 120 px screen and offsetX 700, both
    * the first and second quarters are drawn. Level 1 draws all four, and effects are drawn last.
    * A null list or image throws a NullPointerException that ends the pass silently.
    */
   private void drawEntityLayer(Graphics graphics, int offsetX, int offsetY) {
      try {
         if(level != 1) {
            if(offsetX - 20 < levelWidth / 4) {
               activeEntries = firstQuarterItems;
            } else if(offsetX - 20 < levelWidth / 4 * 2) {
               activeEntries = secondQuarterItems;
            } else if(offsetX - 20 < levelWidth / 4 * 3) {
               activeEntries = thirdQuarterItems;
            } else {
               activeEntries = lastQuarterItems;
            }

            this.drawEntries(activeEntries, graphics, offsetX, offsetY);
            if(offsetX - 20 < levelWidth / 4 && offsetX + screenWidth > levelWidth / 4) {
               activeEntries = secondQuarterItems;
            } else if(offsetX - 20 < levelWidth / 4 * 2 && offsetX + screenWidth > levelWidth / 4 * 2) {
               activeEntries = thirdQuarterItems;
            } else if(offsetX - 20 < levelWidth / 4 * 3 && offsetX + screenWidth > levelWidth / 4 * 3) {
               activeEntries = lastQuarterItems;
            } else {
               activeEntries = null;
            }

            if(activeEntries != null) {
               this.drawEntries(activeEntries, graphics, offsetX, offsetY);
            }
         } else {
            this.drawEntries(firstQuarterItems, graphics, offsetX, offsetY);
            this.drawEntries(secondQuarterItems, graphics, offsetX, offsetY);
            this.drawEntries(thirdQuarterItems, graphics, offsetX, offsetY);
            this.drawEntries(lastQuarterItems, graphics, offsetX, offsetY);
         }

         this.drawEntries(effects, graphics, offsetX, offsetY);
      } catch (NullPointerException e) {
      }
   }

   /**
    * Pixels by which to lift the player image while a tool timer runs. The clip stays on the
    * player box, so lifting by the box height shows the next row of the sheet: 30 for the 30-high
    * box, and 18 in level 1.
    */
   private int getSpriteLift() {
      if(gemTimer > 0 && level == 2 || sprayTimer > 0 && level == 0 || flameTimer > 0 && level == 3) {
         return 30;
      }

      if(keyTimer > 0 && level == 1) {
         return 18;
      }

      return 0;
   }

   /**
    * Sheet columns are multiples of playerWidth: walk left 0-2, walk right 3-5, hurt 6 and 7, idle
    * 8 and 9, jump 10 and 11, and rope 13 and 14 with the climb frame added or subtracted.
    */
   private void drawPlayer(Graphics graphics) {
      int lift = this.getSpriteLift();
      // Shown while hurtTimer is 6 or 5, the first two paints after a hit.
      if(hurtTimer > 4) {
         if(facingRight) {
            graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
            graphics.drawImage(guyImage, viewX - 7 * playerWidth, viewY + scrollY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
            graphics.drawImage(guyImage, viewX - 6 * playerWidth, viewY + scrollY, Graphics.TOP | Graphics.LEFT);
         }
      } else if(deadTimer > 6) {
         this.updateDeathAnimation();
      } else if(deadTimer > 0 && frameCounter % 2 == 0) {
         this.updateDeathAnimation();
      } else if(level != 1 && onRopeRight) {
         graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
         graphics.drawImage(guyImage, viewX - 13 * playerWidth + climbFrame * playerWidth, viewY + scrollY, Graphics.TOP | Graphics.LEFT);
      } else if(level != 1 && onRopeLeft) {
         graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
         graphics.drawImage(guyImage, viewX - 14 * playerWidth - climbFrame * playerWidth, viewY + scrollY, Graphics.TOP | Graphics.LEFT);
      } else if(facingRight) {
         if(level != 1 && jumping) {
            graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
            graphics.drawImage(guyImage, viewX - 11 * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
         } else if(level != 1 && velocityX == 0 && velocityY == 0) {
            graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
            graphics.drawImage(guyImage, viewX - 9 * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
            graphics.drawImage(guyImage, viewX - animFrame * playerWidth - 3 * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
         }
      } else if(level != 1 && jumping) {
         graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
         graphics.drawImage(guyImage, viewX - 10 * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
      } else if(level != 1 && velocityX == 0 && velocityY == 0) {
         graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
         graphics.drawImage(guyImage, viewX - 8 * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setClip(viewX, viewY + scrollY, playerWidth, playerHeight);
         graphics.drawImage(guyImage, viewX - animFrame * playerWidth, viewY + scrollY - lift, Graphics.TOP | Graphics.LEFT);
      }

      // Tool overlays sit at the leading edge of the box. Spray is drawn on any level while its
      // timer runs, the gem only in level 2 and fire only in level 3.
      if(sprayTimer > 0) {
         if(facingRight) {
            graphics.setClip(viewX + playerWidth - 4, viewY + scrollY + 6, 5, 8);
            graphics.drawImage(effectsImage, viewX + playerWidth - 4 - 108, viewY + scrollY - 24 + 6, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(viewX - 1, viewY + scrollY + 6, 5, 8);
            graphics.drawImage(effectsImage, viewX - 1 - 108, viewY + scrollY - 32 + 6, Graphics.TOP | Graphics.LEFT);
         }
      } else if(gemTimer > 0 && level == 2) {
         if(facingRight) {
            graphics.setClip(viewX + playerWidth - 4, viewY + scrollY + 6, 4, 5);
            graphics.drawImage(effectsImage, viewX + playerWidth - 4 - 100, viewY + scrollY + 6 - 15, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(viewX - 3 + 4, viewY + scrollY + 6, 4, 5);
            graphics.drawImage(effectsImage, viewX - 3 + 4 - 100, viewY + scrollY + 6 - 35, Graphics.TOP | Graphics.LEFT);
         }
      } else if(flameTimer > 0 && level == 3) {
         if(facingRight) {
            graphics.setClip(viewX + playerWidth - 4, viewY + scrollY, 4, 13);
            graphics.drawImage(effectsImage, viewX + playerWidth - 4 - 104, viewY + scrollY - 14, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setClip(viewX - 3 + 4, viewY + scrollY, 4, 13);
            graphics.drawImage(effectsImage, viewX - 3 + 4 - 104, viewY + scrollY - 27, Graphics.TOP | Graphics.LEFT);
         }
      }

      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
   }

   /**
    * Only the first running timer in this order is drawn and counted down; later ones wait. Icons
    * are drawn on two of every three frames. When a timer reaches 0 with pendingLevelEnd set, the
    * level ends; the key and gem timers also wait for seaweedTimer and remedyTimer.
    */
   private void drawStatusEffect(Graphics graphics) {
      if(keyTimer > 0) {
         if(keyTimer % 3 > 0) {
            this.drawKeyIcon(graphics);
         }

         keyTimer--;
         // The key, gem and flame timers end the level through openMap; the seaweed, toadstool and
         // remedy timers call advanceLevel with the reward shown.
         if(keyTimer == 0 && pendingLevelEnd && seaweedTimer == 0) {
            pendingLevelEnd = false;
            this.openMap();
         }
      } else if(gemTimer > 0) {
         if(gemTimer % 3 > 0) {
            this.drawGemIcon(graphics);
         }

         gemTimer--;
         if(gemTimer == 0 && pendingLevelEnd && remedyTimer == 0) {
            pendingLevelEnd = false;
            this.openMap();
         }
      } else if(seaweedTimer > 0) {
         if(seaweedTimer % 3 > 0) {
            this.drawSeaweedIcon(graphics);
         }

         seaweedTimer--;
         if(seaweedTimer == 0 && pendingLevelEnd) {
            pendingLevelEnd = false;
            this.advanceLevel(true);
         }
      } else if(toadstoolTimer > 0) {
         if(toadstoolTimer % 3 > 0) {
            this.drawToadstoolIcon(graphics);
         }

         toadstoolTimer--;
         if(toadstoolTimer == 0 && pendingLevelEnd) {
            pendingLevelEnd = false;
            this.advanceLevel(true);
         }
      } else if(remedyTimer > 0) {
         if(remedyTimer % 3 > 0) {
            this.drawRemedyIcon(graphics);
         }

         remedyTimer--;
         if(remedyTimer == 0 && pendingLevelEnd) {
            pendingLevelEnd = false;
            this.advanceLevel(true);
         }
      } else if(flameTimer > 0) {
         if(flameTimer % 3 > 0) {
            this.drawFlameIcon(graphics);
         }

         flameTimer--;
         if(flameTimer == 0 && pendingLevelEnd) {
            pendingLevelEnd = false;
            this.openMap();
         }
      } else if(sprayTimer > 0) {
         // The spray, bloom and spare timers only show their icon and never end the level.
         if(sprayTimer % 3 > 0) {
            this.drawSprayIcon(graphics);
         }

         sprayTimer--;
      } else if(bloomTimer > 0) {
         if(bloomTimer % 3 > 0) {
            this.drawBloomIcon(graphics);
         }

         bloomTimer--;
      } else if(spareTimer > 0) {
         if(spareTimer % 3 > 0) {
            this.drawSpareIcon(graphics);
         }

         spareTimer--;
      }
   }

   /**
    * Labels the two bottom corners: "pause" or "play" on the left depending on running, and "menu"
    * on the right at screenWidth − 23, both 10 px above the bottom.
    */
   private void drawControls(Graphics graphics) {
      if(running) {
         textBuffer.append("pause");
      } else {
         textBuffer.append("play");
      }

      this.drawText(graphics, 2, screenHeight - 9 - 1);
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append("menu");
      this.drawText(graphics, screenWidth - 6 * 4 + 1, screenHeight - 9 - 1);
      textBuffer.delete(0, textBuffer.length());
   }

   /**
    * Each status icon is centred near x 66 at y 4: it clips a small box and shifts keyImage so one
    * cell of the sheet falls inside it.
    */
   private void drawKeyIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 5, 4, 10, 14);
      graphics.drawImage(keyImage, centerX - 5 - 10, -8, Graphics.TOP | Graphics.LEFT);
   }

   private void drawSpareIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 5, 4, 11, 11);
      graphics.drawImage(keyImage, centerX - 5 - 98, -18, Graphics.TOP | Graphics.LEFT);
   }

   private void drawGemIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 6, 4, 12, 12);
      graphics.drawImage(keyImage, centerX - 6 - 12, 4, Graphics.TOP | Graphics.LEFT);
   }

   private void drawSeaweedIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 6, 4, 12, 12);
      graphics.drawImage(keyImage, centerX - 6 - 53, 2, Graphics.TOP | Graphics.LEFT);
   }

   private void drawToadstoolIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 6, 4, 12, 12);
      graphics.drawImage(keyImage, centerX - 6 - 98, -6, Graphics.TOP | Graphics.LEFT);
   }

   private void drawRemedyIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 7, 4, 14, 12);
      graphics.drawImage(keyImage, centerX - 7 - 14, -22, Graphics.TOP | Graphics.LEFT);
   }

   private void drawSprayIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 5, 4, 10, 14);
      graphics.drawImage(keyImage, centerX - 5 - 76, -11, Graphics.TOP | Graphics.LEFT);
   }

   private void drawFlameIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 5, 4, 10, 13);
      graphics.drawImage(keyImage, centerX - 5 - 30, -8, Graphics.TOP | Graphics.LEFT);
   }

   private void drawBloomIcon(Graphics graphics) {
      int centerX = 66;
      graphics.setClip(centerX - 6, 4, 12, 14);
      graphics.drawImage(keyImage, centerX - 6 - 52, -11, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Each frame ages every live bubble (rising 2 px, 10 frames of life) until a dead one is
    * found, which respawns at the player's front edge. Bubbles after it are not advanced that
    * frame, and at most one respawns per frame.
    */
   private void drawBreathBubbles(Graphics graphics, int offsetX, int offsetY) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int spawned = 0;

      for(int i = 0; i < breathBubbles.length && spawned == 0; ++i) {
         int steps = 0;
         while(steps < 1) {
            if(breathBubbles[i][2] != 0) {
               breathBubbles[i][2]--;
               breathBubbles[i][1] -= 2;
               ++steps;
               continue;
            }

            if(facingRight) {
               breathBubbles[i][0] = playerX + playerWidth;
            } else {
               breathBubbles[i][0] = playerX;
            }

            breathBubbles[i][1] = playerY;
            breathBubbles[i][2] = 10;
            spawned = 1;
            break;
         }
      }

      // All three bubbles come from the same itemImage cell, offset so that a 7×6 area at each
      // bubble's point shows.
      graphics.setClip(breathBubbles[0][0] - offsetX - 3, breathBubbles[0][1] - offsetY, 7, 6);
      graphics.drawImage(itemImage, breathBubbles[0][0] - offsetX - 3 - 4, breathBubbles[0][1] - offsetY - 114, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(breathBubbles[1][0] - offsetX - 3, breathBubbles[1][1] - offsetY, 7, 6);
      graphics.drawImage(itemImage, breathBubbles[1][0] - offsetX - 3 - 4, breathBubbles[1][1] - offsetY - 114, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(breathBubbles[2][0] - offsetX - 3, breathBubbles[2][1] - offsetY, 7, 6);
      graphics.drawImage(itemImage, breathBubbles[2][0] - offsetX - 3 - 4, breathBubbles[2][1] - offsetY - 114, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Draws the health bar, the level 1 energy bar, a six-digit score, the level number and the
    * life icons. Bars are 25 px wide at full value, with a fill of value / 4, so health 60 fills
    * 15 px; the colour changes at 66 and 33. In level 1 the row of lives moves down 6 px to make
    * room for the energy bar.
    */
   private void drawHud(Graphics graphics) {
      int showEnergy = 0;
      int livesOffset = 0;
      if(level == 1) {
         showEnergy = 1;
         livesOffset = 6;
      }

      // The small icon and label at the top-left are built from filled rectangles.
      graphics.setColor(0);
      graphics.fillRect(2, 1, 3, 5);
      graphics.fillRect(1, 2, 5, 3);
      graphics.setColor(16711680);
      graphics.fillRect(3, 2, 1, 3);
      graphics.fillRect(2, 3, 3, 1);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(22, 1, 27, 5);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(23, 2, 25, 3);
      if(health >= 66) {
         graphics.setColor(1338363);
      } else if(health >= 33) {
         graphics.setColor(-522150400);
      } else {
         graphics.setColor(16711680);
      }

      graphics.fillRect(23, 2, health / 4, 3);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(7, 1, 2, 5);
      graphics.fillRect(8, 5, 3, 1);
      graphics.fillRect(12, 1, 2, 5);
      graphics.fillRect(15, 1, 2, 5);
      graphics.fillRect(17, 1, 1, 1);
      graphics.fillRect(17, 3, 1, 1);
      graphics.fillRect(19, 1, 2, 5);
      graphics.fillRect(21, 1, 1, 1);
      graphics.fillRect(21, 3, 1, 1);
      graphics.fillRect(21, 5, 1, 1);
      if(showEnergy != 0) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(22, 7, 27, 5);
         graphics.setColor(255, 255, 255);
         graphics.fillRect(23, 8, 25, 3);
         if(energy >= 66) {
            graphics.setColor(1338363);
         } else if(energy >= 33) {
            graphics.setColor(-522150400);
         } else {
            graphics.setColor(16711680);
         }

         graphics.fillRect(23, 8, energy / 4, 3);
         graphics.setColor(0);
         graphics.fillRect(2, 7, 3, 5);
         graphics.fillRect(1, 8, 5, 3);
         graphics.setColor(10665705);
         graphics.fillRect(2, 8, 3, 3);
         graphics.setColor(16777215);
         graphics.fillRect(2, 8, 1, 1);
         graphics.setColor(255, 255, 255);
         graphics.fillRect(9, 7, 2, 5);
         graphics.fillRect(11, 7, 1, 1);
         graphics.fillRect(11, 10, 1, 1);
         graphics.fillRect(12, 8, 1, 4);
         graphics.fillRect(14, 7, 2, 5);
         graphics.fillRect(17, 7, 2, 5);
         graphics.fillRect(19, 7, 1, 1);
         graphics.fillRect(19, 10, 1, 1);
         graphics.fillRect(20, 8, 1, 2);
         graphics.fillRect(20, 11, 1, 1);
      }

      graphics.setColor(26522);
      graphics.fillRoundRect(screenWidth - 43 - 2, 6, 43, 12, 3, 3);
      int divisor = 1;

      // Digits are drawn right to left with divisors 1, 10, 100 and so on. For score 1234 the
      // second digit from the right is 1234 / 10 % 10 = 3. Scores of a million or more lose their
      // leading digits.
      for(int digit = 0; digit < 6; ++digit) {
         graphics.setClip(screenWidth - 7 - 2 - digit * 7, 1, 7, 9);
         graphics.drawImage(alphaFont, screenWidth - 7 - 2 - score / divisor % 10 * 7 - digit * 7 - 161, 1, Graphics.TOP | Graphics.LEFT);
         divisor *= 10;
      }

      textBuffer.append("level");
      this.drawText(graphics, screenWidth - 21 - 24 + 1, 10);
      textBuffer.delete(0, textBuffer.length());
      graphics.setClip(screenWidth - 7 - 2, 10, 7, 9);
      // The level number shown is level + 1, taken from the same digit strip.
      graphics.drawImage(alphaFont, screenWidth - 7 - 2 - (level + 1) * 7 - 161, 10, Graphics.TOP | Graphics.LEFT);

      // Life icons are 12 px wide and placed 13 px apart.
      for(int life = 0; life < lives; ++life) {
         graphics.setClip(1 + life * 12 + life, 8 + livesOffset, 12, 11);
         graphics.drawImage(keyImage, 1 + life * 12 + life - 24, 8 + livesOffset - 0, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws a 64×32 white rounded box with a black inner box just below the screen centre. Each
    * line is copied into textBuffer and centred using measureText.
    */
   private void drawMessageBox(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.fillRoundRect(screenWidth / 2 - 31, screenHeight / 2 + 29, 64, 32, 5, 5);
      graphics.setColor(0, 0, 0);
      graphics.fillRoundRect(screenWidth / 2 - 30, screenHeight / 2 + 30, 62, 30, 5, 5);
      textBuffer.append(messageLine1.toString());
      this.drawSmallText(graphics, screenWidth / 2 - this.measureText() / 2, screenHeight / 2 + 33, 0, 16777215);
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(messageLine2.toString());
      this.drawSmallText(graphics, screenWidth / 2 - this.measureText() / 2, screenHeight / 2 + 42, 0, 16777215);
      textBuffer.delete(0, textBuffer.length());
   }

   /**
    * Shows two lines for 10 frames. While one is showing, only a strictly higher priority replaces
    * it: the "you don't have" messages (55) replace the spray hint (40), but a second message at
    * 40 is dropped.
    */
   void showMessage(String line1, String line2, int priority) {
      if(messageTimer <= 0) {
         messageLine1.delete(0, messageLine1.length());
         messageLine1.append(line1);
         messageLine2.delete(0, messageLine2.length());
         messageLine2.append(line2);
         messageTimer = 10;
         messagePriority = priority;
      } else if(priority > messagePriority) {
         messageLine1.delete(0, messageLine1.length());
         messageLine1.append(line1);
         messageLine2.delete(0, messageLine2.length());
         messageLine2.append(line2);
         messageTimer = 10;
         messagePriority = priority;
      }
   }

   /**
    * Empties both lines, which hides the box in paint.
    */
   void clearMessage() {
      messageLine1.delete(0, messageLine1.length());
      messageLine2.delete(0, messageLine2.length());
      messageTimer = 0;
   }

   /**
    * Applies the conveyor shift once and clears it, then records prevX and prevY. resolveCollision
    * compares against them later, so they hold the position after the shift and before this
    * frame's velocity.
    */
   private void applyMotion() {
      playerX += conveyorShift;
      conveyorShift = 0;
      prevX = playerX;
      prevY = playerY;
   }

   /**
    * Moves the player through the tile grid, vertically first with x unchanged, then horizontally
    * at the new y. Each edge is probed at three points, and the first solid tile decides the
    * result: hurting tiles damage and block, pickups are collected and passed through, and other
    * tiles block and snap the player to the tile edge.
    */
   private void moveVerticalAndHorizontal() {
      int nextX = playerX + velocityX;
      int nextY = playerY + velocityY;
      int tile = this.tileAt(playerX, nextY);
      int hitX = playerX;
      int headHit = 0;
      // Set on every step, so a frame that ends without a landing counts as airborne.
      jumping = true;
      vertical: {
         // The head row at nextY is probed at the left, right and middle; hitX keeps the probe
         // that found a tile.
         if(tile <= 0) {
            hitX = playerX + playerWidth - 1;
            if((tile = this.tileAt(hitX, nextY)) <= 0) {
               hitX = playerX + playerWidth / 2;
               if((tile = this.tileAt(hitX, nextY)) <= 0) {
                  int footX;
                  int footY;
                  int footTile;
                  if((footTile = this.tileAt(footX = playerX, footY = nextY + playerHeight - 1)) <= 0
                        && (footTile = this.tileAt(footX = playerX + playerWidth - 1, footY = nextY + playerHeight - 1)) <= 0
                        && (footTile = this.tileAt(footX = playerX + playerWidth / 2, footY = nextY + playerHeight - 1)) <= 0) {
                     playerY += velocityY;
                     break vertical;
                  }

                  // isHurtTile and isPickupTile treat 0 as matching, so an empty second probe does
                  // not veto the first tile. Solidity 1 costs 10 health and stops the player on the
                  // surface.
                  if(this.isHurtTile(footTile) && this.isHurtTile(this.tileAt(playerX + playerWidth - 1, nextY + playerHeight - 1))) {
                     this.damagePlayer(10, true);
                     playerY = nextY - (nextY + playerHeight) % 20;
                     velocityY = 0;
                     break vertical;
                  }

                  if(this.isPickupTile(footTile) && this.isPickupTile(this.tileAt(playerX + playerWidth - 1, nextY + playerHeight - 1))) {
                     if(this.triggerTile(footX, footY)) {
                        playerY += velocityY;
                        break vertical;
                     }

                     playerY = nextY - (nextY + playerHeight) % 20;
                     velocityY = 0;
                     break vertical;
                  }

                  // Snaps the feet to the top of the tile row: nextY 195 with height 30 gives 225
                  // % 20 = 5, so playerY becomes 190 and the feet end at 220.
                  playerY = nextY - (nextY + playerHeight) % 20;
                  velocityY = 0;
                  if(level == 0 && (footTile != 31 || footTile != 12 || footTile != 18) || level == 2 && footTile != 25
                        || level == 3 && (footTile != 6 || footTile != 0 || footTile != 1)) {
                     this.landOrStop();
                  }

                  break vertical;
               }
            }
         }

         // A head hit moves the player just below the tile: nextY 205 becomes 205 + 15 = 220.
         if(this.isHurtTile(tile) && this.isHurtTile(this.tileAt(playerX + playerWidth - 1, nextY))) {
            this.damagePlayer(10, true);
            playerY = nextY + (20 - nextY % 20);
            velocityY = 0;
         } else if(this.isPickupTile(tile) && this.isPickupTile(this.tileAt(playerX + playerWidth - 1, nextY))) {
            if(this.triggerTile(hitX, nextY)) {
               playerY += velocityY;
            } else {
               playerY = nextY + (20 - nextY % 20);
               velocityY = 0;
            }
         } else {
            playerY = nextY + (20 - nextY % 20);
            velocityY = 0;
         }

         // Any contact at head level suppresses the landing check at the end.
         headHit = 1;
      }

      horizontal: {
         int sideX;
         int sideY;
         int sideTile;
         // The right edge is probed at top, bottom and middle. If all three are empty, the left
         // edge is checked, with its bottom probe raised by fallOffset.
         if((sideTile = this.tileAt(sideX = nextX + playerWidth - 1, sideY = playerY)) <= 0
               && (sideTile = this.tileAt(sideX = nextX + playerWidth - 1, sideY = playerY + playerHeight - 1)) <= 0
               && (sideTile = this.tileAt(sideX = nextX + playerWidth - 1, sideY = playerY + playerHeight / 2)) <= 0) {
            int leftY;
            int leftTile;
            if((leftTile = this.tileAt(nextX, leftY = playerY)) <= 0
                  && (leftTile = this.tileAt(nextX, leftY = playerY + playerHeight - 1 + fallOffset)) <= 0
                  && (leftTile = this.tileAt(nextX, leftY = playerY + playerHeight / 2)) <= 0) {
               playerX += velocityX;
               break horizontal;
            }

            if(this.isHurtTile(leftTile) && this.isHurtTile(this.tileAt(nextX, playerY + playerHeight - 1))) {
               this.damagePlayer(10, true);
               // Pushes the player right to the next tile boundary: nextX 95 becomes 100.
               playerX = nextX + (20 - nextX % 20);
               velocityX = 0;
            } else if(this.isPickupTile(leftTile) && this.isPickupTile(this.tileAt(nextX, playerY + playerHeight - 1))) {
               if(this.triggerTile(nextX, leftY)) {
                  playerX += velocityX;
               } else {
                  playerX = nextX + (20 - nextX % 20);
                  velocityX = 0;
               }
            } else {
               playerX = nextX + (20 - nextX % 20);
               velocityX = 0;
            }
         } else if(this.isHurtTile(sideTile) && this.isHurtTile(this.tileAt(nextX + playerWidth - 1, playerY + playerHeight - 1))) {
            this.damagePlayer(10, true);
            // Pushes the player left so the right edge sits on the boundary: nextX 105 with width
            // 18 gives 123 % 20 = 3, so 102. The hurting case steps 2 px further.
            playerX = nextX - (nextX + playerWidth) % 20 - 2;
            velocityX = 0;
         } else if(this.isPickupTile(sideTile) && this.isPickupTile(this.tileAt(nextX + playerWidth - 1, playerY + playerHeight - 1))) {
            if(this.triggerTile(sideX, sideY)) {
               playerX += velocityX;
            } else {
               playerX = nextX - (nextX + playerWidth) % 20;
               velocityX = 0;
            }
         } else {
            playerX = nextX - (nextX + playerWidth) % 20;
            velocityX = 0;
         }
      }

      // A blocked fall with no head contact counts as a landing. Standing on the floor therefore
      // lands every frame, which keeps jumping false afterwards.
      if(jumping && velocityY == 0 && headHit == 0) {
         this.landOrStop();
      }
   }

   /**
    * Called on landing; fallDistance holds the summed downward speed of the fall. Level 1 and
    * invincibility skip fall damage.
    */
   private void landOrStop() {
      jumping = false;
      // In level 2 any fall sum above 2 shows the flash 10 px below the player's top.
      if(level == 2 && fallDistance > 2) {
         flashTimer = 3;
         flashX = playerX;
         flashY = playerY + 10;
      }

      // fall damage depends on how far the player dropped
      if(level != 1 && !invincible) {
         // For example, a sum of 114 costs 25 health, 152 costs 50, and 228 starts the checkpoint
         // return.
         if(fallDistance >= 210) {
            hurtTimer = 6;
            this.respawnAtCheckpoint();
         } else if(fallDistance >= 150) {
            this.damagePlayer(50, true);
         } else if(fallDistance >= 110) {
            this.damagePlayer(25, true);
         }
      }

      fallDistance = 0;
   }

   /**
    * noDamage (toggled by a key code) and pendingLevelEnd (quest finished) both block damage.
    * After a hit, hurtTimer gives 6 painted frames without further damage.
    */
   private void damagePlayer(int amount, boolean allowSpare) {
      if(!noDamage && !pendingLevelEnd) {
         // A hit during hurt or death frames is dropped, not queued.
         if(hurtTimer <= 0 && deadTimer <= 0) {
            health -= amount;
            hurtTimer = 6;
            if(health <= 0) {
               this.handleDeath(allowSpare, true, true);
            } else if(ZipX.soundOn) {
               midlet.restartVoice();
            }
         }
      }
   }

   /**
    * Starts the 14-frame checkpoint sequence unless one is already running. The target is fixed
    * now from getSpawnPoint, and teleportPlayer reaches it when the timer ends.
    */
   private void respawnAtCheckpoint() {
      if(respawnTimer <= 0) {
         respawnTimer = 14;
         int[] point = this.getSpawnPoint();
         respawnX = point[0];
         respawnY = point[1];
         velocityX = 0;
         velocityY = 0;
      }
   }

   /**
    * Ends the checkpoint sequence. It moves the player, clears motion and rope state and refills
    * health, then runs handleDeath with no spare, no damage and no vibration, which costs a life
    * and ends the game if lives drop below 0.
    */
   private void teleportPlayer(int x, int y) {
      playerX = x;
      playerY = y;
      jumping = false;
      velocityX = 0;
      velocityY = 0;
      facingRight = true;
      onRopeRight = false;
      onRopeLeft = false;
      scrollY = 0;
      fallDistance = 0;
      health = 100;
      this.handleDeath(false, false, false);
   }

   /**
    * Called with health at 0 or below, so the result is at most 50: −5 becomes 45. Plays the
    * health sound and shows the spare icon.
    */
   private void useSpareLife() {
      health += spareHealth;
      --spareCount;
      this.playSound(0);
      this.activateSpare();
   }

   /**
    * With damaged=true (the damage path), a 9-frame dead timer is used and game over is left to
    * updateDeathAnimation. With damaged=false, the game ends here once lives go negative.
    */
   private void handleDeath(boolean allowSpare, boolean damaged, boolean vibrate) {
      if(!noDamage) {
         // A spare is spent only when the caller allows it, and the checkpoint path never does.
         if(spareCount > 0 && allowSpare) {
            this.useSpareLife();
         } else {
            velocityX = 0;
            velocityY = 0;
            onRopeRight = false;
            onRopeLeft = false;
            if(damaged) {
               hurtTimer = 6;
               deadTimer = 9;
            } else {
               hurtTimer = 0;
               deadTimer = 3;
            }

            // lives stops at −1.
            if(lives >= 0) {
               --lives;
            }

            if(lives < 0 && !damaged) {
               this.gameOver();
            } else if(vibrate) {
               this.playEffect();
               if(ZipX.soundOn) {
                  Vibrator.vibrateFor(300);
               }
            }
         }
      }
   }

   /**
    * Stops the loop, stores the best score, selects menu screen 5 and paints a final frame before
    * the menu takes the display.
    */
   private void gameOver() {
      ZipX.updateBestScore(score);
      MenuCanvas.screen = 5;
      running = false;
      this.paint(this.getGraphics());
      this.flushGraphics();
      ZipX.display.setCurrent(ZipX.menu);
   }

   /**
    * Starts the 25-frame ending; run makes the player hop and calls exitToMenu near its end.
    */
   private void startBounce() {
      ZipX.updateBestScore(score);
      endingDelay = 25;
      velocityX = 0;
      velocityY = 0;
   }

   /**
    * Selects menu screen 6 and ends the loop with levelDone set, so run releases the level; then
    * hands the display to the menu.
    */
   private void exitToMenu() {
      MenuCanvas.screen = 6;
      levelDone = true;
      running = false;
      this.paint(this.getGraphics());
      this.flushGraphics();
      ZipX.display.setCurrent(ZipX.menu);
   }

   /**
    * Counts deadTimer down on each paint that does not draw the player. The outcome is decided
    * when it reaches 6; after a damage death at 9, that is the third call.
    */
   private void updateDeathAnimation() {
      --deadTimer;
      if(deadTimer == 6) {
         if(lives < 0) {
            this.gameOver();
         } else {
            this.resetHealth();
         }
      }
   }

   /**
    * Refills health and energy after a lost life.
    */
   private void resetHealth() {
      health = 100;
      energy = 100;
   }

   /**
    * True when the tile's kind byte is 1. Hidden ids share rows with their visible ones: 105 reads
    * tileInfo[4], as 5 does.
    */
   private boolean isHurtTile(int tile) {
      if(tile == 0) {
         return true;
      }

      if(tile > 100) {
         tile -= 100;
      }

      return tileInfo[tile - 1][5] == 1;
   }

   /**
    * True when the tile's kind byte is 2, with the same handling of hidden ids.
    */
   private boolean isPickupTile(int tile) {
      if(tile == 0) {
         return true;
      }

      if(tile > 100) {
         tile -= 100;
      }

      return tileInfo[tile - 1][5] == 2;
   }

   /**
    * Converts pixels to a tile id; an index outside the array reads as empty. Integer division
    * truncates toward zero, so coordinates from −19 to −1 still read column or row 0.
    */
   private int tileAt(int x, int y) {
      try {
         return tileMap[x / 20][y / 20];
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Collects the pickup tile at a pixel and always returns true, so the player passes through.
    * Coins give 100 and are recorded for isCollected. Quest items give 200, start an icon timer,
    * and set pendingLevelEnd once the level's pair is complete.
    */
   private boolean triggerTile(int x, int y) {
      if(level == 1) {
         // Level 1 strips the hidden offset so pickups above 100 work; the other levels compare
         // the raw value.
         int tile = tileMap[x / 20][y / 20];
         if(tile > 100) {
            tile -= 100;
         }

         switch(tile) {
         case 18:
            this.addScore(100);
            tileMap[x / 20][y / 20] = 0;
            this.addEntry(level1Coins, x / 20, y / 20);
            this.playSound(1);
            break;
         case 26:
            hasSeaweed = true;
            // Seaweed ends the level by itself; the gem does so only when seaweed is already held,
            // so either order completes the pair.
            pendingLevelEnd = true;
            this.addScore(200);
            tileMap[x / 20][y / 20] = 0;
            this.activateSeaweed();
            this.playSound(1);
            break;
         case 28:
            // Also calls unlockArea on the menu with the current level.
            ZipX.menu.unlockArea(level);
            hasGemItem = true;
            this.addScore(200);
            tileMap[x / 20][y / 20] = 0;
            this.activateGem();
            if(hasSeaweed) {
               pendingLevelEnd = true;
            }

            this.playSound(1);
            break;
         case 30:
            ++spareCount;
            tileMap[x / 20][y / 20] = 0;
            this.activateSpare();
            this.playSound(1);
            break;
         default:
            break;
         }
      } else if(level == 0) {
         switch(tileMap[x / 20][y / 20]) {
         case 5:
            ++spareCount;
            tileMap[x / 20][y / 20] = 0;
            this.activateSpare();
            this.playSound(1);
            break;
         case 29:
            // In level 0 the toadstool sets pendingLevelEnd by itself; the key does so only when
            // the toadstool is held.
            hasToadstool = true;
            this.addScore(200);
            tileMap[x / 20][y / 20] = 0;
            this.activateToadstool();
            this.playSound(1);
            pendingLevelEnd = true;
            break;
         case 31:
            this.addScore(100);
            tileMap[x / 20][y / 20] = 0;
            this.addEntry(level0Coins, x / 20, y / 20);
            this.playSound(1);
            break;
         default:
            break;
         }
      } else if(level == 2) {
         switch(tileMap[x / 20][y / 20]) {
         case 5:
            ++spareCount;
            tileMap[x / 20][y / 20] = 0;
            this.activateSpare();
            this.playSound(1);
            break;
         case 6:
            // The remedy sets it by itself; the flame does so only when the remedy is already
            // held.
            hasRemedy = true;
            this.addScore(200);
            tileMap[x / 20][y / 20] = 0;
            this.activateRemedy();
            pendingLevelEnd = true;
            this.playSound(1);
            break;
         case 8:
            hasFlame = true;
            this.addScore(200);
            tileMap[x / 20][y / 20] = 0;
            this.activateFlame();
            if(hasRemedy) {
               pendingLevelEnd = true;
            }

            this.playSound(1);
            break;
         case 25:
            this.addScore(100);
            tileMap[x / 20][y / 20] = 0;
            this.addEntry(level2Coins, x / 20, y / 20);
            this.playSound(1);
            break;
         default:
            break;
         }
      } else if(level == 3) {
         switch(tileMap[x / 20][y / 20]) {
         case 5:
            ++spareCount;
            tileMap[x / 20][y / 20] = 0;
            this.activateSpare();
            this.playSound(1);
            break;
         case 6:
            this.addScore(100);
            tileMap[x / 20][y / 20] = 0;
            this.addEntry(level3Coins, x / 20, y / 20);
            this.playSound(1);
            break;
         default:
            break;
         }
      }

      return true;
   }

   /**
    * Runs touch tests for each entry. It walks backwards because touchEntry may remove the
    * current entry.
    */
   private void updateEntries(Vector list) {
      for(int i = list.size() - 1; i >= 0; --i) {
         int[] entry = (int[])list.elementAt(i);
         if(level == 2 && entry[0] == 33) {
            if(this.rectsOverlap(playerX, playerY, playerWidth, playerHeight, entry[1], entry[2], itemInfo[entry[0]][2], itemInfo[entry[0]][3])) {
               this.touchEntry(entry);
            }
         } else if(level == 0 && entry[0] == 2) {
            if(this.rectsOverlap(playerX, playerY, playerWidth, playerHeight, entry[1], entry[2], itemInfo[entry[0]][2], itemInfo[entry[0]][3])) {
               this.touchEntry(entry);
            }

            // While sprayTimer is running, a spike within 15 px horizontally is triggered
            // (entry[3] = 100), which makes resolveEntries lift it.
            if(this.rectsOverlap(playerX, playerY, playerWidth, playerHeight, entry[1] - 15, entry[2], itemInfo[entry[0]][2] + 30, itemInfo[entry[0]][3]) && sprayTimer > 0 && entry[3] == 0) {
               entry[3] = 100;
            }
         } else if(playerX >= entry[1] && playerX <= entry[1] + itemInfo[entry[0]][2] || playerX + playerWidth >= entry[1] && playerX + playerWidth <= entry[1] + itemInfo[entry[0]][2] || playerX <= entry[1] && playerX + playerWidth >= entry[1] + itemInfo[entry[0]][2]) {
            if(playerY >= entry[2] && playerY <= entry[2] + itemInfo[entry[0]][3]) {
               this.touchEntry(entry);
            } else if(playerY + playerHeight >= entry[2] && playerY + playerHeight <= entry[2] + itemInfo[entry[0]][3]) {
               this.touchEntry(entry);
            } else if(playerY <= entry[2] && playerY + playerHeight >= entry[2] + itemInfo[entry[0]][3]) {
               this.touchEntry(entry);
            }
         }

         // In level 2, ids 2 and 5 from the buckets delete any effects entry that overlaps them,
         // so moving effects stop at those entries.
         if(level == 2 && (entry[0] == 2 || entry[0] == 5) && list != effects) {
            for(int j = effects.size() - 1; j >= 0; --j) {
               int[] effect = (int[])effects.elementAt(j);
               if(this.rectsOverlap(effect[1], effect[2], itemInfo[effect[0]][2], itemInfo[effect[0]][3], entry[1], entry[2], itemInfo[entry[0]][2], itemInfo[entry[0]][3])) {
                  effects.removeElement(effect);
               }
            }
         }
      }
   }

   /**
    * Runs touch tests on the quarter at the camera's left edge minus 20, on the next quarter when
    * the screen reaches it, and then on all effects. fallOffset is reset first, so only a landing
    * in this pass carries into the next frame's tile probes. A NullPointerException from a null
    * list ends the pass.
    */
   private void updateEntities() {
      int left = playerX - viewX - 20;
      fallOffset = 0;

      try {
         if(left < levelWidth / 4) {
            activeEntries = firstQuarterItems;
         } else if(left < levelWidth / 4 * 2) {
            activeEntries = secondQuarterItems;
         } else if(left < levelWidth / 4 * 3) {
            activeEntries = thirdQuarterItems;
         } else {
            activeEntries = lastQuarterItems;
         }

         this.updateEntries(activeEntries);
         if(left < levelWidth / 4 && left + screenWidth > levelWidth / 4) {
            activeEntries = secondQuarterItems;
         } else if(left < levelWidth / 4 * 2 && left + screenWidth > levelWidth / 4 * 2) {
            activeEntries = thirdQuarterItems;
         } else if(left < levelWidth / 4 * 3 && left + screenWidth > levelWidth / 4 * 3) {
            activeEntries = lastQuarterItems;
         } else {
            activeEntries = null;
         }

         if(activeEntries != null) {
            this.updateEntries(activeEntries);
         }

         this.updateEntries(effects);
      } catch (NullPointerException e) {
      }
   }

   /**
    * Applies the effect of touching an entry, by level and id. In level 0, the cases that only
    * break (12, 14, 16, 17) fall out of the switch into the right-hand rope grab after it, while
    * break outer skips that grab. In level 3, ids 2 and 3 break out to the rope release at the
    * end, and every other case returns.
    */
   private void touchEntry(int[] entry) {
      outer: {
         if(level == 1) {
            switch(entry[0]) {
            // Refills energy and removes the entry from effects.
            case 0:
               energy = 100;
               effects.removeElement(entry);
               break;
            case 1:
            case 3:
               this.damagePlayer(10, true);
               break;
            case 5:
            case 6:
               // With the key and an active key timer, the block is removed from every bucket
               // and two tileMap cells are cleared. For id 5 these are the cell and the one below;
               // for id 6, the cell and the one to the right. The +1 keeps the index inside the
               // item's first cell.
               if(hasKey && keyTimer > 0) {
                  firstQuarterItems.removeElement(entry);
                  secondQuarterItems.removeElement(entry);
                  thirdQuarterItems.removeElement(entry);
                  lastQuarterItems.removeElement(entry);
                  if(entry[0] == 5) {
                     tileMap[(entry[1] + 1) / 20][(entry[2] + 1) / 20] = 0;
                     tileMap[(entry[1] + 1) / 20][(entry[2] + 21) / 20] = 0;
                     break;
                  }

                  tileMap[(entry[1] + 1) / 20][(entry[2] + 1) / 20] = 0;
                  tileMap[(entry[1] + 21) / 20][(entry[2] + 1) / 20] = 0;
                  break;
               }

               this.resolveCollision(entry);
               break;
            case 7:
               firstQuarterItems.removeElement(entry);
               secondQuarterItems.removeElement(entry);
               thirdQuarterItems.removeElement(entry);
               lastQuarterItems.removeElement(entry);
               health += 25;
               if(health > 100) {
                  health = 100;
               }

               this.playSound(0);
               break;
            default:
               break;
            }
         } else if(level == 0) {
            switch(entry[0]) {
            // A small hop of 2 px in the facing direction and 3 px up; clearing onGround also
            // blocks jumping until an id 9 entry is touched.
            case -3:
            case 6:
            case 7:
            case 8:
               velocityX = facingRight ? 2 : -2;
               velocityY = -3;
               onGround = false;
               fallDistance = 0;
               break outer;
            case 0:
               hasKey = true;
               this.addScore(200);
               firstQuarterItems.removeElement(entry);
               secondQuarterItems.removeElement(entry);
               thirdQuarterItems.removeElement(entry);
               lastQuarterItems.removeElement(entry);
               this.activateKey();
               if(hasToadstool) {
                  pendingLevelEnd = true;
               }

               this.playSound(1);
               break outer;
            case 2:
               // While sprayTimer is running, touching the spike triggers it instead of hurting.
               if(sprayTimer > 0) {
                  if(entry[3] == 0) {
                     entry[3] = 100;
                  }
                  break outer;
               }

               this.damagePlayer(10, true);
               break outer;
            case 9:
               // Sets speed to the full maxSpeed in the current direction and allows jumping
               // again.
               if(velocityX > 0) {
                  velocityX = maxSpeed;
               } else if(velocityX < 0) {
                  velocityX = -maxSpeed;
               }

               onGround = true;
               break outer;
            case 12:
            case 16:
            case 17:
               break;
            case 15:
               // Jumps off the rope sideways at full speed, away from the side being held.
               if(onRopeRight) {
                  jumpTimer = 1;
                  jumpOffset = -3;
                  velocityX = maxSpeed;
               }

               if(onRopeLeft) {
                  jumpTimer = 1;
                  jumpOffset = -3;
                  velocityX = -maxSpeed;
               }
               // falls through: leaving the rope
            case 13:
            case 20:
            case 21:
               // Letting go of a rope makes the player airborne, so the next landing is checked.
               if(onRopeRight || onRopeLeft) {
                  jumping = true;
               }

               onRopeRight = false;
               onRopeLeft = false;
               break outer;
            case 14:
               climbFrame = (climbFrame + 1) % 2;
               break;
            case 18:
               // Left-hand rope that stops the player on it.
               onRopeLeft = true;
               this.resolveCollision(entry);
               velocityY = 0;
               velocityX = 0;
               fallDistance = 0;
               break outer;
            case 19:
               // Left-hand rope that moves the player up 3 px per frame while touched.
               onRopeLeft = true;
               this.resolveCollision(entry);
               velocityY = -3;
               velocityX = 0;
               climbFrame = (climbFrame + 1) % 2;
               fallDistance = 0;
               break outer;
            case 22:
               this.respawnAtCheckpoint();
               break outer;
            case 23:
               this.respawnAtCheckpoint();
               break outer;
            case 24:
               hasSpray = true;
               this.addScore(200);
               firstQuarterItems.removeElement(entry);
               secondQuarterItems.removeElement(entry);
               thirdQuarterItems.removeElement(entry);
               lastQuarterItems.removeElement(entry);
               this.playSound(1);
               this.activateSpray();
               break outer;
            case 25:
            case 26:
            case 27:
            case 28:
               this.damagePlayer(20, true);
               break outer;
            case 29:
               firstQuarterItems.removeElement(entry);
               secondQuarterItems.removeElement(entry);
               thirdQuarterItems.removeElement(entry);
               lastQuarterItems.removeElement(entry);
               health += 25;
               if(health > 100) {
                  health = 100;
               }

               this.playSound(0);
               break outer;
            case 30:
               firstQuarterItems.removeElement(entry);
               secondQuarterItems.removeElement(entry);
               thirdQuarterItems.removeElement(entry);
               lastQuarterItems.removeElement(entry);
               // Hint shown at priority 40.
               this.showMessage("press 5 to", "use spray", 40);
               break outer;
            default:
               break outer;
            }

            // Reached only by the cases that break; grabs the right-hand rope and stops all
            // motion.
            onRopeRight = true;
            this.resolveCollision(entry);
            velocityY = 0;
            velocityX = 0;
            fallDistance = 0;
         }
      }

      if(level == 2) {
         switch(entry[0]) {
         case 5:
            // With gemTimer running, the first touch starts this platform group's counter.
            // Setting itemInfo[..][4] to 2 edits the shared table, so every item with that id
            // animates until itemInfo is reloaded.
            if(gemTimer > 0 && liftCount == 0) {
               liftCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 11:
            // Hurts only while the lift group is moving; otherwise it is solid.
            if(liftCount != 0) {
               this.damagePlayer(10, true);
               break;
            }

            this.resolveCollision(entry);
            break;
         case 22:
            if(gemTimer > 0 && slideCount == 0) {
               slideCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 24:
            if(gemTimer > 0 && conveyorCount == 0) {
               conveyorCount = 24;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 26:
            if(gemTimer > 0 && longLiftCount == 0) {
               longLiftCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 28:
            if(gemTimer > 0 && sinkCount == 0) {
               sinkCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 30:
            if(gemTimer > 0 && dropCount == 0) {
               dropCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 32:
            this.damagePlayer(10, true);
            break;
         case 33:
            this.damagePlayer(20, true);
            break;
         case 34:
         case 43:
            firstQuarterItems.removeElement(entry);
            secondQuarterItems.removeElement(entry);
            thirdQuarterItems.removeElement(entry);
            lastQuarterItems.removeElement(entry);
            health += 25;
            if(health > 100) {
               health = 100;
            }

            this.playSound(0);
            break;
         case 40:
            this.respawnAtCheckpoint();
            break;
         case 41:
            this.respawnAtCheckpoint();
            break;
         case 44:
            if(gemTimer > 0 && seesawCount == 0) {
               seesawCount = 1;
               itemInfo[entry[0]][4] = 2;
            }

            this.resolveCollision(entry);
            break;
         case 46:
            this.respawnAtCheckpoint();
            break;
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
            // Ids 47 to 51 are passed through with no effect.
            break;
         default:
            // Ids not listed are solid.
            this.resolveCollision(entry);
            break;
         }
      } else if(level == 3) {
         switch(entry[0]) {
         case 0:
            // Rope grabs in level 3: id 0 is right-hand and id 1 left-hand.
            onRopeRight = true;
            this.resolveCollision(entry);
            velocityY = 0;
            velocityX = 0;
            return;
         case 1:
            onRopeLeft = true;
            this.resolveCollision(entry);
            velocityY = 0;
            velocityX = 0;
            return;
         case 2:
            break;
         case 3:
            if(onRopeRight) {
               jumpTimer = 1;
               jumpOffset = -3;
               velocityX = maxSpeed;
            }

            if(onRopeLeft) {
               jumpTimer = 1;
               jumpOffset = -3;
               velocityX = -maxSpeed;
            }
            break;
         case 4:
            hasBloom = true;
            this.addScore(200);
            firstQuarterItems.removeElement(entry);
            secondQuarterItems.removeElement(entry);
            thirdQuarterItems.removeElement(entry);
            lastQuarterItems.removeElement(entry);
            this.activateBloom();
            this.playSound(1);
            return;
         case 8:
         case 9:
         case 10:
         case 11:
            this.damagePlayer(10, true);
            return;
         case 12:
            // With flameTimer running, a hit turns id 12 into 13. Each further frame of contact
            // counts entry[3] up from the placement byte, and the entry is removed when the count
            // reaches 3.
            if(flameTimer > 0) {
               entry[3]++;
               entry[0] = 13;
            }

            this.resolveCollision(entry);
            return;
         case 13:
            if(flameTimer > 0) {
               entry[3]++;
               if(entry[3] == 3) {
                  firstQuarterItems.removeElement(entry);
                  secondQuarterItems.removeElement(entry);
                  thirdQuarterItems.removeElement(entry);
                  lastQuarterItems.removeElement(entry);
               }
            }

            this.resolveCollision(entry);
            return;
         case 14:
            firstQuarterItems.removeElement(entry);
            secondQuarterItems.removeElement(entry);
            thirdQuarterItems.removeElement(entry);
            lastQuarterItems.removeElement(entry);
            health += 25;
            if(health > 100) {
               health = 100;
            }

            this.playSound(0);
            return;
         case 15:
         case 16:
            // Touching ids 15 or 16 shows the hurt frame, plays the voice and sends the player
            // back to the checkpoint.
            hurtTimer = 6;
            midlet.restartVoice();
            this.respawnAtCheckpoint();
            return;
         case 17:
            // checkpoint reached
            spawnPoints3[0][0] = entry[1];
            spawnPoints3[0][1] = entry[2] - 10;
            firstQuarterItems.removeElement(entry);
            secondQuarterItems.removeElement(entry);
            thirdQuarterItems.removeElement(entry);
            lastQuarterItems.removeElement(entry);
            return;
         case 18:
            if(hasBloom) {
               // With the bloom held, touching id 18 stops sideways motion, and starts the ending
               // once vertical speed is 0 and no ending is running.
               velocityX = 0;
               if(endingDelay == 0 && velocityY == 0) {
                  this.startBounce();
                  return;
               }
            }
            return;
         case 19:
            this.respawnAtCheckpoint();
            return;
         default:
            return;
         }

         if(onRopeRight || onRopeLeft) {
            jumping = true;
         }

         onRopeRight = false;
         onRopeLeft = false;
      }
   }

   /**
    * Inclusive box test using itemInfo sizes, so a point on the far edge, x + width, still counts.
    */
   boolean containsPoint(int[] entry, int x, int y) {
      return x >= entry[1] && x <= entry[1] + itemInfo[entry[0]][2] && y >= entry[2] && y <= entry[2] + itemInfo[entry[0]][3];
   }

   /**
    * With positive sizes, the first alternative in each pair can never hold, so the test checks
    * that each rectangle's far edge passes the other's near edge; rectangles that only touch do
    * not overlap. A zero or negative size gives false.
    */
   public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if(w2 > 0 && h2 > 0 && w1 > 0 && h1 > 0) {
         int right2 = w2 + x2;
         int bottom2 = h2 + y2;
         int right1 = w1 + x1;
         int bottom1 = h1 + y1;
         return (right2 < x2 || right2 > x1) && (bottom2 < y2 || bottom2 > y1) && (right1 < x1 || right1 > x2) && (bottom1 < y1 || bottom1 > y2);
      }

      return false;
   }

   /**
    * Tests the row just below the player box at the left, middle and right, meaning the player
    * stands on the entry.
    */
   private boolean touchingBottom(int[] entry) {
      return this.containsPoint(entry, playerX + 1, playerY + playerHeight) || this.containsPoint(entry, playerX + playerWidth / 2, playerY + playerHeight) || this.containsPoint(entry, playerX + playerWidth - 1, playerY + playerHeight);
   }

   /**
    * Tests the player's top row, meaning the entry is pressing on the player's head.
    */
   private boolean touchingTop(int[] entry) {
      return this.containsPoint(entry, playerX + 1, playerY) || this.containsPoint(entry, playerX + playerWidth / 2, playerY) || this.containsPoint(entry, playerX + playerWidth - 1, playerY);
   }

   /**
    * Pushes the player out of an entry box, vertically first and then sideways, and lands the
    * player if vertical speed ended at 0 with no head contact.
    */
   void resolveCollision(int[] entry) {
      int hitHead = 0;
      if(level == 2) {
         switch(entry[0]) {
         case 12:
         case 13:
            // conveyor platforms carry the player standing on them
            if(this.touchingBottom(entry) && conveyorCount > 0) {
               // Direction follows the conveyorCount leg in resolveEntries: below 52 the platforms
               // go left, so the rider is shifted -5 on the next applyMotion.
               if(conveyorCount < 52) {
                  conveyorShift = -5;
                  break;
               }

               conveyorShift = 5;
            }
            break;
         default:
            break;
         }
      }

      // When the head is clear but the feet are in the box, and last frame's box lay wholly above
      // or below it, the feet are set on its top: an entry at y 200 gives playerY 170 for a 30 px
      // player.
      if(!this.containsPoint(entry, playerX + 1, playerY) && !this.containsPoint(entry, playerX + playerWidth / 2, playerY) && !this.containsPoint(entry, playerX + playerWidth - 1, playerY)) {
         if((this.containsPoint(entry, playerX + 1, playerY + playerHeight) || this.containsPoint(entry, playerX + playerWidth / 2, playerY + playerHeight) || this.containsPoint(entry, playerX + playerWidth - 1, playerY + playerHeight)) && (prevY >= entry[2] + itemInfo[entry[0]][3] || prevY + playerHeight <= entry[2])) {
            playerY -= playerY + playerHeight - entry[2];
            velocityY = 0;
            // A landing on an entry raises the left-side foot probe for the next frame.
            fallOffset = -accel;
         }
      } else if(prevY >= entry[2] + itemInfo[entry[0]][3] || prevY + playerHeight <= entry[2]) {
         playerY += entry[2] + itemInfo[entry[0]][3] - playerY;
         velocityY = 0;
         hitHead = 1;
      }

      // The sideways test uses the left edge at four heights and stops 2 px short of the feet, so
      // a player just placed on top is not pushed sideways.
      if(!this.containsPoint(entry, playerX + 1, playerY + 1) && !this.containsPoint(entry, playerX + 1, playerY + playerHeight / 3) && !this.containsPoint(entry, playerX + 1, playerY + playerHeight / 3 * 2) && !this.containsPoint(entry, playerX + 1, playerY + playerHeight - 2)) {
         if(this.containsPoint(entry, playerX + playerWidth - 1, playerY + 1) || this.containsPoint(entry, playerX + playerWidth - 1, playerY + playerHeight / 3) || this.containsPoint(entry, playerX + playerWidth - 1, playerY + playerHeight / 3 * 2) || this.containsPoint(entry, playerX + playerWidth - 1, playerY + playerHeight - 2)) {
            // Only the right side is inside: the player moves left so the right edge meets the
            // entry's left edge.
            playerX -= playerX + playerWidth - entry[1];
            velocityX = 0;
         }
      } else {
         // The left side is inside: the player moves to the entry's right edge.
         playerX += entry[1] + itemInfo[entry[0]][2] - playerX;
         velocityX = 0;
      }

      if(jumping && velocityY == 0 && hitHead == 0) {
         this.landOrStop();
      }
   }

   /**
    * Moves entries before collisions. resolveEntries runs on the quarter at the camera's left edge
    * minus 20, on the next quarter when the screen reaches it, and on effects; level 1 processes
    * all four quarters. segment and nextSegment record which quarters were handled, so the level 2
    * platform counters advance only while their platforms are nearby. It also spawns repeating
    * entries from placements.
    */
   private void updateTriggers() {
      int left = playerX - viewX - 20;
      int segment = -1;
      int nextSegment = -1;
      if(level != 1) {
         if(left < levelWidth / 4) {
            activeEntries = firstQuarterItems;
            segment = 0;
         } else if(left < levelWidth / 4 * 2) {
            activeEntries = secondQuarterItems;
            segment = 1;
         } else if(left < levelWidth / 4 * 3) {
            activeEntries = thirdQuarterItems;
            segment = 2;
         } else {
            activeEntries = lastQuarterItems;
            segment = 3;
         }

         this.resolveEntries(activeEntries);
         if(left < levelWidth / 4 && left + screenWidth > levelWidth / 4) {
            activeEntries = secondQuarterItems;
            nextSegment = 1;
         } else if(left < levelWidth / 4 * 2 && left + screenWidth > levelWidth / 4 * 2) {
            activeEntries = thirdQuarterItems;
            nextSegment = 2;
         } else if(left < levelWidth / 4 * 3 && left + screenWidth > levelWidth / 4 * 3) {
            activeEntries = lastQuarterItems;
            nextSegment = 3;
         } else {
            activeEntries = null;
         }

         if(activeEntries != null) {
            this.resolveEntries(activeEntries);
         }

         this.resolveEntries(effects);
      } else {
         this.resolveEntries(firstQuarterItems);
         this.resolveEntries(secondQuarterItems);
         this.resolveEntries(thirdQuarterItems);
         this.resolveEntries(lastQuarterItems);
         this.resolveEntries(effects);
         // Every 20 frames, each id 0 placement adds a three-slot entry to effects, centred in its
         // tile when narrower than 20 px.
         if(frameCounter % 20 == 0) {
            for(int i = placements.length - 1; i >= 0; --i) {
               if(placements[i][0] == 0) {
                  int x = placements[i][1] * 20;
                  int y = placements[i][2] * 20;
                  int itemWidth = itemInfo[placements[i][0]][2];
                  if(itemWidth < 20) {
                     x += (20 - itemWidth) / 2;
                  }

                  int[] spawned = new int[]{placements[i][0], x, y};
                  effects.addElement(spawned);
               }
            }
         }
      }

      if(level == 2) {
         // Every 40 frames, each id 33 placement adds a copy to effects, and resolveEntries moves
         // it left.
         if(frameCounter % 40 == 0) {
            for(int i = placements.length - 1; i >= 0; --i) {
               if(placements[i][0] == 33) {
                  int x = placements[i][1] * 20;
                  int y = placements[i][2] * 20;
                  int[] spawned = new int[]{placements[i][0], x, y};
                  effects.addElement(spawned);
               }
            }
         }

         // slideCount climbs from 1 to 17 and then stops. Id 0 platforms slide 5 px left on each of
         // those 16 frames (80 px once), and only while the player is in the first quarter.
         if(slideCount > 0 && slideCount < 17 && segment == 0) {
            slideCount++;
         }

         // liftCount cycles 1..22 and then back to 1. Values 1-11 lift the platforms 5 px per
         // frame and 12-22 lower them, so they travel 55 px up and return.
         if(liftCount > 0 && (segment == 1 || nextSegment == 1)) {
            liftCount++;
            if(liftCount >= 23) {
               liftCount = 1;
            }
         }

         // conveyorCount cycles 1..102: 51 frames moving left at 5 px, then 51 frames moving right,
         // 255 px each way. touchEntry starts it at 24, partway into the leftward leg.
         if(conveyorCount > 0 && (segment == 1 || nextSegment == 1)) {
            conveyorCount++;
            if(conveyorCount >= 103) {
               conveyorCount = 1;
            }
         }

         // longLiftCount cycles 1..74: 37 frames up at 7 px, then 37 frames down, 259 px each way.
         if(longLiftCount > 0 && (segment == 2 || nextSegment == 2)) {
            longLiftCount++;
            if(longLiftCount >= 75) {
               longLiftCount = 1;
            }
         }

         // sinkCount stops at 14, but platforms move only while it is 1-12. They sink 60 px once
         // and then stay.
         if(sinkCount > 0 && (segment == 3 || nextSegment == 3) && sinkCount <= 13) {
            sinkCount++;
         }

         // dropCount stops at 34, but movement needs 1-28. This gives a single 140 px drop.
         if(dropCount > 0 && (segment == 3 || nextSegment == 3) && dropCount <= 33) {
            dropCount++;
         }

         // seesawCount cycles 1..30: 15 frames one way and 15 frames back at 5 px, 75 px each way.
         if(seesawCount > 0 && (segment == 3 || nextSegment == 3)) {
            seesawCount++;
            if(seesawCount >= 31) {
               seesawCount = 1;
            }
         }
      }

      // Every 28 frames, each id 15 placement adds a falling rock to effects.
      if(level == 3 && frameCounter % 28 == 0) {
         for(int i = placements.length - 1; i >= 0; --i) {
            if(placements[i][0] == 15) {
               int x = placements[i][1] * 20;
               int y = placements[i][2] * 20;
               int[] spawned = new int[]{placements[i][0], x, y};
               effects.addElement(spawned);
            }
         }
      }
   }

   /**
    * Moves and animates the entries of one list by level and id, and removes those that leave the
    * map or reach tiles. It walks backwards so removals do not skip entries. A
    * NullPointerException from a null list ends the pass.
    */
   private void resolveEntries(Vector list) {
      try {
         for(int i = list.size() - 1; i >= 0; --i) {
            int[] entry = (int[])list.elementAt(i);
            if(level == 0) {
               switch(entry[0]) {
               case 2:
                  // A triggered id 2 entry rises 10 px per frame while its count of up to 100
                  // lasts, and is removed at the top of the map.
                  if(entry[3] > 0) {
                     entry[2] -= 10;
                     entry[3]--;
                     if(entry[2] <= 0) {
                        list.removeElement(entry);
                     }
                  }
                  break;
               // Snake ids swap each time frameCounter is a multiple of the entry's parameter; for
               // example, a parameter of 6 swaps every 6 frames.
               case 25:
                  if(frameCounter % entry[3] == 0) {
                     entry[0] = 26;
                  }
                  break;
               case 26:
                  if(frameCounter % entry[3] == 0) {
                     entry[0] = 25;
                  }
                  break;
               case 27:
                  if(frameCounter % entry[3] == 0) {
                     entry[0] = 28;
                  }
                  break;
               case 28:
                  if(frameCounter % entry[3] == 0) {
                     entry[0] = 27;
                  }
                  break;
               default:
                  break;
               }
            }

            if(level == 1) {
               switch(entry[0]) {
               case 0:
                  // Rises 4 px per frame and sways 1 px sideways with the parity of animTick; it
                  // is removed above the map or inside a tile.
                  entry[2] -= 4;
                  if(animTick % 2 < 1) {
                     entry[1]--;
                  } else {
                     entry[1]++;
                  }

                  if(entry[2] >= 0 && this.tileAt(entry[1], entry[2]) <= 0) {
                     break;
                  }

                  list.removeElement(entry);
                  break;
               case 1:
                  // Moves left by its parameter until either end meets a tile, then turns into id
                  // 3 and steps back; id 3 does the mirror image going right.
                  if(this.tileAt(entry[1], entry[2]) <= 0 && this.tileAt(entry[1] + itemInfo[entry[0]][2], entry[2]) <= 0) {
                     entry[1] -= entry[3];
                     break;
                  }

                  entry[0] += 2;
                  entry[1] += entry[3];
                  break;
               case 3:
                  if(this.tileAt(entry[1], entry[2]) <= 0 && this.tileAt(entry[1] + itemInfo[entry[0]][2], entry[2]) <= 0) {
                     entry[1] += entry[3];
                     break;
                  }

                  entry[0] -= 2;
                  entry[1] -= entry[3];
                  break;
               default:
                  break;
               }
            } else if(level == 2) {
               switch(entry[0]) {
               case 0:
                  if(slideCount > 0 && slideCount < 17) {
                     entry[1] -= 5;
                  }
                  break;
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 7:
               case 8:
               case 9:
               case 11:
               case 47:
                  // Counts 1 to 11 raise the group 5 px per frame and carry a rider; later counts
                  // lower it and push down a player whose head is under it. Id 11 moves but never
                  // moves the player.
                  if(liftCount > 0) {
                     if(liftCount < 12) {
                        entry[2] -= 5;
                        if(this.touchingBottom(entry) && entry[0] != 11) {
                           playerY -= 5;
                        }
                        break;
                     }

                     entry[2] += 5;
                     if(this.touchingTop(entry) && entry[0] != 11) {
                        playerY += 5;
                     }
                  }
                  break;
               case 12:
               case 13:
                  if(conveyorCount > 0) {
                     // Below 52 the conveyor moves left 5 px per frame, otherwise right; riders
                     // are moved by conveyorShift instead.
                     if(conveyorCount < 52) {
                        entry[1] -= 5;
                        break;
                     }

                     entry[1] += 5;
                  }
                  break;
               case 14:
               case 48:
                  if(longLiftCount > 0) {
                     // Same pattern at 7 px per frame, with a 37-frame leg each way.
                     if(longLiftCount < 38) {
                        entry[2] -= 7;
                        if(this.touchingBottom(entry)) {
                           playerY -= 7;
                        }
                        break;
                     }

                     entry[2] += 7;
                     if(this.touchingTop(entry)) {
                        playerY += 7;
                     }
                  }
                  break;
               case 15:
               case 16:
               case 17:
               case 18:
               case 19:
               case 49:
               case 50:
                  // Sinks without moving the player; a player standing on it follows through
                  // gravity.
                  if(sinkCount > 0 && sinkCount <= 12) {
                     entry[2] += 5;
                  }
                  break;
               case 20:
               case 21:
               case 42:
               case 51:
                  // Drops 5 px per frame and pushes down a player beneath it.
                  if(dropCount > 0 && dropCount <= 28) {
                     entry[2] += 5;
                     if(this.touchingTop(entry)) {
                        playerY += 5;
                     }
                  }
                  break;
               case 33:
                  // Moves left 10 px per frame; it is removed above the map or when it reaches a
                  // tile.
                  entry[1] -= 10;
                  if(entry[2] >= 0 && this.tileAt(entry[1], entry[2]) <= 0) {
                     break;
                  }

                  list.removeElement(entry);
                  break;
               case 36:
               case 37:
                  // Ids 36–37 and 38–39 move in opposite directions on the same count at 5 px per
                  // frame, so one side rises while the other sinks. Id 43 moves like 38–39 without
                  // carrying the player.
                  if(seesawCount > 0) {
                     if(seesawCount < 16) {
                        entry[2] += 5;
                        if(this.touchingTop(entry)) {
                           playerY += 5;
                        }
                        break;
                     }

                     entry[2] -= 5;
                     if(this.touchingBottom(entry)) {
                        playerY -= 5;
                     }
                  }
                  break;
               case 38:
               case 39:
                  if(seesawCount > 0) {
                     if(seesawCount < 16) {
                        entry[2] -= 5;
                        if(this.touchingBottom(entry)) {
                           playerY -= 5;
                        }
                        break;
                     }

                     entry[2] += 5;
                     if(this.touchingTop(entry)) {
                        playerY += 5;
                     }
                  }
                  break;
               case 43:
                  if(seesawCount > 0) {
                     if(seesawCount < 16) {
                        entry[2] -= 5;
                        break;
                     }

                     entry[2] += 5;
                  }
                  break;
               default:
                  break;
               }
            } else if(level == 3) {
               switch(entry[0]) {
               // Bird ids swap every 8 frames; 10 and 11 also shift 20 px when swapping so the two
               // images line up.
               case 8:
                  if(frameCounter % 8 == 0) {
                     entry[0] = 9;
                  }
                  break;
               case 9:
                  if(frameCounter % 8 == 0) {
                     entry[0] = 8;
                  }
                  break;
               case 10:
                  if(frameCounter % 8 == 0) {
                     entry[0] = 11;
                     entry[1] -= 20;
                  }
                  break;
               case 11:
                  if(frameCounter % 8 == 0) {
                     entry[0] = 10;
                     entry[1] += 20;
                  }
                  break;
               case 15:
                  // Falls 17 px per frame until the tile under its bottom edge is solid or it is
                  // above the map, then becomes id 16, which is removed on the next pass.
                  entry[2] += 17;
                  if(entry[2] >= 0 && this.tileAt(entry[1], entry[2] + itemInfo[entry[0]][3]) <= 0) {
                     break;
                  }

                  entry[0] = 16;
                  break;
               case 16:
                  list.removeElement(entry);
                  break;
               default:
                  break;
               }
            }
         }
      } catch (NullPointerException e) {
      }
   }

   /**
    * Starts the key timer only when it is not already running, so another trigger does not extend
    * it. Every activate method except activateSpray works the same way.
    */
   private void activateKey() {
      if(keyTimer <= 0) {
         keyTimer = actionDelay;
      }
   }

   private void activateGem() {
      if(gemTimer <= 0) {
         gemTimer = actionDelay;
      }
   }

   private void activateSpare() {
      if(spareTimer <= 0) {
         spareTimer = actionDelay;
      }
   }

   private void activateSeaweed() {
      if(seaweedTimer <= 0) {
         seaweedTimer = actionDelay;
      }
   }

   private void activateToadstool() {
      if(toadstoolTimer <= 0) {
         toadstoolTimer = actionDelay;
      }
   }

   private void activateRemedy() {
      if(remedyTimer <= 0) {
         remedyTimer = actionDelay;
      }
   }

   /**
    * The spray timer always restarts, so another use press extends it.
    */
   private void activateSpray() {
      sprayTimer = actionDelay;
   }

   private void activateFlame() {
      if(flameTimer <= 0) {
         flameTimer = actionDelay;
      }
   }

   private void activateBloom() {
      if(bloomTimer <= 0) {
         bloomTimer = actionDelay;
      }
   }

   /**
    * Uses the level's tool. Spray in level 0 starts sprayTimer, the key in level 1 starts
    * keyTimer, the gem in level 2 starts gemTimer, and fire in level 3 starts flameTimer.
    * Priority 55 replaces a lower hint such as the spray pickup message (40).
    */
   private void useItemForLevel() {
      switch(level + 1) {
      case 1:
         if(hasSpray) {
            this.activateSpray();
            this.playSound(5);
            break;
         }

         this.showMessage("you don't have", "the spray", 55);
         break;
      case 2:
         if(hasKey) {
            this.activateKey();
            this.playSound(5);
            break;
         }

         this.showMessage("you don't have", "the key", 55);
         break;
      case 3:
         if(hasGemItem) {
            this.activateGem();
            this.playSound(5);
            break;
         }

         this.showMessage("you don't have", "the gem", 55);
         break;
      case 4:
         if(hasFlame) {
            this.activateFlame();
            this.playSound(5);
            break;
         }

         this.showMessage("you don't have", "fire", 55);
         break;
      default:
         break;
      }
   }

   /**
    * Clearing ZipX.gameThread makes the loop return at its next check.
    */
   void stopGame() {
      running = false;
      ZipX.gameThread = null;
      System.gc();
   }

   /**
    * Reading getKeyStates here clears key states latched while paused, so the first frame does not
    * act on them. The new thread becomes ZipX.gameThread, which makes any older loop return.
    */
   void startGame() {
      running = true;
      this.getKeyStates();
      ZipX.gameThread = new Thread(this);
      ZipX.gameThread.start();
   }

   /**
    * Ignored while unfocused. Key -20 toggles pause. -21 and -22 leave to the menu: at once when
    * paused, otherwise after the current frame. Movement and use work only while running and while
    * no checkpoint or level-end sequence runs. Key 6 or game action RIGHT sets keyRight, and key 4
    * or game action LEFT sets keyLeft.
    */
   protected void keyPressed(int keyCode) {
      if(this.focused) {
         int gameAction = this.getGameAction(keyCode);
         if(keyCode == -20) {
            if(running) {
               pendingPause = true;
            } else {
               this.startGame();
            }
         } else if(keyCode != -21 && keyCode != -22) {
            // While paused, every key other than the three special codes goes to recordCheat.
            if(!running) {
               recordCheat(keyCode);
            }

            if(running && respawnTimer <= 0 && endingDelay <= 0) {
               if(keyCode != KEY_NUM6 && gameAction != RIGHT) {
                  if(keyCode != KEY_NUM4 && gameAction != LEFT) {
                     if(keyCode == KEY_NUM5 || keyCode == -23) {
                        this.useItemForLevel();
                     }
                  } else {
                     keyLeft = true;
                  }
               } else {
                  keyRight = true;
               }
            }
         } else if(!running) {
            this.focused = false;
            this.stopGame();
            this.repaint();
            this.serviceRepaints();
            ZipX.display.setCurrent(ZipX.menu);
         } else {
            pendingExit = true;
         }
      }
   }

   // keys typed while paused are collected; '#' checks them against the cheat codes
   private static void recordCheat(int keyCode) {
      if(keyCode != KEY_POUND) {
         // Keys fill the first empty slot; once all six slots are used, further keys are ignored
         // until '#'.
         for(int i = 0; i < keyBuffer.length; ++i) {
            if(keyBuffer[i] == 0) {
               keyBuffer[i] = keyCode;
               return;
            }
         }

         return;
      }

      // Each code is one key code followed by zeros, so it matches only when exactly that key was
      // typed before '#'.
      int matches = 1;
      for(int i = 0; i < keyBuffer.length; ++i) {
         if(keyBuffer[i] != cheatCodeA[i]) {
            matches = 0;
            break;
         }
      }

      if(matches != 0) {
         MenuCanvas.areaUnlocked[0] = true;
         MenuCanvas.areaUnlocked[1] = true;
         MenuCanvas.areaUnlocked[2] = true;
         MenuCanvas.areaUnlocked[3] = true;
         hasKey = true;
         hasGemItem = true;
         hasFlame = true;
      }

      matches = 1;
      for(int i = 0; i < keyBuffer.length; ++i) {
         if(keyBuffer[i] != cheatCodeB[i]) {
            matches = 0;
         }
      }

      // The second code also clears the buffer and returns, so the third code is not checked.
      if(matches != 0) {
         noDamage = !noDamage;
         keyBuffer = new int[6];
         return;
      }

      matches = 1;
      for(int i = 0; i < keyBuffer.length; ++i) {
         if(keyBuffer[i] != cheatCodeC[i]) {
            matches = 0;
         }
      }

      if(matches != 0) {
         invincible = !invincible;
      }

      keyBuffer = new int[6];
   }

   /**
    * Stops the loop, selects menu screen 2 with the current level, paints a last frame and hands
    * the display to the menu.
    */
   private void openMap() {
      this.stopGame();
      MenuCanvas.screen = 2;
      MenuCanvas.selectedArea = level;
      this.paint(this.getGraphics());
      this.flushGraphics();
      ZipX.display.setCurrent(ZipX.menu);
   }

   /**
    * Adds a 10000 bonus, then builds GameScreen2 for the next level. reward is the new level
    * only when showReward is set.
    */
   private void advanceLevel(boolean showReward) {
      this.addScore(10000);
      if(level < 4) {
         // Stops this loop before GameScreen2 is built and shown.
         running = false;
         ZipX.gameThread = null;
         ++level;
         MenuCanvas.areaUnlocked[level] = true;
         health = 100;
         energy = 100;
         int reward = 0;
         if(showReward) {
            reward = level;
         }

         ZipX.loadingScreen = new GameScreen2(midlet, level, true, false, reward);
         ZipX.loadingScreen.showCanvas();
      }
   }

   /**
    * Handles lowercase letters only, indexed from 'a' into alphaFont with 6 px per cell. m and q
    * are 8 wide and w is 7, and letters after each of them are shifted. For example, 'x' (23)
    * starts at 23 × 6 + 2 + 2 + 1 = 143. Each letter advances glyphWidth - 1, so neighbours
    * overlap by one column.
    */
   void drawText(Graphics graphics, int x, int y) {
      // The game loop and the display's own repaints both draw through textBuffer, so it is read
      // once: the other thread may empty it meanwhile.
      String text = textBuffer.toString();
      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) == ' ') {
            // A space advances 3 px without drawing anything.
            x += 3;
         } else {
            int glyphWidth = 6;
            int letter = text.charAt(i) - 97;
            if(letter != 12 && letter != 16) {
               if(letter == 22) {
                  glyphWidth++;
               }
            } else {
               glyphWidth += 2;
            }

            // wide glyphs shift the following letters in the font strip
            int shift = 0;
            if(letter > 12) {
               shift += 2;
            }

            if(letter > 16) {
               shift += 2;
            }

            if(letter > 22) {
               ++shift;
            }

            graphics.setClip(x, y, glyphWidth, 9);
            graphics.drawImage(alphaFont, x - (letter * 6 + shift), y, Graphics.TOP | Graphics.LEFT);
            x += glyphWidth - 1;
         }
      }

      // Restores the full clip for later drawing.
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Each smallGlyphs row is width, height, then x,y pairs. The cell is filled with the background
    * colour and the listed pixels are drawn in the foreground colour.
    */
   void drawSmallText(Graphics graphics, int x, int y, int foreground, int background) {
      int padding = 1;

      for(int i = 0; i < textBuffer.length(); ++i) {
         if(textBuffer.charAt(i) == ' ') {
            x += 3;
         } else if(textBuffer.charAt(i) == '.') {
            graphics.setColor(background);
            graphics.drawLine(x + 1, y + 5, x + 1, y + 5);
            x += 2;
         } else if(textBuffer.charAt(i) == '\'') {
            graphics.setColor(background);
            graphics.drawLine(x + 1, y + 1, x + 1, y + 2);
            x += 2;
         } else if(textBuffer.charAt(i) == ':') {
            graphics.setColor(background);
            graphics.drawLine(x + 1, y + 2, x + 2, y + 2);
            graphics.drawLine(x + 1, y + 4, x + 2, y + 4);
            x += 2;
         } else {
            // Digits map to rows 0–9 and lowercase letters to rows 10–35: 'c' is 99 − 48 = 51,
            // above 36, so 51 − 39 = 12.
            int glyph = textBuffer.charAt(i) - 48;
            if(glyph > smallGlyphs.length) {
               glyph -= 39;
            } else if(glyph > 9) {
               glyph -= 6;
            }

            graphics.setColor(background);
            graphics.fillRect(x + padding, y + padding, smallGlyphs[glyph][0], smallGlyphs[glyph][1]);
            graphics.setColor(foreground);

            for(int j = 2; j < smallGlyphs[glyph].length; j += 2) {
               int px = smallGlyphs[glyph][j] + padding + x;
               int py = smallGlyphs[glyph][j + 1] + padding + y;
               graphics.drawLine(px, py, px, py);
            }

            // Advances by the glyph width plus the 1 px padding.
            x += smallGlyphs[glyph][0] + padding;
         }
      }
   }

   /**
    * Width of textBuffer's contents using drawSmallText's advances, which centres message lines;
    * for example, "hi" measures 3 + 1 + 1 + 1 = 6.
    */
   int measureText() {
      int width = 0;

      for(int i = 0; i < textBuffer.length(); ++i) {
         if(textBuffer.charAt(i) == ' ') {
            width += 3;
         } else if(textBuffer.charAt(i) == '.') {
            width += 2;
         } else if(textBuffer.charAt(i) == '\'') {
            width += 2;
         } else if(textBuffer.charAt(i) == ':') {
            width += 2;
         } else {
            int glyph = textBuffer.charAt(i) - 48;
            if(glyph > smallGlyphs.length) {
               glyph -= 39;
            } else if(glyph > 9) {
               glyph -= 6;
            }

            width += smallGlyphs[glyph][0] + 1;
         }
      }

      return width;
   }

   /**
    * Plays row index of soundTable when sound is on. If that throws, it plays silen.mid once and
    * retries, and a second failure is ignored. Index 0 is used for health gains, 1 for other
    * pickups and 5 for using a tool.
    */
   public void playSound(int index) {
      try {
         if(ZipX.soundOn) {
            MidiPlayer.playEffect(this.soundTable[index][0], this.soundTable[index][1], this.soundTable[0][2], this.soundTable[index][3], this.soundTable[index][4]);
         }
      } catch (Exception e) {
         try {
            MidiPlayer.play("silen.mid", 0);
            MidiPlayer.playEffect(this.soundTable[index][0], this.soundTable[index][1], this.soundTable[0][2], this.soundTable[index][3], this.soundTable[index][4]);
         } catch (Exception e2) {
         }
      }
   }

   /**
    * Asks the MIDlet to play its life-end sound when sound is on; exceptions are printed.
    */
   public void playEffect() {
      try {
         if(ZipX.soundOn) {
            midlet.restartLifeEnd();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs when the canvas becomes visible: it restores focus and, with sound on, starts silen.mid,
    * ignoring errors.
    */
   protected void showNotify() {
      this.focused = true;
      if(ZipX.soundOn) {
         try {
            MidiPlayer.play("silen.mid", 0);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Stops MIDI playback when the canvas is hidden and sound is on.
    */
   protected void hideNotify() {
      if(ZipX.soundOn) {
         try {
            MidiPlayer.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   static {
      // The codes, key buffer and text buffers are created once, when the class is loaded.
      cheatCodeB = new int[]{57, 0, 0, 0, 0, 0};
      cheatCodeA = new int[]{48, 0, 0, 0, 0, 0};
      cheatCodeC = new int[]{42, 0, 0, 0, 0, 0};
      keyBuffer = new int[6];
      // Two background slots: level 0 uses both, the other levels only the first.
      backgroundImages = new Image[2];
      smallGlyphs = new int[][]{{3, 5, 1, 1, 1, 2, 1, 3}, {3, 5, 0, 1, 0, 2, 0, 3, 2, 0, 2, 1, 2, 2, 2, 3}, {3, 5, 0, 1, 1, 1, 1, 3, 2, 3}, {3, 5, 0, 1, 1, 1, 0, 3, 1, 3}, {3, 5, 1, 0, 1, 1, 0, 3, 1, 3, 0, 4, 1, 4}, {3, 5, 1, 1, 2, 1, 0, 3, 1, 3}, {3, 5, 1, 1, 2, 1, 1, 3}, {3, 5, 0, 1, 1, 1, 0, 2, 0, 3, 0, 4, 2, 2, 2, 3, 2, 4}, {3, 5, 1, 1, 1, 3}, {3, 5, 1, 1, 0, 3, 1, 3}, {3, 5, 1, 1, 1, 3, 1, 4}, {4, 5, 3, 0, 1, 1, 3, 1, 1, 3, 2, 3}, {2, 5, 1, 1, 1, 2, 1, 3}, {3, 5, 2, 0, 1, 1, 1, 2, 1, 3, 2, 4}, {2, 5, 1, 1, 1, 3}, {2, 5, 1, 1, 1, 3, 1, 4}, {3, 5, 1, 1, 2, 1, 1, 2, 1, 3}, {3, 5, 1, 0, 1, 1, 1, 3, 1, 4}, {1, 5}, {2, 5, 0, 0, 0, 1, 0, 2, 0, 3}, {3, 5, 1, 0, 1, 1, 2, 2, 1, 3, 1, 4}, {2, 5, 1, 0, 1, 1, 1, 2, 1, 3}, {5, 5, 1, 1, 1, 2, 1, 3, 1, 4, 3, 1, 3, 2, 3, 3, 3, 4}, {3, 5, 2, 0, 1, 1, 1, 2, 1, 3, 1, 4}, {3, 5, 1, 1, 1, 2, 1, 3}, {3, 5, 1, 1, 1, 3, 2, 3, 1, 4, 2, 4}, {4, 5, 1, 1, 1, 2, 1, 3, 3, 0, 3, 1, 3, 2, 3, 3}, {3, 5, 1, 1, 2, 3, 1, 4}, {2, 5, 1, 1, 0, 3}, {3, 5, 0, 1, 0, 2, 0, 3, 0, 4, 2, 1, 2, 2, 2, 3, 2, 4}, {3, 5, 1, 0, 1, 1, 1, 2, 1, 3}, {3, 5, 1, 0, 1, 1, 1, 2, 1, 3, 0, 4, 2, 4}, {5, 5, 1, 0, 1, 1, 1, 2, 1, 3, 3, 0, 3, 1, 3, 2, 3, 3}, {3, 5, 1, 0, 1, 1, 1, 3, 1, 4, 0, 2, 2, 2}, {3, 5, 1, 0, 1, 1, 0, 2, 0, 3, 0, 4, 2, 2, 2, 3, 2, 4}, {3, 5, 0, 1, 1, 1, 0, 2, 2, 2, 1, 3, 2, 3}};
      textBuffer = new StringBuffer("");
      messageLine1 = new StringBuffer("");
      messageLine2 = new StringBuffer("");
      keyRight = false;
      keyLeft = false;
      pendingPause = false;
      pendingExit = false;
   }
}
