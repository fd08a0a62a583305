/*
 * Draws and animates a multi-part sprite from shared tables and computes its hit boxes.
 * actionSequence[actionIndex] picks a row of actionTable, which holds (frame id, duration) pairs
 * indexed by actionFrame. The frame id selects a part list in frameParts; each part points to a
 * cell in partCells and an image in spriteParts. update draws through the engine's shared draw
 * fields and camera test, then advanceFrame steps the frame, and computeFrame uses the same frame
 * id to place a box.
 */
package src;

import com.game.engine.graphics.GameImage;

public class Sprite {

	GameScreen engine;
	/**
	 * Scratch index into partCells, rewritten for each part.
	 */
	private int partOffset;
	boolean visible;
	/**
	 * Set by advanceFrame when the action wraps; nothing here clears it.
	 */
	boolean animationEnded;
	boolean critHit;
	byte spriteType;
	byte spriteName;
	byte spriteSlot;
	GameImage[] spriteParts;
	short offsetX;
	short offsetY;
	short offsetZ;
	byte frameSetID;
	short[] partCells;
	/**
	 * Four values per frame id, used by computeFrame as left, top, right and bottom.
	 */
	short[] attackBoxes;
	short[] bodyBoxes;
	short[][] frameParts;
	byte[][] actionTable;
	byte[][][] paletteA;
	byte[][][] paletteB;
	byte actionFrame;
	byte state;
	byte actionIndex;
	byte spriteId;
	byte[] actionSequence;
	byte stance;
	byte hitBuff;
	/**
	 * Ticks spent in the current frame; extraTicks lengthens that frame, and both reset when it
	 * advances.
	 */
	byte frameTicks;
	byte extraTicks;
	byte stanceA;
	byte hitEffect;
	Sprite child;
	Sprite parent;
	short boundX;
	short boundY;
	short boundWidth;
	short boundHeight;
	short boundDepth;
	short boundFlags;
	short powerPercent;
	byte hitLayer;
	byte hitLimit;
	byte hitTarget;
	byte pivotX;
	/**
	 * 1 mirrors drawing and boxes; any other value draws unmirrored.
	 */
	byte direction;
	short attackPower;
	byte depth;
	byte hitType;
	byte mirrorMode;
	byte lifeState;
	byte lastMirrorState;
	byte layerIndex;
	byte cachedLayer;

	public Sprite(GameScreen engine) {
		this.engine = engine;
	}

	public final void setStance(byte stanceA, byte stance) {
		this.stanceA = stanceA;
		this.stance = stance;
	}

	/**
	 * The narrowing casts wrap out-of-range values; for example, 40000 becomes -25536.
	 */
	public final void setOffsets(int offsetX, int offsetY, int offsetZ) {
		this.offsetX = (short) offsetX;
		this.offsetY = (short) offsetY;
		this.offsetZ = (short) offsetZ;
	}

	/**
	 * The arrays are kept as references, not copied; spriteSlot is narrowed to a byte.
	 */
	public final void setSpriteData(byte spriteType, byte spriteName, int spriteSlot, GameImage[] spriteParts, short[] partCells, short[] attackBoxes, short[] bodyBoxes,
			short[][] frameParts, byte[][] actionTable, byte[][][] paletteA, byte[][][] paletteB) {

		this.spriteType = spriteType;
		this.spriteName = spriteName;
		this.spriteSlot = (byte) spriteSlot;
		this.spriteParts = spriteParts;
		this.partCells = partCells;
		this.attackBoxes = attackBoxes;
		this.bodyBoxes = bodyBoxes;
		this.frameParts = frameParts;
		this.actionTable = actionTable;
		this.paletteA = paletteA;
		this.paletteB = paletteB;

	}

	private byte frameID;

	/**
	 * Only 0 and 1 change visible; any other value is stored but leaves visible as it was.
	 */
	public final void setLifeState(int lifeState) {
		this.lifeState = (byte) lifeState;
		switch (this.lifeState) {
			case 0:
				this.visible = false;
				break;
			case 1:
				this.visible = true;
				break;
			default:
				break;
		}
	}

	public final void setBounds(int boundX, int boundY, int boundWidth, int boundHeight, int boundDepth, int boundFlags) {
		this.boundX = (short) boundX;
		this.boundY = (short) boundY;
		this.boundWidth = (short) boundWidth;
		this.boundHeight = (short) boundHeight;
		this.boundDepth = (short) boundDepth;
		this.boundFlags = (short) boundFlags;
	}

	// a direction of 0 leaves the current one unchanged
	public final void setDirection(byte direction) {
		if (direction != 0) {
			this.direction = direction;
		}
	}

	/**
	 * Returns {x, y, width, height, z} for the current frame, from attackBoxes for index 0 or
	 * bodyBoxes for index 1. If any step throws, it prints the sprite state and returns null, and
	 * any other index ends this way.
	 */
	public final short[] computeFrame(byte frameIndex) {
		short[] result = null;
		try {
			short[] frameSetData;
			switch (frameIndex) {
				case 0:
					frameSetData = attackBoxes;
					break;
				case 1:
					frameSetData = bodyBoxes;
					break;
				default:
					frameSetData = null;
			}
			int offset = actionTable[actionSequence[actionIndex]][actionFrame * 2] * 4;

			short u = frameSetData[offset + 0];
			short v = frameSetData[offset + 1];
			short w = frameSetData[offset + 2];
			short h = frameSetData[offset + 3];
			byte dir = direction;
			short x = offsetX;
			short y = offsetY;
			short z = offsetZ;
			final short frameParams[] = {u,v,w,h,z};
			// The stored right and bottom edges become width and height. Example: box {10, 20, 30,
			// 50} with offsetX 100, offsetY 5, offsetZ 40 and direction 0 gives {110, 55, 20, 30,
			// 40}; with direction 1, x is -10 - 20 + 100 = 70.
			frameParams[2] -= frameParams[0];
			frameParams[3] -= frameParams[1];
			// direction 1 mirrors the frame horizontally
			if (dir == 1) {
				frameParams[0] = (short) (-frameParams[0] - frameParams[2]);

			}
			frameParams[0] += x;
			frameParams[1] += z - y;
			result = frameParams;
		} catch (Exception e) {
			System.out.println("spritetype = " + spriteType);
			System.out.println("spritename = " + spriteName);
			System.out.println("actionIndex = " + actionIndex);
			System.out.println("actionsequnce.length = " + actionSequence.length);
			System.out.println("actionsequnce[actionIndex] = " + actionSequence[actionIndex]);
			System.out.println("actionstate = " + state);
			System.out.println("actionFrameindex = " + actionFrame);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drawing always happens, but while engine.state is 7 the sprite stays on its frame.
	 */
	public final void update() {
		renderFrame();
		if (engine.state != 7){
			advanceFrame();
		}

	}

	public final void renderFrame() {
		// Nothing is drawn unless visible is true.
		if (visible) {
			frameID = actionTable[actionSequence[actionIndex]][actionFrame * 2];

			// each frame part holds four values: part index, transform, x offset, y offset
			for (int i = 0; i < frameParts[frameID].length; i += 4) {
				// partCells holds five shorts per part: picture index, u, v, w, h.
				partOffset = frameParts[frameID][i] * 5;
				GameImage image = spriteParts[partCells[partOffset]];

				short offX = frameParts[frameID][(i + 2)];
				short offY = frameParts[frameID][i + 3];
				short transform = frameParts[frameID][(i + 1)];

				short _x = offsetX;
				int _y = offsetZ - offsetY;
				short u = partCells[partOffset + 1];
				short v = partCells[partOffset + 2];
				short w = partCells[partOffset + 3];
				short h = partCells[partOffset + 4];
				// In direction 1 the transform is remapped through engine.mirrorTransform, the x
				// offset is subtracted instead of added, and the drawn width is subtracted too.
				if (direction == 1) {
					transform = engine.mirrorTransform[transform];
					engine.drawWidth = GameScreen.drawnWidth(transform, w, h);
					engine.drawHeight = GameScreen.drawnHeight(transform, w, h);
					// Example: offsetX 100, part offset 10, width 30 draws at 110 to 140
					// unmirrored and 60 to 90 mirrored, the reflection around offsetX.
					engine.drawX = _x - offX - engine.drawWidth;
					engine.drawY = _y + offY;

					// The engine's drawX, drawY, drawWidth and drawHeight are shared scratch that
					// each part overwrites; parts missing the camera are skipped.
					if (engine.camera.overlaps(engine.drawX,engine.drawY,engine.drawWidth,engine.drawHeight)){	//视锥裁剪
						engine.drawPictureCell(image, engine.drawX, engine.drawY, 20, transform, u, v, w, h);
					}

				} else {
					engine.drawWidth = GameScreen.drawnWidth(transform, w, h);
					engine.drawHeight = GameScreen.drawnHeight(transform, w, h);
					engine.drawX = offX + _x;
					engine.drawY = _y + offY;

					if (engine.camera.overlaps(engine.drawX, engine.drawY,  engine.drawWidth,  engine.drawHeight)) { //视锥裁剪
						engine.drawPictureCell(image, engine.drawX, engine.drawY, 20,transform, u, v, w, h);
					}
				}
			}
		}

	}

	/**
	 * Example: row {3, 2, 5, 4} shows frame 3 for two calls and frame 5 for four; then actionFrame
	 * becomes 2, and since 2 * 2 equals the row length 4, it wraps to 0 and sets animationEnded.
	 */
	public final void advanceFrame() {
		if (++frameTicks == actionTable[actionSequence[actionIndex]][(actionFrame * 2) + 1] + extraTicks) {
			frameTicks = 0;
			extraTicks = 0;
			actionFrame++;
			if (actionFrame * 2 == actionTable[actionSequence[actionIndex]].length) {
				actionFrame = 0;
				animationEnded = true;
			}
		}
	}

}
