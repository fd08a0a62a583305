/*
 * Drives the whole game from one thread: showNotify starts run, which calls runFrame and repaint
 * every 66 ms. runFrame latches the keys gathered by the synchronized key and pointer handlers.
 * runState then updates and draws the screen chosen by state into an off-screen image, any running
 * transition is drawn over it, and the result is copied to shown, the only image paint draws.
 * Screens change either directly or through startTransition; at its halfway point it calls
 * enterTitle, Battle.enterMap with writeSave, or Battle.loadStage before switching state. The save
 * is six records of saveStoreA, read at start and on continue and written on each arrival on the
 * map.
 */
package src;

import com.game.engine.graphics.GameImage;
import com.runtime.midp.display.DisplayItem;
import com.runtime.midp.display.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas and loop. state picks the screen: 0 logo, 1 title menu, 2 help text, 3 world
 * map, 4 stage fight, 5 music volume, 6 revive offer, 7 pause, 17 shop. Each frame latches the
 * keys, runs the screen and draws it into graphics; the host paints the finished frame.
 */
public final class GameScreen extends DisplayItem implements Runnable {
   /**
    * Key masks; they are OR-ed together in calls such as wasPressed(FIRE | LEFT_SOFT) to test
    * several keys at once.
    */
   static final int UP = 4100;
   static final int DOWN = 8448;
   static final int LEFT = 16400;
   static final int RIGHT = 32832;
   static final int FIRE = 262176;
   static final int LEFT_SOFT = 65536;
   static final int RIGHT_SOFT = 131072;
   /** Stages 0 and 1 are free; the shop's item 3 opens the rest. */
   static final int FREE_STAGES = 2;
   /**
    * Target length of a frame in milliseconds; run sleeps whatever part of it runFrame did not
    * use.
    */
   private static final int FRAME_MS = 66;
   /**
    * Colours chosen by the digit n of a "$n" code in drawColoredText.
    */
   private static final int[] COLORS = {0x202020, 0xffffff, 0xffff00, 0x00a000, 0x0060ff, 0xd00000, 0x808080, 0x603000};
   // The touch layout of KeyInput.hitAreas for each state.
   private static final byte[] TOUCH_LAYOUTS = {11, 7, 10, 3, 1, 8, 6, 0};

   /**
    * The screen shown, as listed in the class comment; runState switches on it and touchKeys picks
    * its touch layout by it.
    */
   byte state;
   int frameCounter;
   Camera camera;
   Battle roleScene;
   MapScene mapScene;
   MenuScene menuScene;
   /**
    * Holds the six records of the save; see writeSave and readSave.
    */
   RmsStore saveStoreA = new RmsStore("save");
   RmsStore saveStoreB = new RmsStore("shop");
   Graphics graphics;
   boolean transActive;
   /** The transform that mirrors each MIDP transform horizontally. */
   final byte[] mirrorTransform = {2, 3, 0, 1, 5, 4, 7, 6};
   int drawX;
   int drawY;
   int drawWidth;
   int drawHeight;
   GameImage[] popNumImages;
   short[] popNumInfo;
   GameImage[] itemImages;
   short[] itemCells;
   short[] itemBodyBoxes;
   short[][] itemFrameParts;
   byte[][] itemActions;
   LogoHolder logo;
   MenuScreen menu;
   ShopMenu shopMenu;
   ScrollingText helpText;
   SoundPlayer sound = new SoundPlayer();
   /** Stages cleared so far; the next stage to play. */
   byte progress;

   private final GameMidlet midlet;
   /**
    * Each frame is drawn into screen through graphics and then copied into shown under the lock,
    * so paint never shows a half-drawn frame.
    */
   private final GameImage screen = GameImage.createImage(640, 360);
   private final GameImage shown = GameImage.createImage(640, 360);
   private final Graphics shownGraphics = shown.getGraphics();
   /**
    * run keeps looping only while this names the running thread, so setting it to null ends the
    * loop after the current frame; volatile makes that change seen by the loop thread.
    */
   private volatile Thread loop;
   /**
    * The running transition: its bar direction, the state it switches to, the frames to full cover
    * and the frames elapsed.
    */
   private int transKind;
   private byte transTarget;
   private int transSteps;
   private int transTimer;
   /**
    * The state that pause left, restored by the resume key of state 7; it also chooses whether the
    * map or the fight is drawn behind the pause text.
    */
   private byte pausedFrom;
   /**
    * The keys a touch pressed, remembered so that the release lets go of the same keys even if the
    * pointer has moved.
    */
   private int touchMask;

   /**
    * The order matters: Battle reads mapScene's colours and people while it is built, so mapScene
    * comes first. readSave runs last, so that a save overrides the fresh hero, the menu defaults
    * and the gifts set by the shop state just loaded.
    */
   public GameScreen(GameMidlet midlet) {
      this.midlet = midlet;
      this.graphics = screen.getGraphics();
      this.camera = new Camera(this);
      this.mapScene = new MapScene(this);
      this.menuScene = new MenuScene(this);
      this.roleScene = new Battle(this);
      this.roleScene.newHero();
      GameData.loadSpriteSheet("/data/num.data");
      this.popNumInfo = GameData.partCells;
      GameData.releaseSpriteSheet();
      this.popNumImages = new GameImage[]{GameData.loadImage("/img/num.png")};
      GameData.loadSpriteSheet("/data/item.data");
      this.itemCells = GameData.partCells;
      this.itemBodyBoxes = GameData.bodyBoxes;
      this.itemFrameParts = GameData.frameParts;
      this.itemActions = GameData.actionTable;
      GameData.releaseSpriteSheet();
      this.itemImages = new GameImage[]{GameData.loadImage("/img/item.png")};
      this.logo = new LogoHolder(this);
      this.menu = new MenuScreen(this);
      this.helpText = new ScrollingText(this);
      this.shopMenu = new ShopMenu(this);
      this.shopMenu.loadState();
      this.sound.volume = 2;
      readSave();
      this.state = 0;
   }

   @Override
   protected void showNotify() {
      // Starts the loop only once; a later show event finds it running.
      if (this.loop == null) {
         this.loop = new Thread(this);
         this.loop.start();
      }
   }

   @Override
   public void run() {
      while (this.loop == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         runFrame();
         repaint();
         long rest = FRAME_MS - (System.currentTimeMillis() - start);
         try {
            // Sleeps at least 1 ms, so a slow frame still yields; an interrupt ends the loop.
            Thread.sleep(rest > 0 ? rest : 1);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * One frame: keys are latched, the screen of the current state runs and draws, and the
    * finished picture is handed to paint.
    */
   final void runFrame() {
      // Latching under the same lock as the key handlers keeps a press from landing halfway
      // through the latch.
      synchronized (this) {
         KeyInput.latchKeys();
      }
      this.frameCounter++;
      this.graphics.f(0, 0, 640, 360);
      try {
         runState();
      } catch (IOException e) {
         e.printStackTrace();
      }
      // The transition bars are drawn over the state's finished picture.
      if (this.transActive) {
         runTransition();
      }
      synchronized (this) {
         // Copying under the lock keeps paint from reading shown mid-copy.
         this.shownGraphics.drawImage(this.screen, 0, 0, 20);
      }
   }

   private void runState() throws IOException {
      switch (this.state) {
         case 0:
            fillRect(0xffffff, 0, 0, 640, 360);
            if (this.logo.logoImages[0] != null) {
               this.graphics.drawImage(this.logo.logoImages[0], 320, 180, 3);
            }
            // The logo stays for 30 frames, about two seconds at 66 ms each, or until a key press
            // tested with -1, a mask with every bit set.
            if (++this.logo.shownFrames >= 30 || KeyInput.wasPressed(-1)) {
               enterTitle();
            }
            break;
         case 1:
            updateTitle();
            fillRect(0, 0, 0, 640, 360);
            this.menu.drawMenu();
            break;
         case 2:
            fillRect(0xe8dcb0, 0, 0, 640, 360);
            drawOutlinedText("帮助", 320, 10, 17, 0xffffff, 0);
            this.helpText.drawAndScroll();
            drawSoftKeys("", "返回", 205, 435);
            if (KeyInput.wasPressed(RIGHT_SOFT)) {
               this.helpText.clear();
               this.state = 1;
            }
            break;
         case 3:
            this.roleScene.updateMap();
            this.roleScene.drawMap();
            drawSoftKeys("商城", "暂停", 205, 435);
            // The map update may have started a transition or changed the screen, so the soft keys
            // are read only while the map is still up and no transition runs.
            if (this.state == 3 && !this.transActive) {
               if (KeyInput.wasPressed(LEFT_SOFT)) {
                  this.menuScene.shopRequest = 1;
                  this.shopMenu.open(1);
               } else if (KeyInput.wasPressed(RIGHT_SOFT)) {
                  pause();
               }
            }
            break;
         case 4:
            updateFight();
            this.roleScene.drawFight();
            drawSoftKeys("商城", "暂停", 2, 638);
            break;
         case 5:
            updateVolume();
            break;
         case 6:
            this.roleScene.drawFight();
            drawMenuBox();
            drawColoredText("英雄倒下了，是否复活？", 320, 132, 17, 0);
            fillRect(0x603000, 200, 175, 80, 50);
            fillRect(0x603000, 354, 175, 80, 50);
            drawOutlinedText("复活", 240, 190, 17, 0xffffff, 0);
            drawOutlinedText("放弃", 394, 190, 17, 0xffffff, 0);
            // While the give-up transition runs, keys are ignored, so it cannot be started twice.
            if (this.transActive) {
               break;
            } else if (KeyInput.wasPressed(LEFT_SOFT)) {
               this.shopMenu.open(2);
               this.shopMenu.selectItem(2);
            } else if (KeyInput.wasPressed(RIGHT_SOFT)) {
               startTransition(0, (byte) 1, 6);
            }
            break;
         case 7:
            if (this.pausedFrom == 3) {
               this.roleScene.drawMap();
            } else {
               this.roleScene.drawFight();
            }
            drawOutlinedText("暂停", 320, 160, 17, 0xffffff, 0);
            drawSoftKeys("", "继续", 205, 435);
            if (KeyInput.wasPressed(RIGHT_SOFT)) {
               this.state = this.pausedFrom;
            }
            break;
         case 17:
            updateShop();
            // update can leave the shop by changing state; the shop is then not drawn over the new
            // screen.
            if (this.state == 17) {
               this.shopMenu.render();
            }
            break;
         default:
            break;
      }
   }

   private void enterTitle() {
      this.menu.loadMenu();
      this.menu.cursor = 0;
      this.state = 1;
      startMusic();
   }

   private void updateTitle() throws IOException {
      if (KeyInput.wasPressed(UP)) {
         // The cursor wraps: with six items, up from 0 goes to 5 and down from 5 goes back to 0.
         this.menu.cursor = this.menu.cursor == 0 ? this.menu.itemCount - 1 : this.menu.cursor - 1;
      } else if (KeyInput.wasPressed(DOWN)) {
         this.menu.cursor = this.menu.cursor == this.menu.itemCount - 1 ? 0 : this.menu.cursor + 1;
      } else if (KeyInput.wasPressed(FIRE | LEFT_SOFT) && !this.transActive) {
         switch (this.menu.menuItems[this.menu.cursor]) {
            case 0:
               readSave();
               // Continue: enterMap places the hero at resumeAt, so he returns to the saved spot.
               // When no save was ever read, savedAt is still null and he arrives at the way into
               // the current stage.
               this.roleScene.resumeAt = this.roleScene.savedAt;
               startTransition(0, (byte) 3, 6);
               break;
            case 1:
               newGame();
               // A new game skips the map and opens stage 0, since newGame sets tileIndex to 0.
               startTransition(1, (byte) 4, 6);
               break;
            case 2:
               this.shopMenu.open(0);
               break;
            case 3:
               this.state = 5;
               break;
            case 4:
               this.helpText.init(this.shopMenu.readTextResource("/data/help.txt"), 120, 40, 120, 360, 400, 280, 0, 0, 0);
               this.state = 2;
               break;
            case 5:
               // Clearing loop ends run after this frame, before the MIDlet is destroyed.
               this.loop = null;
               this.sound.stop();
               this.midlet.destroyApp(true);
               break;
            default:
               break;
         }
      }
   }

   private void updateVolume() {
      // Volume runs from 0 to 4, and each change restarts the music at the new level.
      if (KeyInput.wasPressed(LEFT) && this.sound.volume > 0) {
         this.sound.volume--;
         startMusic();
      } else if (KeyInput.wasPressed(RIGHT) && this.sound.volume < 4) {
         this.sound.volume++;
         startMusic();
      } else if (KeyInput.wasPressed(RIGHT_SOFT | FIRE)) {
         this.state = 1;
      }
      fillRect(0, 0, 0, 640, 360);
      drawOutlinedText("音乐音量", 320, 60, 17, 0xffffff, 0);
      drawOutlinedText("<", 315, 105, 17, 0xffffff, 0);
      drawOutlinedText(">", 397, 105, 17, 0xffffff, 0);
      // Bar i is lit when i is below the volume, so volume 2 lights bars 0 and 1. Each bar is 12
      // pixels taller and starts 12 pixels higher than the last, which keeps every bottom at y
      // 240.
      for (int i = 0; i < 4; i++) {
         fillRect(i < this.sound.volume ? 0x00c000 : 0x404040, 244 + i * 40, 200 - i * 12, 30, 40 + i * 12);
      }
      drawSoftKeys("", "返回", 205, 435);
   }

   /**
    * Volume 0 closes the player; a volume above 0 makes a new one where there is none, and sets
    * its level.
    */
   private void startMusic() {
      // The player is built once; if building it fails, it stays null and the next call tries
      // again.
      if (this.sound.player == null && this.sound.volume > 0) {
         try {
            Player player = Manager.createPlayer(MIDPHelper.d(getClass(), "/music/bgm.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            this.sound.player = player;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      this.sound.applyVolume();
      this.sound.play();
   }

   private void updateFight() {
      // During a transition the fight keeps moving, but the soft keys and the end checks wait.
      if (this.transActive) {
         this.roleScene.updateFight();
         return;
      }
      if (KeyInput.wasPressed(RIGHT_SOFT)) {
         pause();
         return;
      }
      if (KeyInput.wasPressed(LEFT_SOFT)) {
         this.shopMenu.open(4);
         return;
      }
      this.roleScene.updateFight();
      // The offer shows once the hero is dead and his sprite is out of play (lifeState 0), not at
      // the moment of the killing blow.
      if (this.roleScene.player.isDead() && this.roleScene.player.lifeState == 0) {
         this.state = 6;
      } else if (this.roleScene.endTimer == 0 && this.roleScene.enemiesLeft == 0) {
         // progress only grows: clearing stage 0 with progress 2 leaves it at 2, while clearing
         // stage 2 makes it 3.
         if (this.mapScene.tileIndex >= this.progress) {
            this.progress = (byte) (this.mapScene.tileIndex + 1);
         }
         // Clearing stage 1, the last free one, without item 3 bought opens the shop on item 3
         // instead of returning to the map.
         if (this.mapScene.tileIndex == FREE_STAGES - 1 && !this.shopMenu.isUnlocked()) {
            this.shopMenu.open(3);
            this.shopMenu.selectItem(3);
         } else {
            startTransition(0, (byte) 3, 6);
         }
      }
   }

   private void pause() {
      this.pausedFrom = this.state;
      this.state = 7;
   }

   /**
    * The revive (opened from state 6) leaves the shop itself: back returns to the offer while the
    * hero is down, and to the fight once he stands again.
    */
   private void updateShop() throws IOException {
      // This is read before update, so a back press that closes a message the shop was showing
      // does not also leave for the revive offer.
      boolean messageShown = this.shopMenu.messageShown;
      this.shopMenu.update();
      // savedScreen 6 marks a shop opened from the revive offer.
      if (this.state == 17 && this.shopMenu.savedScreen == 6 && KeyInput.wasPressed(RIGHT_SOFT)) {
         if (!this.roleScene.player.isDead()) {
            this.state = 4;
         } else if (!messageShown) {
            this.state = 6;
         }
      }
   }

   private void newGame() {
      this.menuScene.reset();
      this.mapScene.chestsOpened = new byte[this.mapScene.stageRows.length];
      this.mapScene.tileIndex = 0;
      this.progress = 0;
      this.roleScene.newHero();
   }

   /**
    * The switch of state happens halfway, while the screen is covered.
    */
   final void startTransition(int kind, byte target, int steps) {
      // A transition already running restarts from its first frame with the new target.
      this.transActive = true;
      this.transKind = kind;
      this.transTarget = target;
      this.transSteps = steps;
      this.transTimer = 0;
   }

   private void runTransition() {
      // At frame transSteps the screen is fully covered; the target's setup runs then, and state
      // switches underneath the bars.
      if (++this.transTimer == this.transSteps) {
         switch (this.transTarget) {
            case 1:
               enterTitle();
               break;
            case 3:
               this.roleScene.enterMap();
               // Saving right after enterMap stores the arrival spot as the place to continue
               // from.
               writeSave();
               break;
            case 4:
               this.roleScene.loadStage(this.mapScene.tileIndex);
               break;
            default:
               break;
         }
         this.state = this.transTarget;
      }
      // cover climbs to transSteps and falls back to 0; with 6 steps it goes 1 to 6, then 5 to 0
      // over frames 7 to 12.
      int cover = this.transTimer <= this.transSteps ? this.transTimer : 2 * this.transSteps - this.transTimer;
      if (this.transKind == 0) {
         // Kind 0 closes two bars from top and bottom, each 180 * cover / steps high, which meet
         // at full cover. Other kinds close two bars from the sides, each up to 320 wide.
         fillRect(0, 0, 0, 640, 180 * cover / this.transSteps);
         fillRect(0, 0, 360 - 180 * cover / this.transSteps, 640, 180);
      } else {
         fillRect(0, 0, 0, 320 * cover / this.transSteps, 360);
         fillRect(0, 640 - 320 * cover / this.transSteps, 0, 320, 360);
      }
      // The transition ends after 2 * transSteps frames.
      if (this.transTimer >= 2 * this.transSteps) {
         this.transActive = false;
      }
   }

   /**
    * The save: record 1 money and bag, 2 kill records and stats, 3 the place on the map, 4 the
    * opened chests, 5 the claimed gifts, 6 the stages cleared.
    */
   final void writeSave() {
      try {
         byte[][] records = new byte[6][];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         // out writes into buffer, which is copied and reset after each record, so each record
         // holds only its own bytes.
         this.menuScene.write(out, 0);
         records[0] = buffer.toByteArray();
         buffer.reset();
         this.menuScene.write(out, 1);
         records[1] = buffer.toByteArray();
         buffer.reset();
         out.writeShort(this.roleScene.avatar.offsetX);
         out.writeShort(this.roleScene.avatar.offsetZ);
         records[2] = buffer.toByteArray();
         records[3] = this.mapScene.chestsOpened;
         records[4] = new byte[]{this.shopMenu.giftClaimed4, this.shopMenu.giftClaimed5, this.shopMenu.giftClaimed6};
         records[5] = new byte[]{this.progress};
         this.saveStoreA.open();
         for (int i = 0; i < records.length; i++) {
            // Record i + 1 is rewritten when the store already has it and appended otherwise, so a
            // first save builds the records in order.
            if (this.saveStoreA.recordCount() > i) {
               this.saveStoreA.writeRecord(i + 1, records[i]);
            } else {
               this.saveStoreA.appendRecord(records[i]);
            }
         }
         this.saveStoreA.closeStore();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads the save when there is one: money, bag, records, chests, gifts and progress, and the
    * place on the map that "continue" goes back to.
    */
   private void readSave() {
      this.saveStoreA.open();
      // Fewer than six records means no complete save, and the state set up by the constructor
      // stays.
      if (this.saveStoreA.recordCount() >= 6) {
         try {
            this.menuScene.read(new DataInputStream(new ByteArrayInputStream(loadRecord(1))), 0);
            this.menuScene.read(new DataInputStream(new ByteArrayInputStream(loadRecord(2))), 1);
            DataInputStream place = new DataInputStream(new ByteArrayInputStream(loadRecord(3)));
            // Two shorts, x then z, in the order writeSave wrote them.
            this.roleScene.savedAt = new short[]{place.readShort(), place.readShort()};
            this.mapScene.chestsOpened = loadRecord(4);
            byte[] gifts = loadRecord(5);
            this.shopMenu.giftClaimed4 = gifts[0];
            this.shopMenu.giftClaimed5 = gifts[1];
            this.shopMenu.giftClaimed6 = gifts[2];
            this.progress = loadRecord(6)[0];
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      this.saveStoreA.closeStore();
   }

   /** A record of the save store, which the caller has opened. */
   final byte[] loadRecord(int id) {
      return this.saveStoreA.readRecord(id);
   }

   @Override
   protected void paint(Graphics g) {
      synchronized (this) {
         // The same lock as the copy in runFrame.
         g.drawImage(this.shown, 0, 0, 20);
      }
   }

   @Override
   protected synchronized void keyPressed(int keyCode) {
      // Synchronized, so no press lands while runFrame latches the keys.
      KeyInput.pressKey(keyCode);
   }

   @Override
   protected synchronized void keyReleased(int keyCode) {
      KeyInput.releaseKey(keyCode);
   }

   /** A press takes the keys of the touch areas under it, in the layout of the screen shown. */
   @Override
   protected synchronized void pointerPressed(int x, int y) {
      this.touchMask = touchKeys(x, y);
      if (this.touchMask != 0) {
         KeyInput.pressMask(this.touchMask);
      }
   }

   /** Lifted outside every area, the pointer lets go of all keys held. */
   @Override
   protected synchronized void pointerReleased(int x, int y) {
      // A release inside an area lets go of the keys the press took, not of those under the
      // release point.
      if (touchKeys(x, y) == 0) {
         KeyInput.releaseHeld();
      } else {
         KeyInput.releaseMask(this.touchMask);
      }
      this.touchMask = 0;
   }

   private int touchKeys(int x, int y) {
      // The shop, state 17, uses layout 3; every other state indexes TOUCH_LAYOUTS, which has
      // entries for states 0 to 7.
      int[][] areas = KeyInput.hitAreas[this.state == 17 ? 3 : TOUCH_LAYOUTS[this.state]];
      int mask = 0;
      for (int i = 0; i < areas.length; i++) {
         // Column 4 of an area is its key mask; overlapping areas under the pointer press all
         // their keys at once.
         if (KeyInput.inArea(areas[i], x, y)) {
            mask |= areas[i][4];
         }
      }
      return mask;
   }

   // ---- drawing, in the coordinates that graphics is translated to ----

   /** The drawn width of a w x h cell under the MIDP transform: 4 to 7 turn it by 90 degrees. */
   static short drawnWidth(int transform, short w, short h) {
      return transform > 3 ? h : w;
   }

   /** The drawn height, as drawnWidth. */
   static short drawnHeight(int transform, short w, short h) {
      return transform > 3 ? w : h;
   }

   final void drawPictureCell(GameImage image, int x, int y, int anchor, int transform, int u, int v, int w, int h) {
      // A null image or an empty cell draws nothing.
      if (image != null && w > 0 && h > 0) {
         this.graphics.drawRegion(image, u, v, w, h, transform, x, y, anchor);
      }
   }

   /** Draws cell img (u, v, w, h) of images. */
   final void drawRegion(GameImage[] images, int x, int y, int anchor, int transform, int img, int u, int v, int w, int h) {
      drawPictureCell(images[img], x, y, anchor, transform, u, v, w, h);
   }

   /** Draws sprite index of a table of five shorts a sprite: picture, u, v, w, h. */
   final void drawSpriteIndex(GameImage[] images, short[] ids, int index, int dx, int dy, int anchor, int transform, int x, int y) {
      // The row of sprite index starts at index * 5: sprite 3 reads ids[15] to ids[19].
      int p = index * 5;
      drawPictureCell(images[ids[p]], x + dx, y + dy, anchor, transform, ids[p + 1], ids[p + 2], ids[p + 3], ids[p + 4]);
   }

   /** Draws group: sprites of four shorts each, sprite index, transform, x and y offset. */
   final void drawSpriteGroup(GameImage[] images, short[] ids, short[][] groups, int group, int x, int y, int anchor) {
      // Each group entry takes four shorts, so i steps by 4, and its offsets are added to x and y.
      for (int i = 0; i < groups[group].length; i += 4) {
         drawSpriteIndex(images, ids, groups[group][i], 0, 0, anchor, groups[group][i + 1], x + groups[group][i + 2], y + groups[group][i + 3]);
      }
   }

   /** A frame group of the menu's pictures. */
   final void drawUiFrame(int group, int x, int y, int anchor) {
      drawSpriteGroup(this.menu.menuImages, this.menu.menuIds, this.menu.menuFrames, group, x, y, anchor);
   }

   /** Arrow 0 points up, 1 down. */
   final void drawArrow(int direction, int x, int y, int anchor) {
      // Arrow down is arrow up drawn with transform 3, a half turn.
      drawSpriteIndex(this.menu.menuImages, this.menu.menuIds, 16, 0, 0, anchor, direction == 0 ? 0 : 3, x, y);
   }

   final void fillRect(int color, int x, int y, int w, int h) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x, y, w, h);
   }

   final void drawRect(int color, int x, int y, int w, int h) {
      this.graphics.setColor(color);
      this.graphics.drawRect(x, y, w, h);
   }

   final void fillArc(int color, int x, int y, int w, int h, int start, int arc) {
      this.graphics.setColor(color);
      this.graphics.fillArc(x, y, w, h, start, arc);
   }

   final void drawArc(int color, int x, int y, int w, int h, int start, int arc) {
      this.graphics.setColor(color);
      this.graphics.drawArc(x, y, w, h, start, arc);
   }

   /** The message box that the shop's notices are written in. */
   final void drawMenuBox() {
      fillRect(0xf4ecd0, 150, 120, 340, 120);
      drawRect(0x603000, 150, 120, 340, 120);
      drawRect(0x603000, 152, 122, 336, 116);
   }

   final void drawSoftKeys(String left, String right, int leftX, int rightX) {
      // Both labels sit with their bottom at y 358: anchor 36 holds the left label by its left
      // end, and 40 the right one by its right end.
      drawOutlinedText(left, leftX, 358, 36, 0xffffff, 0);
      drawOutlinedText(right, rightX, 358, 40, 0xffffff, 0);
   }

   final void drawOutlinedText(String text, int x, int y, int anchor, int color, int outline) {
      // The outline colour is drawn one pixel off in four directions, then the text in its own
      // colour on top.
      this.graphics.setColor(outline);
      this.graphics.drawString(text, x - 1, y, anchor);
      this.graphics.drawString(text, x + 1, y, anchor);
      this.graphics.drawString(text, x, y - 1, anchor);
      this.graphics.drawString(text, x, y + 1, anchor);
      this.graphics.setColor(color);
      this.graphics.drawString(text, x, y, anchor);
   }

   /**
    * Text in which "$n" switches to colour n of COLORS; color is the colour it starts in.
    */
   final void drawColoredText(String text, int x, int y, int anchor, int color) {
      // The width leaves out the colour codes, so centring (bit 1) and right alignment (bit 8)
      // count only drawn characters. Each piece is then drawn left-anchored (4) with the caller's
      // vertical bits.
      int left = x - ((anchor & 1) != 0 ? textWidth(text) / 2 : (anchor & 8) != 0 ? textWidth(text) : 0);
      int vertical = anchor & (2 | 16 | 32);
      StringBuffer part = new StringBuffer();
      // The loop runs one step past the end to draw the last piece; "a$2b" starting in colour 0
      // draws "a" in COLORS[0], skips "$2", then draws "b" in COLORS[2].
      for (int i = 0; i <= text.length(); i++) {
         boolean code = colorCodeAt(text, i);
         if (i == text.length() || code) {
            this.graphics.setColor(COLORS[color]);
            this.graphics.drawString(part.toString(), left, y, vertical | 4);
            left += this.graphics.stringWidth(part.toString());
            part.setLength(0);
            if (code) {
               // Also moves i past the digit, so it is not appended as text.
               color = text.charAt(++i) - '0';
            }
         } else {
            part.append(text.charAt(i));
         }
      }
   }

   /** Draws count lines from start, 22 pixels apart. */
   final void drawTextLines(String[] lines, int x, int y, int anchor, int start, int count, int color) {
      for (int i = start; i < start + count && i < lines.length; i++) {
         drawColoredText(lines[i], x, y + (i - start) * 22, anchor, color);
      }
   }

   /** Whether a colour code "$n" starts at i. */
   private static boolean colorCodeAt(String text, int i) {
      // A "$" at the very end or before a non-digit is plain text.
      return i + 1 < text.length() && text.charAt(i) == '$' && Character.isDigit(text.charAt(i + 1));
   }

   private int textWidth(String text) {
      int width = 0;
      for (int i = 0; i < text.length(); i++) {
         if (colorCodeAt(text, i)) {
            // Skips the digit, so each two-character colour code adds no width.
            i++;
         } else {
            width += this.graphics.stringWidth(String.valueOf(text.charAt(i)));
         }
      }
      return width;
   }

   /**
    * Breaks text at "|" and wherever a line would grow wider than width. Each line starts with
    * the colour code in force, so that it can be drawn on its own.
    */
   final String[] wrapText(String text, int width, int color) {
      ObjectList lines = new ObjectList();
      // Each line opens with the colour in force, so drawTextLines can draw any line on its own.
      StringBuffer line = new StringBuffer("$" + color);
      int lineWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (colorCodeAt(text, i)) {
            color = text.charAt(++i) - '0';
            line.append('$').append(color);
         } else if (c == '|') {
            lines.add(line.toString());
            line = new StringBuffer("$" + color);
            lineWidth = 0;
         } else {
            int w = this.graphics.stringWidth(String.valueOf(c));
            // lineWidth > 0 puts a character wider than width on a line of its own instead of
            // leaving an empty line before it. With width 20 and 8-pixel characters, the third
            // character would make 24 > 20, so it starts a new line.
            if (lineWidth > 0 && lineWidth + w > width) {
               lines.add(line.toString());
               line = new StringBuffer("$" + color);
               lineWidth = 0;
            }
            line.append(c);
            lineWidth += w;
         }
      }
      // The last line is added even when it is empty, so empty text gives one line holding only
      // the colour code.
      lines.add(line.toString());
      String[] result = new String[lines.count];
      System.arraycopy(lines.items, 0, result, 0, lines.count);
      return result;
   }
}
