package src;

import com.game.engine.graphics.GameImage;

/**
 * The places: the stages that the fights happen in, and the world map of tileSize cells that
 * the hero walks between them. A map cell is 0 floor, 1 wall, 2 the gate that the shop's item 3
 * opens, or 3 + s the way into stage s.
 */
public final class MapScene {
   static final int WALL = 1;
   static final int GATE = 2;
   static final int ENTRANCE = 3;
   GameScreen game;
   /** bounds[0] and areas[0]: x, z, width and depth of the ground that fighters and effects keep to. */
   short[][] bounds = new short[1][];
   short[][] areas = new short[1][];
   short mapWidth;
   boolean scripted;
   boolean followEnabled;
   /** One byte a stage; bit 0 is set once its chest is open. */
   byte[] chestsOpened;
   /** The stage being played or entered. */
   byte tileIndex;
   byte tileSize;
   byte halfTile;
   /** The map's next step once delay has run out: 1 take keys again, 2 go into stage tileIndex. */
   byte nextState;
   byte delay;
   byte[][] grid;
   short[] mapInfo;
   int background;
   short[][] tileParts;
   GameImage[] tileImages;
   byte[][] npcInfo;
   short[][] npcPlaces;
   short[][] stageRows;
   short[][] stageBonuses;
   short[][] stageProps;
   short[][][] stageSpawns;
   int[][] colors;
   private PathFinder pathFinder = new PathFinder();

   public MapScene(GameScreen game) {
      this.game = game;
      // Row s: width, bounds (x, z, w, d), areas (x, z, w, d), scripted, and the hero's start x, z.
      GameData.loadTextAndShortTables("/data/stage.data");
      this.stageRows = GameData.shortRowsA;
      this.stageBonuses = GameData.shortRowsB;
      this.stageProps = GameData.shortRowsC;
      this.stageSpawns = GameData.shortGridNested;
      GameData.releaseTextData();
      this.chestsOpened = new byte[this.stageRows.length];
      // Row 0 holds the HP bar colours, row 1 + s the sky, ground and marks of stage s.
      GameData.loadIntGrid("/data/color.data");
      this.colors = GameData.intGrid;
      GameData.releaseIntGrid();
      // Header: columns, rows, cell size, the hero's start column and row.
      GameData.loadZoneData("/data/map.data");
      this.mapInfo = GameData.dataShorts;
      this.background = GameData.headerInt;
      this.tileParts = GameData.menuFrames;
      this.npcInfo = GameData.blockTypes[0];
      this.npcPlaces = new short[this.npcInfo.length][];
      for (int i = 0; i < this.npcPlaces.length; i++) {
         this.npcPlaces[i] = GameData.spriteFrames[0][i][0];
      }
      this.grid = GameData.collisionGrid;
      GameData.releaseBlockData();
      this.tileSize = (byte) this.mapInfo[2];
      this.halfTile = (byte) (this.tileSize / 2);
      this.tileImages = new GameImage[]{GameData.loadImage("/img/tiles.png")};
   }

   final void loadStage(int stage) {
      short[] row = this.stageRows[stage];
      this.tileIndex = (byte) stage;
      this.mapWidth = row[0];
      this.bounds[0] = new short[]{row[1], row[2], row[3], row[4]};
      this.areas[0] = new short[]{row[5], row[6], row[7], row[8]};
      this.scripted = row[9] != 0;
      this.followEnabled = true;
   }

   /** The code of a cell; outside the map counts as wall. */
   final int cell(int col, int row) {
      return col < 0 || row < 0 || col >= this.mapInfo[0] || row >= this.mapInfo[1] ? WALL : this.grid[row][col];
   }

   /** Whether any cell under the box x, z, w, h holds code. */
   final boolean touches(int x, int z, int w, int h, int code) {
      for (int row = z / this.tileSize; row <= (z + h - 1) / this.tileSize; row++) {
         for (int col = x / this.tileSize; col <= (x + w - 1) / this.tileSize; col++) {
            if (cell(col, row) == code) {
               return true;
            }
         }
      }
      return false;
   }

   /** {column, row} of the way into stage. */
   final int[] entranceOf(int stage) {
      for (int row = 0; row < this.mapInfo[1]; row++) {
         for (int col = 0; col < this.mapInfo[0]; col++) {
            if (this.grid[row][col] == ENTRANCE + stage) {
               return new int[]{col, row};
            }
         }
      }
      return null;
   }

   /**
    * A way of {row, column} steps over floor and ways in, through the gate only when it is open;
    * null where there is none.
    */
   final int[][] findWay(int fromCol, int fromRow, int toCol, int toRow, boolean gateOpen) {
      byte[][] walk = new byte[this.mapInfo[0]][this.mapInfo[1]];
      for (int col = 0; col < walk.length; col++) {
         for (int row = 0; row < walk[col].length; row++) {
            int code = this.grid[row][col];
            walk[col][row] = (byte) (code == WALL || code == GATE && !gateOpen ? 1 : 0);
         }
      }
      this.pathFinder.setMap(walk, this.mapInfo[1], this.mapInfo[0]);
      return this.pathFinder.findPath(fromRow, fromCol, toRow, toCol);
   }

   /** The cells in view, in map coordinates. */
   final void drawMap() {
      this.game.fillRect(this.background, this.game.camera.screenX, this.game.camera.screenY, 640, 360);
      int firstCol = this.game.camera.screenX / this.tileSize;
      int firstRow = this.game.camera.screenY / this.tileSize;
      for (int row = firstRow; row <= firstRow + 360 / this.tileSize && row < this.mapInfo[1]; row++) {
         for (int col = firstCol; col <= firstCol + 640 / this.tileSize && col < this.mapInfo[0]; col++) {
            short[] part = this.tileParts[this.grid[row][col]];
            this.game.drawPictureCell(this.tileImages[part[0]], col * this.tileSize, row * this.tileSize, 20, 0, part[1], part[2], part[3], part[4]);
         }
      }
   }

   /** Sky, ground and a mark every 160 pixels, in stage coordinates. */
   final void drawStage() {
      int[] color = this.colors[1 + this.tileIndex];
      int left = this.game.camera.screenX;
      this.game.fillRect(color[0], left, 0, 640, this.bounds[0][1] - 20);
      this.game.fillRect(color[1], left, this.bounds[0][1] - 20, 640, 380 - this.bounds[0][1]);
      for (int x = left - left % 160; x < left + 640; x += 160) {
         this.game.fillRect(color[2], x, this.bounds[0][1] - 60, 12, 40);
      }
   }
}
