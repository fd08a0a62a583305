package src;

import com.game.engine.graphics.GameImage;
import com.runtime.midp.display.Graphics;

/**
 * The actors and their rules: the hero, enemies, items, effects and chests of a stage fight, and
 * the hero and people walking the world map. Sprite sheet k (data/sprK.data, img/sprK.png) is 0
 * the hero, 1 and 2 the two kinds of enemy, 3 effects, 4 the chest, 5 the hero on the map and 6
 * the people there; character k's tables share its number.
 */
public final class Battle {
   /** How near in depth an attack box must be to the box it meets. */
   static final int DEPTH = 20;
   /** Move sets 0 to 2 chain on fire presses; skill i is move set 3 + i. */
   static final int COMBO_SETS = 3;
   /** The keys of the skills: '1', '3' and '0'. */
   private static final int[] SKILL_KEYS = {2, 8, 1};
   GameScreen engine;
   Fighter player;
   Fighter[] enemies = new Fighter[6];
   Player2[] items = new Player2[12];
   Player2[] effects = new Player2[12];
   AttackState[] props = new AttackState[0];
   EnemyBehavior behavior;
   PlayerSprite avatar;
   WalkState[] npcs;
   byte[][] sequences;
   byte[][][] moveTables;
   short[][][] attrTables;
   int[][] baseStats;
   byte[][] dropTables;
   byte[][] fighterData;
   int[] bonuses = new int[16];
   int[] hpBarColors;
   short[] buffDurations;
   short[][] knockbackTable;
   short[] skillCosts;
   byte skillIndex;
   short[] throwOffsets;
   short[] liftOffsets;
   short[] carryHeights;
   short carryDistance;
   byte stageFlag;
   byte enemiesLeft;
   int endTimer;
   /** Set once the hero's arrival on a map cell has been dealt with; walking clears it. */
   boolean arrivalHandled;
   byte dropCell;
   short dropX;
   short dropZ;
   short dropCellX;
   short dropCellZ;
   /** The place on the map that the save holds, and the place the next arrival goes to. */
   short[] savedAt;
   short[] resumeAt;
   private boolean comboPressed;
   private int[][] route;
   private int routeStep;
   private int[] routeTarget;
   private GameImage[][] sheetImages = new GameImage[7][];
   private short[][] sheetCells = new short[7][];
   private short[][] sheetAttackBoxes = new short[7][];
   private short[][] sheetBodyBoxes = new short[7][];
   private short[][][] sheetFrameParts = new short[7][][];
   private byte[][][] sheetActions = new byte[7][][];
   private byte[][][][] sheetEvents;
   private byte[][][][] sheetMoves;

   public Battle(GameScreen engine) {
      this.engine = engine;
      for (int k = 0; k < 7; k++) {
         GameData.loadSpriteSheet("/data/spr" + k + ".data");
         this.sheetCells[k] = GameData.partCells;
         this.sheetAttackBoxes[k] = GameData.attackBoxes;
         this.sheetBodyBoxes[k] = GameData.bodyBoxes;
         this.sheetFrameParts[k] = GameData.frameParts;
         this.sheetActions[k] = GameData.actionTable;
         GameData.releaseSpriteSheet();
         this.sheetImages[k] = new GameImage[]{GameData.loadImage("/img/spr" + k + ".png")};
      }
      GameData.loadAnimData("/data/act.data");
      this.sheetEvents = GameData.animFramesA;
      this.sheetMoves = GameData.animFramesB;
      GameData.releaseAnimData();
      GameData.loadByteTables("/data/role.data");
      this.sequences = GameData.byteTableA;
      this.fighterData = GameData.byteTableB;
      this.dropTables = GameData.byteTableC;
      this.moveTables = GameData.byteGridNested;
      GameData.releaseByteData();
      GameData.loadTextAndShortTables("/data/rule.data");
      this.knockbackTable = GameData.shortRowsA;
      this.buffDurations = GameData.shortRowsB[0];
      this.skillCosts = GameData.shortRowsB[1];
      this.throwOffsets = GameData.shortRowsB[2];
      this.liftOffsets = GameData.shortRowsB[3];
      this.carryHeights = GameData.shortRowsB[4];
      this.carryDistance = GameData.shortRowsB[5][0];
      this.attrTables = GameData.shortGridNested;
      GameData.releaseTextData();
      GameData.loadIntGrid("/data/stats.data");
      this.baseStats = GameData.intGrid;
      GameData.releaseIntGrid();
      this.hpBarColors = engine.mapScene.colors[0];
      this.player = new Fighter(engine);
      for (int i = 0; i < this.enemies.length; i++) {
         this.enemies[i] = new Fighter(engine);
      }
      for (int i = 0; i < this.items.length; i++) {
         this.items[i] = new Player2(engine);
         this.effects[i] = new Player2(engine);
      }
      this.behavior = new EnemyBehavior(engine);
      this.behavior.player = this.player;
      this.avatar = new PlayerSprite(engine);
      setSheet(this.avatar, 0, 0, 5);
      this.avatar.extentX = engine.mapScene.tileSize;
      this.avatar.extentY = engine.mapScene.tileSize;
      this.avatar.pose = 4;
      this.avatar.frame = 4;
      this.npcs = new WalkState[engine.mapScene.npcInfo.length];
      for (int i = 0; i < this.npcs.length; i++) {
         this.npcs[i] = new WalkState(engine);
         setSheet(this.npcs[i], 0, i, 6);
      }
   }

   private void setSheet(Sprite sprite, int type, int name, int sheet) {
      sprite.setSpriteData((byte) type, (byte) name, name, this.sheetImages[sheet], this.sheetCells[sheet], this.sheetAttackBoxes[sheet], this.sheetBodyBoxes[sheet], this.sheetFrameParts[sheet], this.sheetActions[sheet], this.sheetMoves[sheet], this.sheetEvents[sheet]);
      sprite.actionSequence = this.sequences[sheet];
      sprite.setLifeState(1);
   }

   private void setFighter(Fighter fighter, int type, int kind, int slot) {
      fighter.setSpriteData((byte) type, (byte) kind, slot, this.sheetImages[kind], this.sheetCells[kind], this.sheetAttackBoxes[kind], this.sheetBodyBoxes[kind], this.sheetFrameParts[kind], this.sheetActions[kind], this.sheetMoves[kind], this.sheetEvents[kind], this.fighterData[kind]);
      fighter.setBaseStats(this.baseStats[kind]);
      fighter.actionSequence = this.sequences[kind];
      fighter.setMoveIndex((byte) 0);
   }

   /** A fresh hero, at full strength. */
   final void newHero() {
      setFighter(this.player, 0, 0, 0);
      this.player.setDirection((byte) 1);
      this.player.changeState((byte) 0, (byte) 0, (byte) 0, 0);
   }

   // ---- the stage fight ----

   final void loadStage(int stage) {
      MapScene scene = this.engine.mapScene;
      scene.loadStage(stage);
      short[] row = scene.stageRows[stage];
      for (int i = 0; i < this.bonuses.length; i++) {
         this.bonuses[i] = scene.stageBonuses[stage][i];
      }
      this.player.setLifeState(1);
      this.player.clearBuffs();
      this.player.setDirection((byte) 1);
      this.player.setOffsets(row[10], 0, row[11]);
      this.player.changeState((byte) 0, (byte) 0, (byte) 0, 0);
      this.comboPressed = false;
      for (int i = 0; i < this.items.length; i++) {
         this.items[i].setLifeState(0);
         this.effects[i].setLifeState(0);
      }
      for (int i = 0; i < this.enemies.length; i++) {
         this.enemies[i].setLifeState(0);
      }
      // Each spawn is kind, x and z.
      short[][] spawns = scene.stageSpawns[stage];
      for (int i = 0; i < spawns.length; i++) {
         Fighter enemy = this.enemies[i];
         setFighter(enemy, 1, spawns[i][0], i);
         enemy.setTables(this.moveTables[spawns[i][0]], this.attrTables[spawns[i][0]]);
         enemy.theEnemy = true;
         enemy.setDirection((byte) -1);
         enemy.setOffsets(spawns[i][1], 0, spawns[i][2]);
         for (int j = 0; j < enemy.cooldowns.length; j++) {
            enemy.cooldowns[j] = 0;
         }
         enemy.changeState((byte) 0, (byte) 0, (byte) 0, 0);
      }
      this.enemiesLeft = (byte) spawns.length;
      this.endTimer = 0;
      this.stageFlag = 0;
      // Each chest is x, z, the item it holds and how many; an open one stays gone.
      short[] chests = scene.stageProps[stage];
      this.props = new AttackState[chests.length / 4];
      for (int i = 0; i < this.props.length; i++) {
         AttackState chest = new AttackState(this.engine);
         setSheet(chest, 4, i, 4);
         chest.setOffsets(chests[i * 4], 0, chests[i * 4 + 1]);
         chest.slot = (byte) chests[i * 4 + 2];
         chest.count = (byte) chests[i * 4 + 3];
         chest.setDirection((byte) -1);
         chest.setState((byte) 0, (byte) 0, (byte) 0);
         chest.setLifeState((scene.chestsOpened[stage] & 1) == 0 ? 1 : 0);
         this.props[i] = chest;
      }
      this.engine.camera.init(0, 0, 640, 360, scene.mapWidth, 360);
      this.engine.camera.target = this.player;
      this.engine.camera.snapToTarget();
   }

   final void updateFight() {
      if (this.endTimer > 0) {
         this.endTimer--;
      }
      handleInput();
      if (this.player.lifeState == 1) {
         this.player.update2();
         this.player.updateAttack();
         this.player.tickBuffs();
      }
      for (int i = 0; i < this.enemies.length; i++) {
         Fighter enemy = this.enemies[i];
         if (enemy.lifeState == 1) {
            this.behavior.updateBehavior(enemy);
            enemy.update2();
            enemy.updateAttack();
            enemy.tickBuffs();
         }
      }
      for (int i = 0; i < this.effects.length; i++) {
         Player2 effect = this.effects[i];
         if (effect.lifeState == 1) {
            effect.update2();
            if (effect.state == 5 && effect.extraTicks == 0) {
               checkAttack(effect);
            }
         }
      }
      for (int i = 0; i < this.items.length; i++) {
         if (this.items[i].lifeState == 1) {
            this.items[i].update2();
            pickUp(this.items[i]);
         }
      }
      for (int i = 0; i < this.props.length; i++) {
         if (this.props[i].lifeState == 1) {
            this.props[i].finish();
         }
      }
      this.engine.camera.updateIfEnabled();
   }

   /** Fire attacks and chains, the skill keys cast, the arrows walk. */
   private void handleInput() {
      Fighter hero = this.player;
      if (hero.lifeState != 1 || hero.isDead()) {
         return;
      }
      if (hero.state == 5) {
         this.comboPressed |= KeyInput.wasPressed(GameScreen.FIRE);
         return;
      }
      if (hero.state != 0 && hero.state != 1) {
         return;
      }
      if (KeyInput.wasPressed(GameScreen.FIRE)) {
         this.comboPressed = false;
         hero.changeState((byte) 5, (byte) 0, (byte) 0, 0);
         return;
      }
      for (int i = 0; i < SKILL_KEYS.length; i++) {
         if (KeyInput.wasPressed(SKILL_KEYS[i])) {
            this.skillIndex = (byte) i;
            hero.changeState((byte) 5, (byte) 0, (byte) 0, COMBO_SETS + i);
            return;
         }
      }
      walkByArrows(hero);
   }

   /**
    * Sets the hero walking the way the arrows say, mirrored under the reverse buff; a standing
    * hero starts, a walking one turns. Letting go is handled by the hero's own walk.
    */
   final void walkByArrows(Fighter fighter) {
      byte dx = (byte) (KeyInput.wasHeld(GameScreen.LEFT) ? -1 : KeyInput.wasHeld(GameScreen.RIGHT) ? 1 : 0);
      byte dz = (byte) (KeyInput.wasHeld(GameScreen.UP) ? -1 : KeyInput.wasHeld(GameScreen.DOWN) ? 1 : 0);
      if ((fighter.buffMask & 8) != 0) {
         dx = (byte) -dx;
         dz = (byte) -dz;
      }
      if ((dx != 0 || dz != 0) && (fighter.state == 0 || fighter.state == 1 && (dx != fighter.stanceA || dz != fighter.stance))) {
         fighter.changeState((byte) 1, dx, dz, 0);
      }
   }

   /** The next move set of the chain when fire was pressed during this one, else -1. */
   final int pickMove() {
      boolean chained = this.comboPressed;
      this.comboPressed = false;
      return chained && this.player.mirrorMode + 1 < COMBO_SETS ? this.player.mirrorMode + 1 : -1;
   }

   /** Skills cost nothing in scripted scenes, as hits there cost no HP. */
   final boolean isFreeCast() {
      return this.engine.mapScene.scripted;
   }

   /** The buff that a hit of this layer leaves on its target; -1 for none. */
   final byte stunFor(byte layer) {
      return layer < this.buffDurations.length ? layer : -1;
   }

   /**
    * Hits every target whose body box meets the attack box of attacker, at most as often as the
    * move allows, and never a target that is down, untouchable (untouchableTicks) or invincible (buff 9).
    * The hero's side also opens the chests it meets.
    */
   final void checkAttack(Sprite attacker) {
      short[] attack = attacker.computeFrame((byte) 0);
      if (attack == null || attack[2] <= 0 || attack[3] <= 0) {
         return;
      }
      boolean heroSide = attacker == this.player || attacker.parent == this.player;
      Fighter[] targets = heroSide ? this.enemies : new Fighter[]{this.player};
      for (int i = 0; i < targets.length; i++) {
         Fighter target = targets[i];
         if (target.lifeState != 1 || target.isDead() || heroSide && !target.theEnemy || target.untouchableTicks > 0 || (target.buffMask & 0x200) != 0) {
            continue;
         }
         int[] at = meet(attack, target.computeFrame((byte) 1), target.offsetZ);
         if (at == null) {
            continue;
         }
         boolean counted = attacker instanceof Fighter ? ((Fighter) attacker).recordHit(target) : ((Player2) attacker).registerHit(target);
         if (!counted) {
            continue;
         }
         attacker.hitTarget = (byte) i;
         if (attacker instanceof Fighter) {
            ((Fighter) attacker).prepareAttack();
         } else {
            ((Player2) attacker).rollAttack();
         }
         target.takeHit(attacker, attacker.attackPower, attacker.critHit, at, false);
         if (target.hitResult == 0) {
            target.addRage();
            target.applyBuff(attacker.hitBuff);
         }
      }
      for (int i = 0; heroSide && i < this.props.length; i++) {
         AttackState chest = this.props[i];
         if (chest.lifeState == 1 && chest.state == 0) {
            int[] at = meet(attack, chest.computeFrame((byte) 1), chest.offsetZ);
            if (at != null) {
               chest.attack(attacker, at);
            }
         }
      }
   }

   /** Where two boxes {x, y, w, h, z} meet: {x, height above the ground, z}, or null. */
   private static int[] meet(short[] a, short[] b, int ground) {
      if (b == null || Math.abs(a[4] - b[4]) > DEPTH || !overlaps(a, b)) {
         return null;
      }
      int x = (Math.max(a[0], b[0]) + Math.min(a[0] + a[2], b[0] + b[2])) / 2;
      int y = (Math.max(a[1], b[1]) + Math.min(a[1] + a[3], b[1] + b[3])) / 2;
      return new int[]{x, ground - y, ground};
   }

   /**
    * An effect of sheet 3 from an event row: 1 its move set, 4 to 6 its x, y and z, 7 its exit
    * flags, 8 its delay and 9 to 11 how x, y and z are placed.
    */
   final void spawnEffect(Fighter owner, Sprite target, byte[] event) {
      Player2 effect = newEffect(event[1]);
      if (effect != null) {
         effect.parent = owner;
         effect.child = target;
         effect.direction = owner.direction;
         effect.setControlFlags(event[7], event[8], event[9], event[10], event[11]);
         effect.clampPosition(new short[]{event[4], event[5], event[6]});
         effect.startAnimation(event[1], 0);
      }
   }

   /** Column 1 of the event row is the buff that target gets. */
   final void applyEffect(Fighter owner, Sprite target, byte[] event) {
      ((Fighter) target).applyBuff(event[1]);
   }

   /** A spark of kind 0 to 4, or the dust of a fall (5), played once where a hit lands. */
   final void spawnHitEffect(int kind, byte direction, int x, int y, int z) {
      Player2 effect = newEffect((byte) kind);
      if (effect != null) {
         effect.setControlFlags((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
         effect.setDirection(direction);
         effect.setOffsets(x, y, z);
         effect.setState((byte) 0, kind);
      }
   }

   /** A free effect slot, set up as effect kind of sheet 3; null when every slot is busy. */
   private Player2 newEffect(byte kind) {
      for (int i = 0; i < this.effects.length; i++) {
         Player2 effect = this.effects[i];
         if (effect.lifeState != 1) {
            effect.initialize((byte) 5, kind, i, this.sheetImages[3], this.sheetCells[3], this.sheetAttackBoxes[3], this.sheetBodyBoxes[3], this.sheetFrameParts[3], this.sheetActions[3], this.sheetMoves[3], this.sheetEvents[3]);
            effect.actionSequence = this.sequences[3];
            return effect;
         }
      }
      return null;
   }

   /** A free item slot, or else the one closest to vanishing. */
   final int freeItemSlot() {
      int oldest = 0;
      for (int i = 0; i < this.items.length; i++) {
         if (this.items[i].lifeState != 1) {
            return i;
         }
         if (this.items[i].timer < this.items[oldest].timer) {
            oldest = i;
         }
      }
      return oldest;
   }

   final int freeEnemySlot() {
      for (int i = 0; i < this.enemies.length; i++) {
         if (this.enemies[i].lifeState != 1) {
            return i;
         }
      }
      return -1;
   }

   final void setDropOrigin(int x, int z) {
      this.dropX = (short) x;
      this.dropZ = (short) z;
   }

   /** Money goes to the purse; other items into the bag while it has room. */
   private void pickUp(Player2 item) {
      if (this.player.isDead() || meet(this.player.computeFrame((byte) 1), item.computeFrame((byte) 1), item.offsetZ) == null) {
         return;
      }
      if (item.spriteName == 33) {
         this.engine.menuScene.addMoney(item.frameCount);
      } else {
         byte[] one = {item.spriteName, 1};
         if (!this.engine.menuScene.hasRoomFor(one)) {
            return;
         }
         this.engine.menuScene.addItems(one);
      }
      item.setLifeState(0);
   }

   /** A fighter is beaten: the view shakes, and stays put while the hero is down. */
   final void onFighterDown(Fighter fighter) {
      this.engine.camera.shake(3, 3, 6, 0);
      if (fighter == this.player) {
         this.engine.mapScene.followEnabled = false;
      }
   }

   /** The hero stands again: the view follows him and the keys start afresh. */
   final void refresh() {
      this.engine.mapScene.followEnabled = true;
      this.engine.camera.target = this.player;
      KeyInput.clearKeys();
   }

   final void drawFight() {
      Camera camera = this.engine.camera;
      Graphics g = this.engine.graphics;
      g.translate(-camera.screenX, -camera.screenY);
      this.engine.mapScene.drawStage();
      Sprite[] order = new Sprite[1 + this.enemies.length + this.items.length + this.props.length];
      int count = 0;
      for (int i = 0; i < this.props.length; i++) {
         if (this.props[i].lifeState == 1) {
            this.props[i].drawShadow();
            order[count++] = this.props[i];
         }
      }
      for (int i = 0; i < this.items.length; i++) {
         if (this.items[i].lifeState == 1) {
            this.items[i].drawShadow();
            order[count++] = this.items[i];
         }
      }
      for (int i = -1; i < this.enemies.length; i++) {
         Fighter fighter = i < 0 ? this.player : this.enemies[i];
         if (fighter.lifeState == 1) {
            fighter.drawShadow();
            order[count++] = fighter;
         }
      }
      drawInDepth(order, count);
      for (int i = 0; i < this.effects.length; i++) {
         if (this.effects[i].lifeState == 1) {
            this.effects[i].update();
         }
      }
      for (int i = 0; i < this.enemies.length; i++) {
         if (this.enemies[i].lifeState == 1) {
            this.enemies[i].drawHpBar();
         }
         this.enemies[i].drawPopups();
      }
      this.player.drawPopups();
      g.translate(camera.screenX, camera.screenY);
      this.engine.menuScene.drawHud();
   }

   /** Draws and animates the sprites, the farthest first. */
   private static void drawInDepth(Sprite[] order, int count) {
      for (int i = 1; i < count; i++) {
         Sprite s = order[i];
         int j = i - 1;
         for (; j >= 0 && order[j].offsetZ > s.offsetZ; j--) {
            order[j + 1] = order[j];
         }
         order[j + 1] = s;
      }
      for (int i = 0; i < count; i++) {
         order[i].update();
      }
   }

   // ---- the world map ----

   /**
    * The hero arrives on the map, at the way into the stage just played or at resumeAt, rested,
    * with the view on him.
    */
   final void enterMap() {
      MapScene scene = this.engine.mapScene;
      this.player.restoreFull();
      short[] at = this.resumeAt;
      this.resumeAt = null;
      if (at == null) {
         int[] cell = scene.entranceOf(scene.tileIndex);
         at = new short[]{(short) (cell[0] * scene.tileSize), (short) (cell[1] * scene.tileSize)};
      }
      this.avatar.setOffsets(at[0], 0, at[1]);
      this.avatar.setStateAndMove((byte) 0, (byte) 0, (byte) 0);
      this.arrivalHandled = true;
      this.route = null;
      scene.nextState = 0;
      scene.delay = 0;
      for (int i = 0; i < this.npcs.length; i++) {
         WalkState npc = this.npcs[i];
         short[] place = scene.npcPlaces[i];
         npc.mode = scene.npcInfo[i][1];
         npc.baseX = scene.npcInfo[i][2];
         npc.baseY = scene.npcInfo[i][2];
         npc.velocityX = place[2];
         npc.offsetZ2 = place[3];
         npc.setOffsets(place[0] * scene.tileSize, 0, place[1] * scene.tileSize);
         npc.timer = 0;
         npc.counter = 0;
         npc.frameB = (byte) (this.behavior.behaviorTable[npc.mode].length - 1);
         EnemyBehavior.advance(npc, this.behavior.behaviorTable[npc.mode]);
      }
      this.engine.camera.init(0, 0, 640, 360, scene.mapInfo[0] * scene.tileSize, scene.mapInfo[1] * scene.tileSize);
      this.engine.camera.snapTo(this.avatar);
   }

   final void updateMap() {
      MapScene scene = this.engine.mapScene;
      for (int i = 0; i < this.npcs.length; i++) {
         walkNpc(this.npcs[i]);
      }
      if (scene.delay > 0) {
         if (--scene.delay == 0) {
            if (scene.nextState == 1) {
               KeyInput.clearKeys();
               this.avatar.setStateAndMove((byte) 0, (byte) 0, (byte) 0);
            } else if (scene.nextState == 2) {
               this.engine.startTransition(1, (byte) 4, 6);
            }
            scene.nextState = 0;
         }
         return;
      }
      if (this.engine.transActive || this.avatar.state == 6) {
         return;
      }
      if (this.route != null) {
         followRoute();
      } else if (KeyInput.wasPressed(GameScreen.FIRE)) {
         findRoute();
      } else {
         int walking = this.avatar.stanceA < 0 ? GameScreen.LEFT : this.avatar.stanceA > 0 ? GameScreen.RIGHT : this.avatar.stance < 0 ? GameScreen.UP : GameScreen.DOWN;
         if (this.avatar.state == 1 ? !KeyInput.wasHeld(walking) : KeyInput.wasHeld(GameScreen.UP | GameScreen.DOWN | GameScreen.LEFT | GameScreen.RIGHT)) {
            this.avatar.setStateAndMove((byte) 0, (byte) 0, (byte) 0);
         }
         if (this.avatar.state == 1) {
            step(this.avatar.stanceA, this.avatar.stance);
         }
      }
   }

   /**
    * One step of the hero; false when it is blocked. Stopping square on a way into a stage leads
    * into it.
    */
   private boolean step(byte dx, byte dz) {
      MapScene scene = this.engine.mapScene;
      short x = this.avatar.offsetX;
      short z = this.avatar.offsetZ;
      this.avatar.moveByDelta(dx, dz);
      this.engine.camera.collide(this.avatar);
      if (x == this.avatar.offsetX && z == this.avatar.offsetZ) {
         return false;
      }
      int code = scene.cell(this.avatar.offsetX / scene.tileSize, this.avatar.offsetZ / scene.tileSize);
      if (!this.arrivalHandled && code >= MapScene.ENTRANCE && this.avatar.offsetX % scene.tileSize == 0 && this.avatar.offsetZ % scene.tileSize == 0) {
         this.arrivalHandled = true;
         this.route = null;
         scene.tileIndex = (byte) (code - MapScene.ENTRANCE);
         scene.nextState = 2;
         scene.delay = 5;
         this.avatar.setStateAndMove((byte) 6, (byte) 0, (byte) 0);
      }
      return true;
   }

   /** Fire sets the hero walking to the way into the next stage to play. */
   private void findRoute() {
      MapScene scene = this.engine.mapScene;
      int[] goal = scene.entranceOf(Math.min(this.engine.progress, scene.stageRows.length - 1));
      int col = (this.avatar.offsetX + scene.halfTile) / scene.tileSize;
      int row = (this.avatar.offsetZ + scene.halfTile) / scene.tileSize;
      this.route = scene.findWay(col, row, goal[0], goal[1], this.engine.shopMenu.isUnlocked());
      this.routeStep = 0;
      this.routeTarget = new int[]{col, row};
      this.arrivalHandled = false;
   }

   /** Walks to the middle of the cell it stands in, then cell by cell; a block ends the walk. */
   private void followRoute() {
      MapScene scene = this.engine.mapScene;
      byte dx = (byte) Integer.signum(this.routeTarget[0] * scene.tileSize - this.avatar.offsetX);
      byte dz = (byte) (dx != 0 ? 0 : Integer.signum(this.routeTarget[1] * scene.tileSize - this.avatar.offsetZ));
      if (dx == 0 && dz == 0) {
         if (this.routeStep == this.route.length) {
            this.route = null;
            this.avatar.setStateAndMove((byte) 0, (byte) 0, (byte) 0);
         } else {
            this.routeTarget = new int[]{this.route[this.routeStep][1], this.route[this.routeStep][0]};
            this.routeStep++;
         }
         return;
      }
      if (this.avatar.state != 1 || this.avatar.stanceA != dx || this.avatar.stance != dz) {
         this.avatar.setStateAndMove((byte) 1, dx, dz);
      }
      if (!step(dx, dz)) {
         this.route = null;
      }
   }

   /**
    * A person walks the pattern of behaviorTable[mode], each entry for as many ticks as its first
    * byte; walls, the gate and the hero stop him, and he stands while his bubble shows.
    */
   private void walkNpc(WalkState npc) {
      if (npc.timer > 0) {
         npc.timer--;
         return;
      }
      byte[][] pattern = this.behavior.behaviorTable[npc.mode];
      if (++npc.counter >= pattern[npc.frameB][0]) {
         npc.counter = 0;
         EnemyBehavior.advance(npc, pattern);
      }
      short x = npc.offsetX;
      short z = npc.offsetZ;
      npc.offsetX += npc.stanceA * npc.boundX;
      npc.offsetZ += npc.stance * npc.boundDepth;
      short[] box = npc.snapshot();
      MapScene scene = this.engine.mapScene;
      if (scene.touches(box[0], box[1], box[2], box[3], MapScene.WALL) || scene.touches(box[0], box[1], box[2], box[3], MapScene.GATE) || overlaps(box, this.avatar.getPosition())) {
         npc.offsetX = x;
         npc.offsetZ = z;
      }
   }

   private static boolean overlaps(short[] a, short[] b) {
      return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
   }

   /** Walls and people block the hero's step; a person he bumps shows a bubble. */
   final boolean isPassable() {
      short[] box = this.avatar.getPosition();
      if (this.engine.mapScene.touches(box[0], box[1], box[2], box[3], MapScene.WALL)) {
         return false;
      }
      for (int i = 0; i < this.npcs.length; i++) {
         if (overlaps(box, this.npcs[i].snapshot())) {
            this.npcs[i].start((byte) 0);
            return false;
         }
      }
      return true;
   }

   /** The gate lets the hero through only once the shop's item 3 is bought; else it offers it. */
   final boolean isUnlocked() {
      short[] box = this.avatar.getPosition();
      if (this.engine.shopMenu.isUnlocked() || !this.engine.mapScene.touches(box[0], box[1], box[2], box[3], MapScene.GATE)) {
         return true;
      }
      this.engine.shopMenu.open(5);
      this.engine.shopMenu.selectItem(3);
      return false;
   }

   final void drawMap() {
      Camera camera = this.engine.camera;
      Graphics g = this.engine.graphics;
      g.translate(-camera.screenX, -camera.screenY);
      this.engine.mapScene.drawMap();
      Sprite[] order = new Sprite[this.npcs.length + 1];
      System.arraycopy(this.npcs, 0, order, 0, this.npcs.length);
      order[this.npcs.length] = this.avatar;
      drawInDepth(order, order.length);
      for (int i = 0; i < this.npcs.length; i++) {
         WalkState npc = this.npcs[i];
         if (npc.timer > 0) {
            this.engine.drawSpriteIndex(this.sheetImages[6], this.sheetCells[6], 3, 0, 0, 17, npc.frame >= 8 ? 2 : 0, npc.offsetX2, npc.offsetY2);
         }
      }
      g.translate(camera.screenX, camera.screenY);
      this.engine.menuScene.drawHud();
   }
}
