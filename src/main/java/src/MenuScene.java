package src;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the hero carries between stages: money, the bag, the kill records and the statistics, and
 * the head-up display that shows them. The bag holds up to BAG_SLOTS kinds of item, each up to
 * STACK of them.
 */
public final class MenuScene {
   static final int BAG_SLOTS = 20;
   static final int STACK = 99;
   /** Each item type's class: 0 potion, 1 material, 2 charm, 3 token, 4 sold for its value. */
   byte[] itemClasses;
   private short[] itemValues;
   int money;
   short[] bag;
   /** records[kind][character]: kind 1 counts the fighters of each kind beaten. */
   short[][] records;
   int[] stats;
   /** Set while the shop stands open at the game's request, until a purchase there. */
   byte shopRequest;
   private GameScreen game;

   public MenuScene(GameScreen game) {
      this.game = game;
      // Row 0 holds each item type's class, row 1 its value.
      GameData.loadShortGrid("/data/items.data");
      this.itemClasses = new byte[GameData.shortGrid[0].length];
      for (int i = 0; i < this.itemClasses.length; i++) {
         this.itemClasses[i] = (byte) GameData.shortGrid[0][i];
      }
      this.itemValues = GameData.shortGrid[1];
      GameData.releaseShortGrid();
      reset();
   }

   final void reset() {
      this.money = 0;
      this.bag = new short[this.itemClasses.length];
      this.records = new short[2][3];
      this.stats = new int[17];
      this.shopRequest = 0;
   }

   final void addMoney(int amount) {
      this.money += amount;
   }

   /** items holds pairs of item type and count. */
   final void addItems(byte[] items) {
      for (int i = 0; i < items.length; i += 2) {
         int count = this.bag[items[i]] + items[i + 1];
         this.bag[items[i]] = (short) (count > STACK ? STACK : count);
      }
   }

   /** Whether every pair fits: new kinds need free slots, and no stack may pass STACK. */
   final boolean hasRoomFor(byte[] items) {
      int used = 0;
      for (int i = 0; i < this.bag.length; i++) {
         if (this.bag[i] > 0) {
            used++;
         }
      }
      for (int i = 0; i < items.length; i += 2) {
         if (this.bag[items[i]] == 0) {
            used++;
         }
         if (this.bag[items[i]] + items[i + 1] > STACK) {
            return false;
         }
      }
      return used <= BAG_SLOTS;
   }

   final int itemValue(int itemType) {
      return this.itemValues[itemType];
   }

   final void addStat(byte stat, int amount) {
      this.stats[stat] += amount;
   }

   final void record(int kind, int index, short amount) {
      this.records[kind][index] += amount;
   }

   /** HP and MP of the hero at the top left, money at the top right. */
   final void drawHud() {
      Fighter hero = this.game.roleScene.player;
      this.game.fillRect(0x400000, 8, 6, 120, 8);
      this.game.fillRect(0xe02020, 8, 6, 120 * hero.curHp[0] / hero.maxHp[0], 8);
      this.game.fillRect(0x000040, 8, 17, 120, 6);
      this.game.fillRect(0x3070ff, 8, 17, 120 * hero.curMp[0] / hero.maxMp[0], 6);
      this.game.drawRect(0xffffff, 7, 5, 121, 18);
      this.game.drawOutlinedText("元宝 " + this.money, 632, 4, 24, 0xffff00, 0);
   }

   /** Part 0 is money and bag, part 1 the records and statistics. */
   final void write(DataOutputStream out, int part) throws IOException {
      if (part == 0) {
         out.writeInt(this.money);
         for (int i = 0; i < this.bag.length; i++) {
            out.writeShort(this.bag[i]);
         }
      } else {
         for (int i = 0; i < this.records.length; i++) {
            for (int j = 0; j < this.records[i].length; j++) {
               out.writeShort(this.records[i][j]);
            }
         }
         for (int i = 0; i < this.stats.length; i++) {
            out.writeInt(this.stats[i]);
         }
      }
   }

   final void read(DataInputStream in, int part) throws IOException {
      if (part == 0) {
         this.money = in.readInt();
         for (int i = 0; i < this.bag.length; i++) {
            this.bag[i] = in.readShort();
         }
      } else {
         for (int i = 0; i < this.records.length; i++) {
            for (int j = 0; j < this.records[i].length; j++) {
               this.records[i][j] = in.readShort();
            }
         }
         for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = in.readInt();
         }
      }
   }
}
