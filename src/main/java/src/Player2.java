/*
 * Drives a spawned attack or effect sprite owned by a Fighter. A row of paletteA, picked by mode
 * and layer, sets its action, bounds, motion signs, end behaviour and hit data, and update2 then
 * moves, chains or retires it each tick. setControlFlags should run before clampPosition, because
 * the placement modes it stores decide whether each spawn axis is taken relative to the child, to
 * the player, as a random point or as given. registerHit and rollAttack supply per-target hit
 * counting and damage from the row loaded last.
 */
package src;

public final class Player2 extends Sprite {
    boolean showLabel;
    int frameCount;
    private short extraFlag;
    private byte dirX;
    private byte dirY;
    /**
     * Lifetime countdown used by spriteType 7 in state 0; blinking starts once it falls below 30.
     */
    short timer;
    /**
     * Ticks left before update2 retires the sprite; zero means no timed end.
     */
    byte delay;
    /**
     * Shown by drawLabel as level / 10 + 1.
     */
    byte level;
    /**
     * Set only for spriteId 16, from the player's offsetZ and offsetX when the row loads.
     */
    short width;
    short originX;
    private short extentX;
    private short extentY;
    private short hitX;
    /**
     * Exit bits: bit 1 retires the sprite when it moves off screen horizontally, bit 2 when it
     * leaves area 0's depth range.
     */
    private byte ctrlX;
    /**
     * ctrlY, ctrlZ and ctrlW pick how clampPosition places x, y and z.
     */
    private byte ctrlY;
    private byte ctrlZ;
    private byte ctrlW;
    private short hitY;
    private short hitZ;
    // Entries are {spriteType, spriteName, hit count} of the sprites already hit
    private ObjectList hitList = new ObjectList();

    public Player2(GameScreen screen) {
        super(screen);
    }

    /**
     * Reads row paletteA[mode][layer] and enters state 5. Columns 2 and 6 each give a magnitude
     * and a sign, and the sign becomes the stance on that axis; the x sign is also mirrored by
     * direction. Column 12 is stored times 10 as a percent, so 12 gives 120. Clearing hitList here
     * means hit counts restart with every row.
     */
    private void loadAnimation(int mode, int layer) {
        lastMirrorState = 12;
        state = 5;
        mirrorMode = (byte)mode;
        cachedLayer = (byte)layer;
        actionIndex = paletteA[mirrorMode][cachedLayer][1];
        extentX = paletteA[mirrorMode][cachedLayer][2];
        extentY = paletteA[mirrorMode][cachedLayer][3];
        hitX = paletteA[mirrorMode][cachedLayer][4];
        hitY = paletteA[mirrorMode][cachedLayer][5];
        hitZ = paletteA[mirrorMode][cachedLayer][6];
        extraFlag = paletteA[mirrorMode][cachedLayer][7];
        if (extentX < 0) {
            dirX = -1;
            extentX = (short)(-extentX);
        } else if (extentX > 0) {
            dirX = 1;
        } else {
            dirX = 0;
        }

        dirX *= direction;
        if (hitZ < 0) {
            dirY = -1;
            hitZ = (short)(-hitZ);
        } else if (hitZ > 0) {
            dirY = 1;
        } else {
            dirY = 0;
        }

        setBounds(extentX, extentY, hitX, hitY, hitZ, extraFlag);
        setStance(dirX, dirY);
        layerIndex = paletteA[mirrorMode][cachedLayer][8];
        spriteId = paletteA[mirrorMode][cachedLayer][9];
        hitType = paletteA[mirrorMode][cachedLayer][10];
        hitEffect = paletteA[mirrorMode][cachedLayer][11];
        powerPercent = (short)(paletteA[mirrorMode][cachedLayer][12] * 10);
        hitLayer = paletteA[mirrorMode][cachedLayer][13];
        hitLimit = paletteA[mirrorMode][cachedLayer][15];
        hitTarget = -1;
        hitList.clear();
        // A row with spriteId 16 anchors to the player's current x and z and drops depth motion.
        switch(spriteId) {
            case 16:
                originX = engine.roleScene.player.offsetX;
                width = engine.roleScene.player.offsetZ;
                stance = 0;
        }

    }

    /**
     * Also used by update2 to chain rows, so frame counters restart from the first frame.
     */
    public final void startAnimation(int mode, int layer) {
        loadAnimation(mode, layer);
        actionFrame = 0;
        frameTicks = 0;
        animationEnded = false;
    }

    public final void update2() {
        // Predecrement: a delay of 3 retires the sprite on the third call, and a delay of 0 never
        // does.
        if (delay > 0 && --delay == 0) {
            setLifeState(0);
        } else {
            switch(state) {
                case 0:
                    switch(spriteType) {
                        case 5:
                            if (animationEnded) {
                                setLifeState(0);
                            }
                            break;
                        case 7:
                            // Vertical bounce with velocity boundWidth and acceleration
                            // boundHeight. The first time it drops below ground it is clamped to
                            // 0, boundX marks the landing, and boundDepth and boundFlags become
                            // the new velocity and acceleration, so later landings only clamp.
                            offsetY += boundWidth;
							boundWidth += boundHeight;
							if (offsetY < 0) {
								offsetY = 0;
								if (boundX == 0) {
									boundX = 1;
									boundWidth = boundDepth;
									boundHeight = boundFlags;
								}
							}

							--timer;
							// During the last 30 ticks visible toggles every tick; at zero the
							// sprite is retired.
							if (timer < 30) {
								if (timer % 2 == 1) {
									visible = false;
								} else {
									visible = true;
								}

								if (timer == 0) {
									setLifeState(0);
								}
							}
                    }
                    break;
                case 5:
                    // All end handling and motion below waits while extraTicks is nonzero.
                    if (extraTicks == 0) {
                        if (animationEnded) {
                            // spriteId picks what happens at the end of the row: -1 retires, 0
                            // loops through the mode's rows and wraps back to 0, 1 steps to the
                            // next row.
                            switch(spriteId) {
                                case -1:
                                    setLifeState(0);
                                    break;
                                case 0:
                                    if (cachedLayer < paletteA[mirrorMode].length - 1) {
                                        ++cachedLayer;
                                    } else {
                                        cachedLayer = 0;
                                    }

                                    startAnimation(mirrorMode, cachedLayer);
                                    break;
                                case 1:
                                    startAnimation(mirrorMode, cachedLayer + 1);
                            }
                        }

                        // Retires only when moving away: for example, stanceA 1 with offsetX more
                        // than 50 past the right camera edge.
                        if ((ctrlX & 1) != 0
                                && (stanceA > 0 && offsetX > engine.camera.screenX + engine.camera.viewWidth + 50
                                || stanceA < 0 && offsetX < engine.camera.screenX - 50)) {
                            setLifeState(0);
                        }

                        if ((ctrlX & 2) != 0
                                && (
                                stance > 0 && offsetZ > engine.mapScene.areas[0][1] + engine.mapScene.areas[0][3]
                                        || stance < 0 && offsetZ < engine.mapScene.areas[0][1]
                        )) {
                            setLifeState(0);
                        }

                        // boundX is the speed and boundY its change per tick. With 5 and -2 the
                        // sprite moves 5, 3, then 1, after which boundX is clamped from -1 to 0,
                        // so braking never reverses it.
                        if (stanceA != 0) {
                            offsetX += stanceA * boundX;
                            boundX += boundY;
                        }

                        if (stance != 0) {
                            offsetZ += stance * boundDepth;
                            boundDepth += boundFlags;
                        }

                        offsetY += boundWidth;
                        if (boundY < 0) {
                            boundX = boundX < 0 ? 0 : boundX;
                        }

                        boundWidth += boundHeight;
                        // Stops vertical motion only when below ground and still falling.
                        if (boundWidth < 0 && offsetY < 0) {
                            offsetY = 0;
                            boundWidth = 0;
                            boundHeight = 0;
                        }
                    }
            }

            // Cleared every tick, so an end seen in this tick is acted on once.
            animationEnded = false;
        }
    }

    /**
     * Stores the exit bits, the timed delay and one placement mode per axis for clampPosition.
     */
    public final void setControlFlags(byte exitFlags, byte delay, byte xMode, byte yMode, byte zMode) {
        ctrlX = exitFlags;
        this.delay = delay;
        ctrlY = xMode;
        ctrlZ = yMode;
        ctrlW = zMode;
    }

    public final void initialize(byte kind, byte variant, int slot, com.game.engine.graphics.GameImage[] images, short[] partCells, short[] attackBoxes, short[] bodyBoxes, short[][] frameParts, byte[][] actionTable, byte[][][] moves, byte[][][] events) {
        setSpriteData(kind, variant, slot, images, partCells, attackBoxes, bodyBoxes, frameParts, actionTable, moves, events);
        setLifeState(1);
        showLabel = false;
        extraTicks = 0;
    }

    /**
     * Each axis takes the lowest set bit of its mode: 1 adds the child's offset, 2 picks a random
     * value and ignores the offset, 4 adds the player's offset, and no bit uses the offset as is.
     * With ctrlY 4, offsets[0] 30 and direction -1, x becomes the player's offsetX minus 30.
     */
    public final void clampPosition(short[] offsets) {
        int x = direction * offsets[0];
        int y = offsets[1];
        int z = offsets[2];
        if ((ctrlY & 1) != 0) {
            x += child.offsetX;
        } else if ((ctrlY & 2) != 0) {
            x = GameData.randomRange(engine.camera.screenX, engine.camera.screenX + engine.camera.viewWidth);
        } else if ((ctrlY & 4) != 0) {
            x += engine.roleScene.player.offsetX;
        }

        if ((ctrlZ & 1) != 0) {
            y += child.offsetY;
        } else if ((ctrlZ & 2) != 0) {
            y = GameData.randomRange(50, engine.camera.viewHeight);
        } else if ((ctrlZ & 4) != 0) {
            y += engine.roleScene.player.offsetY;
        }

        if ((ctrlW & 1) != 0) {
            z += child.offsetZ;
        } else if ((ctrlW & 2) != 0) {
            z = GameData.randomRange(engine.mapScene.areas[0][1], engine.mapScene.areas[0][1] + engine.mapScene.areas[0][3]);
        } else if ((ctrlW & 4) != 0) {
            z += engine.roleScene.player.offsetZ;
        }

        setOffsets(x, y, z);
    }

    /**
     * One sprite, keyed by type and variant, may be hit up to hitLimit times per animation; the
     * first hit stores a count of 1.
     */
    public final boolean registerHit(Fighter target) {
        // Linear search by type and name. With hitLimit 2 a target registers at counts 1 and 2,
        // and the third call returns false. A target not yet listed is always added and accepted.
        boolean registered = false;
        byte[] key = new byte[]{target.spriteType, target.spriteName, 1};

        int index;
        for(index = 0; index < hitList.count; ++index) {
            byte[] entry = (byte[])hitList.get(index);
            if (key[0] == entry[0] && key[1] == entry[1]) {
                if (entry[2] < hitLimit) {
                    ++entry[2];
                    hitList.items[index] = entry;
                    return true;
                }

                return false;
            }
        }

        hitList.add(key);
        registered = true;
        return registered;
    }

    public final void drawLabel() {
        if (showLabel) {
            // Drawn 20 above the sprite's screen height offsetZ - offsetY; level 25 shows 3.
            engine.drawOutlinedText("" + (level / 10 + 1), offsetX, offsetZ - offsetY - 20, 33, 16732240, 16777215);
        }

    }

    /**
     * Mode 0 sets a bare action in state 0, and mode 5 loads row 0 of the given mode. Any other
     * value only resets the frame counters.
     */
    public final void setState(byte newState, int value) {
        switch(newState) {
            case 0:
                lastMirrorState = 13;
                state = 0;
                actionIndex = (byte)value;
                break;
            case 5:
                loadAnimation(value, 0);
                break;
        }

        actionFrame = 0;
        frameTicks = 0;
        animationEnded = false;
    }

    public final void drawShadow() {
        short[] frame = computeFrame((byte)1);
        // Full arc 8 high, centred on the ground line offsetZ, with horizontal values taken from
        // the frame computed for 1.
        engine.drawArc(4013373, frame[0], offsetZ - 4, frame[2], 8, 0, 360);
    }

    public final void rollAttack() {
        Fighter owner = (Fighter)parent;
        // Damage is the owner's summed attack scaled by powerPercent, plus randomInt(6). An attack
        // of 60 at 150 gives 90 before the bonus.
        attackPower = (short)(owner.curAtk[0] + owner.curAtk[1]);
        attackPower = (short)(attackPower * powerPercent / 100);
        attackPower += GameData.randomInt(6);
        // hitBuff is looked up from the row's hitLayer.
        hitBuff = engine.roleScene.stunFor(hitLayer);
        int roll = GameData.randomIndex(100);
        int baseCrit = owner.critRate[0];
        // critHit is set when the roll falls below the sum of both critRate entries.
        if (roll < baseCrit + owner.critRate[1]) {
            critHit = true;
        } else {
            critHit = false;
        }

    }
}
