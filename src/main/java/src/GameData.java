/*
 * Loads the game's binary resource files into static tables and frees them again. Each load method
 * reads one big-endian stream field by field, where array sizes come either from a signed short
 * read just before the array or from a fixed width, and stores the arrays in static fields that
 * callers read or copy out; the matching release method nulls them. Several loaders share fields:
 * loadBlockData and loadZoneData both rewrite dataShorts, headerInt, menuFrames, blockTypes and
 * spriteFrames, and loadTextAndShortTables and loadByteTables both rewrite stringTable, so a later
 * load replaces an earlier one. Image helpers build GameImage objects from length-prefixed bytes,
 * optionally patched with colour bytes, and one shared Random backs three integer helpers.
 */
package src;

import com.game.engine.graphics.GameImage;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.enhance.MIDPHelper;

public final class GameData {
   private static Random random = new Random();
   static short[] dataShorts;
   static short[] attackBoxes;
   static short[] bodyBoxes;
   static byte[][] byteTableA;
   static byte[][] byteTableB;
   static byte[][] byteTableC;
   /**
    * The brackets after the name make this a byte[][][]: group, then entry, then a type byte at
    * index 0 followed by zero to three parameter bytes.
    */
   static byte[][] blockTypes[];
   static byte[][] collisionGrid;
   static byte[][] actionTable;
   static byte[][] byteGrid;
   static short[][] shortRowsA;
   static short[][] shortRowsB;
   static short[][] shortRowsC;
   static short[][] frameParts;
   static short[][] shortGrid;
   static short[][] menuFrames;
   static short[][][] shortGridNested;
   static short[][] tileFrames;
   static short[][][][] spriteFrames;
   static byte[][][][] animFramesA;
   static byte[][][][] animFramesB;
   static short[] partCells;
   /**
    * Read right after dataShorts by both the block and the zone loader; no release method clears
    * it.
    */
   static int headerInt;
   /**
    * Written by both loadTextAndShortTables and loadByteTables and nulled by both releaseTextData
    * and releaseByteData, so releasing one set also drops the strings loaded with the other.
    */
   static String[] stringTable;
   static String[][] stringGrid;
   static int[][] intGrid;
   static byte[][][] byteGridNested;

   /**
    * The remainder keeps the sign of nextInt, so the result lies in -(bound-1)..bound-1; with
    * bound 5 a draw of -12 gives -2. A bound of 0 throws ArithmeticException.
    */
   public static int randomInt(int bound) {
      return random.nextInt() % bound;
   }

   /**
    * Masking the sign bit first makes the value non-negative, so the result lies in 0..bound-1; a
    * draw of -12 masks to 2147483636, which gives 1 for bound 5.
    */
   public static int randomIndex(int bound) {
      return (random.nextInt() & Integer.MAX_VALUE) % bound;
   }

   /**
    * The divisor is start - end, and a Java remainder takes the dividend's sign, so the masked
    * draw yields 0..|start-end|-1 whatever the order and the result lies in
    * start..start+|start-end|-1. With start 3 and end 10 the divisor is -7 and results run 3..9;
    * with start 10 and end 3 they run 10..16. Equal arguments throw ArithmeticException.
    */
   public static int randomRange(int start, int end) {
      return (random.nextInt() & Integer.MAX_VALUE) % (start - end) + start;
   }

   /**
    * Clears the arrays filled by loadBlockData and loadZoneData; headerInt keeps its value.
    */
   public static void releaseBlockData() {
      dataShorts = null;
      menuFrames = null;
      blockTypes = null;
      spriteFrames = null;
      tileFrames = null;
      collisionGrid = null;
   }

   public static void releaseTextData() {
      stringTable = null;
      shortRowsA = null;
      shortRowsB = null;
      shortRowsC = null;
      shortGridNested = null;
   }

   public static void releaseByteData() {
      stringTable = null;
      byteTableA = null;
      byteTableB = null;
      byteTableC = null;
      byteGridNested = null;
   }

   /**
    * Nulls only these static references; arrays a caller has already copied out stay reachable
    * through that caller.
    */
   public static void releaseSpriteSheet() {
      partCells = null;
      attackBoxes = null;
      bodyBoxes = null;
      frameParts = null;
      actionTable = null;
   }

   public static void releaseAnimData() {
      animFramesA = null;
      animFramesB = null;
   }

   public static void releaseStrings() {
      stringGrid = null;
   }

   public static void releaseByteGrid() {
      byteGrid = null;
   }

   public static void releaseShortGrid() {
      shortGrid = null;
   }

   public static void releaseIntGrid() {
      intGrid = null;
   }

   /**
    * Loads a length-prefixed image and a colour block, patches the image with the colour bytes,
    * then decodes the result. A colour block longer than imageBytes.length - 41 throws
    * ArrayIndexOutOfBoundsException from the copy loop.
    */
   public static GameImage createImageWithColor(String imagePath, String colorPath) throws IOException {
      byte[] imageBytes = readImageBytes(imagePath);
      byte[] colorBytes = readColorBytes(colorPath);
      // Both helpers return null when reading fails before their array is allocated, and this
      // turns that case into an IOException naming both paths.
      if (imageBytes == null || colorBytes == null) {
         throw new IOException(imagePath + " " + colorPath);
      }

      // the colour data replaces the image bytes starting at offset 41
      for(int i = 0; i < colorBytes.length; ++i) {
         imageBytes[i + 41] = colorBytes[i];
      }

      return GameImage.createImage(imageBytes, 0, imageBytes.length);
   }

   /**
    * Reads, in order: a short count and that many shorts into dataShorts, an int into headerInt, a
    * short count of five-short rows into menuFrames, the blockTypes groups, one frame list per
    * block entry, then a short count of four-short rows into tileFrames. An IOException is printed
    * and stops reading, leaving earlier fields replaced and later ones as they were; runtime
    * exceptions, such as NegativeArraySizeException from a count above 32767 that readShort
    * returns as negative, are not caught.
    */
   public static void loadBlockData(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         dataShorts = new short[stream.readShort()];
         int i = 0;

         int count;
         for(count = dataShorts.length; i < count; ++i) {
            dataShorts[i] = stream.readShort();
         }

         headerInt = stream.readInt();
         menuFrames = new short[stream.readShort()][];
         i = 0;

         for(count = menuFrames.length; i < count; ++i) {
            menuFrames[i] = new short[5];
            int j = 0;

            for(int jEnd = menuFrames[i].length; j < jEnd; ++j) {
               menuFrames[i][j] = stream.readShort();
            }
         }

         blockTypes = new byte[stream.readShort()][][];
         i = 0;

         for(count = blockTypes.length; i < count; ++i) {
            blockTypes[i] = new byte[stream.readShort()][];
            int j = 0;

            for(int jEnd = blockTypes[i].length; j < jEnd; ++j) {
               // Type 0 stores just the type, type 1 pads with two zeros without reading more,
               // type 2 reads two bytes and type 3 reads three. Any other type reads nothing and
               // leaves the entry null.
               int type = stream.readByte();
               switch (type) {
                  case 0:
                     blockTypes[i][j] = new byte[1];
                     blockTypes[i][j][0] = (byte) type;
                     break;
                  case 1:
                     blockTypes[i][j] = new byte[3];
                     blockTypes[i][j][0] = (byte) type;
                     blockTypes[i][j][1] = 0;
                     blockTypes[i][j][2] = 0;
                     break;
                  case 2:
                     blockTypes[i][j] = new byte[3];
                     blockTypes[i][j][0] = (byte) type;
                     int k = 1;

                     for(int kEnd = blockTypes[i][j].length; k < kEnd; ++k) {
                        blockTypes[i][j][k] = stream.readByte();
                     }
                     break;
                  case 3:
                     blockTypes[i][j] = new byte[4];
                     blockTypes[i][j][0] = (byte) type;
                     int m = 1;

                     for(int mEnd = blockTypes[i][j].length; m < mEnd; ++m) {
                        blockTypes[i][j][m] = stream.readByte();
                     }
                     break;
                  default:
                     break;
               }
            }
         }

         // spriteFrames takes its group and entry counts from blockTypes, so only the frame count
         // of each entry is read here. The entry's type byte picks the frame width, so every entry
         // must be non-null at this point or the type lookup throws NullPointerException.
         spriteFrames = new short[blockTypes.length][][][];
         i = 0;

         for(count = spriteFrames.length; i < count; ++i) {
            spriteFrames[i] = new short[blockTypes[i].length][][];
            int j = 0;

            for(int jEnd = spriteFrames[i].length; j < jEnd; ++j) {
               spriteFrames[i][j] = new short[stream.readShort()][];
               int k = 0;

               for(int kEnd = spriteFrames[i][j].length; k < kEnd; ++k) {
                  switch (blockTypes[i][j][0]) {
                     case 0:
                        spriteFrames[i][j][k] = new short[4];
                        int m0 = 0;

                        for(int m0End = spriteFrames[i][j][k].length; m0 < m0End; ++m0) {
                           spriteFrames[i][j][k][m0] = stream.readShort();
                        }
                        break;
                     case 1:
                        spriteFrames[i][j][k] = new short[5];
                        int m1 = 0;

                        for(int m1End = spriteFrames[i][j][k].length; m1 < m1End; ++m1) {
                           spriteFrames[i][j][k][m1] = stream.readShort();
                        }
                        break;
                     case 2:
                        spriteFrames[i][j][k] = new short[4];
                        int m2 = 0;

                        for(int m2End = spriteFrames[i][j][k].length; m2 < m2End; ++m2) {
                           spriteFrames[i][j][k][m2] = stream.readShort();
                        }
                        break;
                     // Type 3 reads four shorts but stores five, giving its rows the same width as
                     // type 1 rows; read values 8, 16, 24, 32 become the row 8, 16, 24, 32, 24.
                     case 3:
                        spriteFrames[i][j][k] = new short[5];

                        for(int m3 = 0; m3 < 4; ++m3) {
                           spriteFrames[i][j][k][m3] = stream.readShort();
                        }

                        // the fifth value repeats the third
                        spriteFrames[i][j][k][4] = spriteFrames[i][j][k][2];
                        break;
                     default:
                        break;
                  }
               }
            }
         }

         // Array.newInstance with two lengths builds a rectangular short[count][4], so the four
         // values of each row follow directly with no per-row count.
         tileFrames = (short[][]) Array.newInstance(Short.TYPE, stream.readShort(), 4);
         i = 0;

         for(count = tileFrames.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = tileFrames[i].length; j < jEnd; ++j) {
               tileFrames[i][j] = stream.readShort();
            }
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Shares the start of loadBlockData's format with three differences: block entries accept only
    * types 0 to 2, every frame reads exactly as many shorts as its width, and the file ends with a
    * byte grid instead of tileFrames, which is left as it was.
    */
   public static void loadZoneData(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         dataShorts = new short[stream.readShort()];
         int i = 0;

         int count;
         for(count = dataShorts.length; i < count; ++i) {
            dataShorts[i] = stream.readShort();
         }

         headerInt = stream.readInt();
         menuFrames = new short[stream.readShort()][];
         i = 0;

         for(count = menuFrames.length; i < count; ++i) {
            menuFrames[i] = new short[5];
            int j = 0;

            for(int jEnd = menuFrames[i].length; j < jEnd; ++j) {
               menuFrames[i][j] = stream.readShort();
            }
         }

         blockTypes = new byte[stream.readShort()][][];
         i = 0;

         for(count = blockTypes.length; i < count; ++i) {
            blockTypes[i] = new byte[stream.readShort()][];
            int j = 0;

            for(int jEnd = blockTypes[i].length; j < jEnd; ++j) {
               int type = stream.readByte();
               // There is no case 3 here, so a type-3 entry stays null and the frame pass below
               // throws NullPointerException when it reads that entry's type.
               switch (type) {
                  case 0:
                     blockTypes[i][j] = new byte[1];
                     blockTypes[i][j][0] = (byte) type;
                     break;
                  case 1:
                     blockTypes[i][j] = new byte[3];
                     blockTypes[i][j][0] = (byte) type;
                     blockTypes[i][j][1] = 0;
                     blockTypes[i][j][2] = 0;
                     break;
                  case 2:
                     blockTypes[i][j] = new byte[3];
                     blockTypes[i][j][0] = (byte) type;
                     int k = 1;

                     for(int kEnd = blockTypes[i][j].length; k < kEnd; ++k) {
                        blockTypes[i][j][k] = stream.readByte();
                     }
                     break;
                  default:
                     break;
               }
            }
         }

         spriteFrames = new short[blockTypes.length][][][];
         i = 0;

         for(count = spriteFrames.length; i < count; ++i) {
            spriteFrames[i] = new short[blockTypes[i].length][][];
            int j = 0;

            for(int jEnd = spriteFrames[i].length; j < jEnd; ++j) {
               spriteFrames[i][j] = new short[stream.readShort()][];
               int k = 0;

               for(int kEnd = spriteFrames[i][j].length; k < kEnd; ++k) {
                  // Only the width is chosen per type here; the loop that follows fills every
                  // frame the same way.
                  switch (blockTypes[i][j][0]) {
                     case 0:
                        spriteFrames[i][j][k] = new short[4];
                        break;
                     case 1:
                        spriteFrames[i][j][k] = new short[5];
                        break;
                     case 2:
                        spriteFrames[i][j][k] = new short[4];
                        break;
                     default:
                        break;
                  }

                  int m = 0;

                  for(int mEnd = spriteFrames[i][j][k].length; m < mEnd; ++m) {
                     spriteFrames[i][j][k][m] = stream.readShort();
                  }
               }
            }
         }

         // The grid is dataShorts[1] rows by dataShorts[0] columns, so dataShorts must hold at
         // least two values; with dataShorts starting 20, 15 this reads 15 rows of 20 bytes, row
         // by row.
         collisionGrid = (byte[][]) Array.newInstance(Byte.TYPE, dataShorts[1], dataShorts[0]);
         i = 0;

         for(count = collisionGrid.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = collisionGrid[i].length; j < jEnd; ++j) {
               collisionGrid[i][j] = stream.readByte();
            }
         }
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads a short count of UTF strings, then three jagged short tables whose rows each carry
    * their own short length, then a three-level table in which every level carries its own short
    * count. A failed read is printed and leaves the tables after it as they were.
    */
   public static void loadTextAndShortTables(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         stringTable = new String[stream.readShort()];
         int i = 0;

         int count;
         for(count = stringTable.length; i < count; ++i) {
            stringTable[i] = stream.readUTF();
         }

         shortRowsA = new short[stream.readShort()][];
         i = 0;

         for(count = shortRowsA.length; i < count; ++i) {
            shortRowsA[i] = new short[stream.readShort()];
            int j = 0;

            for(int jEnd = shortRowsA[i].length; j < jEnd; ++j) {
               shortRowsA[i][j] = stream.readShort();
            }
         }

         shortRowsB = new short[stream.readShort()][];
         i = 0;

         for(count = shortRowsB.length; i < count; ++i) {
            shortRowsB[i] = new short[stream.readShort()];
            int j = 0;

            for(int jEnd = shortRowsB[i].length; j < jEnd; ++j) {
               shortRowsB[i][j] = stream.readShort();
            }
         }

         shortRowsC = new short[stream.readShort()][];
         i = 0;

         for(count = shortRowsC.length; i < count; ++i) {
            shortRowsC[i] = new short[stream.readShort()];
            int j = 0;

            for(int jEnd = shortRowsC[i].length; j < jEnd; ++j) {
               shortRowsC[i][j] = stream.readShort();
            }
         }

         shortGridNested = new short[stream.readShort()][][];
         i = 0;

         for(count = shortGridNested.length; i < count; ++i) {
            shortGridNested[i] = new short[stream.readShort()][];
            int j = 0;

            for(int jEnd = shortGridNested[i].length; j < jEnd; ++j) {
               shortGridNested[i][j] = new short[stream.readShort()];
               int k = 0;

               for(int kEnd = shortGridNested[i][j].length; k < kEnd; ++k) {
                  shortGridNested[i][j][k] = stream.readShort();
               }
            }
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Same layout as loadTextAndShortTables with byte cells in place of short cells; counts and row
    * lengths are still shorts. It also replaces stringTable, so whichever of the two loaders ran
    * last owns it.
    */
   public static void loadByteTables(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         stringTable = new String[stream.readShort()];
         int i = 0;

         int count;
         for(count = stringTable.length; i < count; ++i) {
            stringTable[i] = stream.readUTF();
         }

         byteTableA = new byte[stream.readShort()][];
         i = 0;

         for(count = byteTableA.length; i < count; ++i) {
            byteTableA[i] = new byte[stream.readShort()];
            int j = 0;

            for(int jEnd = byteTableA[i].length; j < jEnd; ++j) {
               byteTableA[i][j] = stream.readByte();
            }
         }

         byteTableB = new byte[stream.readShort()][];
         i = 0;

         for(count = byteTableB.length; i < count; ++i) {
            byteTableB[i] = new byte[stream.readShort()];
            int j = 0;

            for(int jEnd = byteTableB[i].length; j < jEnd; ++j) {
               byteTableB[i][j] = stream.readByte();
            }
         }

         byteTableC = new byte[stream.readShort()][];
         i = 0;

         for(count = byteTableC.length; i < count; ++i) {
            byteTableC[i] = new byte[stream.readShort()];
            int j = 0;

            for(int jEnd = byteTableC[i].length; j < jEnd; ++j) {
               byteTableC[i][j] = stream.readByte();
            }
         }

         byteGridNested = new byte[stream.readShort()][][];
         i = 0;

         for(count = byteGridNested.length; i < count; ++i) {
            byteGridNested[i] = new byte[stream.readShort()][];
            int j = 0;

            for(int jEnd = byteGridNested[i].length; j < jEnd; ++j) {
               byteGridNested[i][j] = new byte[stream.readShort()];
               int k = 0;

               for(int kEnd = byteGridNested[i][j].length; k < kEnd; ++k) {
                  byteGridNested[i][j][k] = stream.readByte();
               }
            }
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads three flat short arrays, each after its own short count, then frameParts as short rows
    * and actionTable as byte rows, each row after its own short length. The fields stay set until
    * releaseSpriteSheet, and the next call replaces them.
    */
   public static void loadSpriteSheet(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         partCells = new short[stream.readShort()];
         int i = 0;

         int count;
         for(count = partCells.length; i < count; ++i) {
            partCells[i] = stream.readShort();
         }

         attackBoxes = new short[stream.readShort()];
         i = 0;

         for(count = attackBoxes.length; i < count; ++i) {
            attackBoxes[i] = stream.readShort();
         }

         bodyBoxes = new short[stream.readShort()];
         i = 0;

         for(count = bodyBoxes.length; i < count; ++i) {
            bodyBoxes[i] = stream.readShort();
         }

         frameParts = new short[stream.readShort()][];
         i = 0;

         for(count = frameParts.length; i < count; ++i) {
            frameParts[i] = new short[stream.readShort()];
            int j = 0;

            for(int jEnd = frameParts[i].length; j < jEnd; ++j) {
               frameParts[i][j] = stream.readShort();
            }
         }

         actionTable = new byte[stream.readShort()][];
         i = 0;

         for(count = actionTable.length; i < count; ++i) {
            actionTable[i] = new byte[stream.readShort()];
            int j = 0;

            for(int jEnd = actionTable[i].length; j < jEnd; ++j) {
               actionTable[i][j] = stream.readByte();
            }
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Prints the trace and the path and returns null when GameImage.createFromPath throws, so
    * callers must handle a null image.
    */
   public static GameImage loadImage(String path) {
      GameImage image = null;

      try {
         image = GameImage.createFromPath(path);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(path);
      }

      return image;
   }

   /**
    * When readImageBytes returns null, data.length throws NullPointerException, which the catch
    * turns into a printed trace and a null result.
    */
   public static GameImage loadImageFromPath(String path) {
      GameImage image = null;

      try {
         byte[] data = readImageBytes(path);
         image = GameImage.createImage(data, 0, data.length);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(path);
      }

      return image;
   }

   /**
    * Expects a big-endian int length followed by that many bytes. Because data is assigned before
    * readFully, a stream shorter than the length returns the allocated array with its unread tail
    * left zero; only failures before allocation return null.
    */
   private static byte[] readImageBytes(String path) {
      byte[] data = null;

      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         data = new byte[stream.readInt()];
         stream.readFully(data);
         stream.close();
      } catch (Exception e) {
         System.out.println("loadImagedata err!");
      }

      return data;
   }

   /**
    * A header of 00 00 01 04 gives 260 - 4 = 256 data bytes. A size below 4 makes a negative
    * length, and the NegativeArraySizeException is caught and yields null.
    */
   private static byte[] readColorBytes(String path) {
      byte[] data = null;

      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         byte[] header = new byte[4];

         for(int i = 0; i < 4; ++i) {
            header[i] = stream.readByte();
         }

         // big-endian size that includes the 4-byte header itself
         data = new byte[((header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | header[3] & 255) - 4];
         stream.readFully(data);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("loadColorData err!");
      }

      return data;
   }

   /**
    * Reads animFramesA as three nested short counts over fixed 12-byte frames, then animFramesB
    * the same way over fixed 16-byte frames. An IOException is printed and ends the read.
    */
   public static void loadAnimData(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         animFramesA = new byte[stream.readShort()][][][];
         int i = 0;

         int count;
         for(count = animFramesA.length; i < count; ++i) {
            animFramesA[i] = new byte[stream.readShort()][][];
            int j = 0;

            for(int jEnd = animFramesA[i].length; j < jEnd; ++j) {
               animFramesA[i][j] = new byte[stream.readShort()][];
               int k = 0;

               for(int kEnd = animFramesA[i][j].length; k < kEnd; ++k) {
                  animFramesA[i][j][k] = new byte[12];
                  int m = 0;

                  for(int mEnd = animFramesA[i][j][k].length; m < mEnd; ++m) {
                     animFramesA[i][j][k][m] = stream.readByte();
                  }
               }
            }
         }

         // animFramesB takes its outer length from animFramesA, so the file holds no top-level
         // count for it; its inner counts are read afresh and may differ from animFramesA's.
         animFramesB = new byte[animFramesA.length][][][];
         i = 0;

         for(count = animFramesB.length; i < count; ++i) {
            animFramesB[i] = new byte[stream.readShort()][][];
            int j = 0;

            for(int jEnd = animFramesB[i].length; j < jEnd; ++j) {
               animFramesB[i][j] = new byte[stream.readShort()][];
               int k = 0;

               for(int kEnd = animFramesB[i][j].length; k < kEnd; ++k) {
                  animFramesB[i][j][k] = new byte[16];
                  int m = 0;

                  for(int mEnd = animFramesB[i][j][k].length; m < mEnd; ++m) {
                     animFramesB[i][j][k][m] = stream.readByte();
                  }
               }
            }
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Java evaluates the two readShort arguments left to right, so the first short is the row count
    * and the second the column count; 3 then 4 gives 3 rows of 4 UTF strings read row by row. This
    * and the grid loaders below catch every Exception, so a negative size or a short stream ends
    * in a printed trace, in the latter case with unread cells left null.
    */
   public static void loadStringTable(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         stringGrid = (String[][]) Array.newInstance(String.class, stream.readShort(), stream.readShort());
         int i = 0;

         for(int count = stringGrid.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = stringGrid[i].length; j < jEnd; ++j) {
               stringGrid[i][j] = stream.readUTF();
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same row-then-column header as loadStringTable, with one byte per cell and unread cells left
    * zero.
    */
   public static void loadByteGrid(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         byteGrid = (byte[][]) Array.newInstance(Byte.TYPE, stream.readShort(), stream.readShort());
         int i = 0;

         for(int count = byteGrid.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = byteGrid[i].length; j < jEnd; ++j) {
               byteGrid[i][j] = stream.readByte();
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same row-then-column header, with one big-endian short per cell.
    */
   public static void loadShortGrid(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         shortGrid = (short[][]) Array.newInstance(Short.TYPE, stream.readShort(), stream.readShort());
         int i = 0;

         for(int count = shortGrid.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = shortGrid[i].length; j < jEnd; ++j) {
               shortGrid[i][j] = stream.readShort();
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Same row-then-column header, with a four-byte int per cell; the dimensions are still shorts.
    */
   public static void loadIntGrid(String path) {
      try {
         DataInputStream stream = new DataInputStream(MIDPHelper.d(new Object().getClass(), path));
         intGrid = (int[][]) Array.newInstance(Integer.TYPE, stream.readShort(), stream.readShort());
         int i = 0;

         for(int count = intGrid.length; i < count; ++i) {
            int j = 0;

            for(int jEnd = intGrid[i].length; j < jEnd; ++j) {
               intGrid[i][j] = stream.readInt();
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
