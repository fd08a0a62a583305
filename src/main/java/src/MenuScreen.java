/*
 * Builds and draws a title menu whose items wrap around a cursor. loadMenu takes layout tables
 * from GameData, loads four menu images and picks the item list from the save store; drawMenu then
 * renders the backdrop and three items around cursor. loadMenu must run before drawMenu, which
 * reads menuImages, menuIds and menuItems.
 */
package src;

import com.game.engine.graphics.GameImage;

public final class MenuScreen {
   GameScreen canvas;
   short[] menuIds;
   boolean active;
   short[][] menuFrames;
   int frameCounter;
   byte selectedIndex;
   GameImage[] menuImages;
   byte pendingIndex;
   byte[][] menuGrid;
   byte[] menuItems;
   int itemCount;
   byte savedProgress;
   byte lastItem;
   int saveRecordCount;
   String[] labels;
   int cursor;

   public MenuScreen(GameScreen canvas) {
      this.canvas = canvas;
   }

   /**
    * The menu arrays are copied from GameData before releaseSpriteSheet nulls them there. Swapping
    * those steps would leave this screen with null tables.
    */
   public final void loadMenu() {
      GameData.loadSpriteSheet("/data/menu.data");
      this.menuIds = GameData.partCells;
      this.menuFrames = GameData.frameParts;
      this.menuGrid = GameData.actionTable;
      GameData.releaseSpriteSheet();
      this.menuImages = new GameImage[4];

      // Loads /ui/menu0.png to /ui/menu3.png; a failed image is stored as null, since
      // loadImageFromPath returns null on error.
      for(int i = 0; i < this.menuImages.length; ++i) {
         this.menuImages[i] = GameData.loadImageFromPath(new StringBuffer().append("/ui/menu").append(i).append(".png").toString());
      }

      this.canvas.saveStoreA.open();
      this.saveRecordCount = this.canvas.saveStoreA.recordCount();
      // No saved record hides item 0. Otherwise item 0 leads the list and savedProgress comes
      // from the first byte of record 6.
      if (this.saveRecordCount == 0) {
         this.menuItems = new byte[]{1, 2, 3, 4, 5};
      } else {
         this.savedProgress = this.canvas.loadRecord(6)[0];
         this.menuItems = new byte[]{0, 1, 2, 3, 4, 5};
      }

      this.canvas.saveStoreA.closeStore();
      this.itemCount = this.menuItems.length;
      this.selectedIndex = 0;
      this.frameCounter = 4;
   }

   final void drawMenu() {
      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, 0, 0, 0, 20, 0, 0, 0);
      this.canvas.drawSpriteGroup(this.menuImages, this.menuIds, this.menuFrames, 7, 320, 180, 20);
      // The parity of canvas.frameCounter moves these two sprites one pixel in opposite
      // directions, between y 150 and 151 and between 300 and 299.
      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, 16, 0, 0, 17, 0, 85, this.canvas.frameCounter % 2 + 150);
      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, 16, 0, 0, 17, 3, 85, 300 - this.canvas.frameCounter % 2);
      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, 17, 0, 0, 24, 0, 31, 215);
      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, 17, 0, 0, 20, 3, 139, 215);
      // The previous item wraps: at cursor 0 it shows the last item, so with items 1 to 5 it draws
      // item 5 above item 1. Neighbours use sprite index item + 11 and the current item uses item
      // + 4.
      if (this.cursor == 0) {
         this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, this.menuItems[this.menuItems.length - 1] + 11, 0, 0, 17, 0, 85, 175);
      } else {
         this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, this.menuItems[this.cursor - 1] + 11, 0, 0, 17, 0, 85, 175);
      }

      this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, this.menuItems[this.cursor] + 4, 0, 0, 17, 0, 85, 215);
      // The next item wraps to the first when cursor is on the last entry; cursor must stay within
      // 0 to menuItems.length - 1.
      if (this.cursor == this.menuItems.length - 1) {
         this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, this.menuItems[0] + 11, 0, 0, 17, 0, 85, 260);
      } else {
         this.canvas.drawSpriteIndex(this.menuImages, this.menuIds, this.menuItems[this.cursor + 1] + 11, 0, 0, 17, 0, 85, 260);
      }

   }
}
