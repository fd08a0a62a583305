/*
 * Runs one combat sprite, player or enemy, through a fight. It turns action rows from paletteA and
 * knockback rows from the battle into motion, reacts to incoming hits, and counts down buffs,
 * timers and cooldowns. changeState and setAction start a state or an action row. update2 advances
 * the current state each tick, updateAttack runs per-frame attack behaviour while attacking, and
 * takeHit applies a hit's reaction and damage. States used here are 0 at rest, 1 walking, 3
 * reacting to a hit, 4 leaving play, 5 attacking, and 6 and 7 moving at walk speed while
 * untouchable. Work that spans fighters goes through the Battle at engine.roleScene, and grabs and
 * throws link fighters through child and parent.
 */
package src;

import com.game.engine.graphics.GameImage;

public final class Fighter extends Sprite {
	/**
	 * A fixed pool of five popups shared by damage numbers and text. A slot counts as free once
	 * its life reaches 0.
	 */
	private Actor2[] popups = new Actor2[5];
	/**
	 * Sign of the horizontal and depth motion, taken from the action or knockback row and passed
	 * to setStance.
	 */
	private byte    dirX;
	private byte    dirY;
	/**
	 * drawHpBar draws a bar only while this is true. Summoned clones set it, and spriteIds 19, 20,
	 * 24 and 32 switch it at runtime.
	 */
	boolean theEnemy;
	boolean towardMin;
	boolean summoned;
	/**
	 * Six motion values from columns 2 to 7 of an action row, or from a knockbackTable row, handed
	 * to setBounds. speedX and hitVelY are kept as magnitudes, and their signs go into dirX and
	 * dirY.
	 */
	private short speedX;
	private short knockX;
	private short hitMinX;
	private short hitMinY;
	private short hitVelY;
	private short hitVelZ;
	/**
	 * Set by setMoveIndex. It picks comboFlag at fighterData[15 + frameIndex] and shifts the HP
	 * bar layer in drawHpBar.
	 */
	byte frameIndex;
	/**
	 * Row 13 holds the six weights that changeState(3) uses to roll an AI state for enemies.
	 */
	byte[][] moveTable;
	short[][] attrTable;
	/**
	 * takeHit subtracts the sum of both curDef slots, and prepareAttack adds both curAtk slots, so
	 * buff bonuses in slot 1 count fully.
	 */
	int[] maxHp = new int[2];
	int[] curHp = new int[2];
	int[] maxMp = new int[2];
	int[] curMp = new int[2];
	int[] maxDef = new int[2];
	int[] curDef = new int[2];
	int[] maxAtk = new int[2];
	int[] curAtk = new int[2];
	int[] maxCrit = new int[2];
	int[] critRate = new int[2];
	/**
	 * Walk speed in x (slot 0) and z (slot 1), loaded from fighterData[3] and [4]. Buff 7 raises
	 * it by 4 and 2 while active.
	 */
	byte[] hitOffset = new byte[2];
	byte[] fighterData;
	/**
	 * One countdown per buff number 0 to 9, matching bit (1 << n) of buffMask. tickBuffs
	 * decrements it.
	 */
	short[] dashTimers = new short[10];
	/**
	 * Indexed by aiState - 1. Positive values count down once per update2. A value of -1 stays put
	 * and blocks that state until it is reset to 0.
	 */
	short[] cooldowns;
	/**
	 * When above 0 it counts down in update2. On reaching 0 it ends this sprite and switches its
	 * parent's action sequence.
	 */
	short lifeTimer;
	/**
	 * Number of drop attempts made when this enemy dies, before battle.bonuses[15] is added.
	 */
	byte dropCount;
	byte chargeCount;
	/**
	 * Entries are byte triples {spriteType, spriteName, hits}. setAction clears it, so hit limits
	 * apply per action row.
	 */
	private ObjectList moveHistory;
	byte effectStage;
	byte height;
	private boolean critical;
	/**
	 * Hit counter that update2 clears when rageTimer runs out. At 10 it turns a stagger into a
	 * launch.
	 */
	private byte rage;
	private byte rageTimer;
	/**
	 * Move set returned by pickMove. A value of -1 means no follow-up move.
	 */
	private int targetIndex;

	/**
	 * Live clones made by spriteId 18. At 3, cooldowns[3] is pinned to -1.
	 */
	byte summonCount;

	/**
	 * Set by startAttack. attackAngle gains 8 when facing left, and spawnX and spawnY give the
	 * point 35 units ahead of the fighter.
	 */
	byte attackAngle;
	byte frameTick;
	byte attackPhase;
	byte attackStep;
	short spawnX;
	short spawnY;

	/**
	 * Set to 10 by spriteIds 23 and 27. Each finished animation lowers it, and the action advances
	 * at 0.
	 */
	private byte chargeLeft;
	/**
	 * Column 14 of the current action row. When not 0, hits of most types leave an attacking
	 * fighter in its attack.
	 */
	private byte lockFlag;
	/**
	 * Set to 100 by hit type -6 and cleared by changeState(3). spriteId 31 keeps carrying a
	 * grabbed fighter while it is not 0.
	 */
	private short stunTimer;
	/**
	 * Outcome of the last takeHit. 0 is a normal hit, -1 deals no damage, -2 only stores damage,
	 * and -3 means the target was lying down.
	 */
	byte hitResult;

	/**
	 * Bit n set means buff n is active, from bit 0x1 for buff 0 up to 0x200 for buff 9.
	 */
	short buffMask;
	/**
	 * From fighterData through setMoveIndex. Hit types 1 to 9, 11 and -7 stagger in place with 0
	 * and launch with 1.
	 */
	private byte comboFlag;

	/**
	 * One bit per cell of the 3x3 drop grid around a dead enemy. A set bit means the cell already
	 * holds an item.
	 */
	short usedDropCells;
	/**
	 * Counts down in update2. Other code reads it to decide whether this fighter can be hit.
	 */
	short untouchableTicks;
	/**
	 * Chosen AI mode. 0 is none, 1 to 6 come from the weighted roll, and 7 is set by the stun
	 * buff.
	 */
	byte aiState;
	byte aiTimer;

	/**
	 * Damage from the last hit with hitResult 0 or -2. spriteId 15 applies it to a grabbed fighter
	 * on landing.
	 */
	private int lastDamage;

	/**
	 * Distance from the feet to the head, used to place popups and the attack spawn point.
	 */
	private short headHeight;

	/**
	 * Most recent damage value, written by takeHit and by the poison tick.
	 */
	int damage;

	/**
	 * cooldowns has six entries because aiState 1 to 6 index it as aiState - 1.
	 */
	public Fighter(GameScreen gameui) {
		super(gameui);
		for (byte i = 0; i < popups.length; i++) {
			popups[i] = new Actor2(gameui);
		}
		cooldowns = new short[6];
		moveHistory = new ObjectList();
	}

	/**
	 * Sets pause ticks on both fighters. While extraTicks is not 0, update2's attack and
	 * hit-reaction branches and all of updateAttack do nothing.
	 */
	private void setTicks(Sprite target, int own, int other) {
		extraTicks = (byte) own;
		target.extraTicks = (byte) other;
	}

	/**
	 * Turns to face a target of type 0, 1 or 2 by its x, or a type 5 target by its parent's x.
	 * Equal x, or any other type, leaves the direction as it was.
	 */
	private void faceToward(Sprite target) {
		switch (target.spriteType) {
			case 0:
			case 1:
			case 2:
				if (target.offsetX < offsetX) direction = -1;
				else if (target.offsetX > offsetX) direction = 1;
				break;
			// A type 5 sprite is judged by the position of the sprite it belongs to.
			case 5:
				if (target.parent.offsetX < offsetX) direction = -1;
				else if (target.parent.offsetX > offsetX) direction = 1;
				break;
		}
	}

	/**
	 * Uses the first free popup slot and fills it with the damage split into decimal digits.
	 */
	private void spawnDamage(int damage, boolean critical) {
		for (int i = 0; i < popups.length; i++) {
			// life is a popup's remaining lifetime in frames, counted down in drawPopups. When all
			// five popups are busy, the number is not shown.
			if (popups[i].life > 0) continue;

			Actor2 popup = popups[i];
			short offsetX = this.offsetX;
			// The popup starts at the fighter's x. Its screen y is offsetZ minus height (offsetY)
			// minus headHeight, so it rises with jumps.
			int popupY = offsetZ - offsetY - headHeight;
			popup.label = null;
			popup.critical = critical;
			popup.digitCount = 1;

			// Numbers are capped at five digits, with digit 0 holding the ones. 1234 gives digits
			// {4,3,2,1,0} and digitCount 4. Zero still draws one digit, because digitCount starts
			// at 1.
			damage = (damage > 99999 ? 99999 : damage);
			damage %= 100000;
			popup.digits[4] = (byte)(damage / 10000);
			popup.digits[3] = (byte)(damage % 10000 / 1000);
			popup.digits[2] = (byte)(damage % 1000 / 100);
			popup.digits[1] = (byte)(damage % 100 / 10);
			popup.digits[0] = (byte)(damage % 10);
			// number of digits to draw
			for (byte j = 0; j < popup.digits.length; j++) {
				// The loop keeps the highest index with a non-zero digit, so leading zeros are
				// dropped but inner zeros stay. 1005 gives digitCount 4 and draws 1, 0, 0, 5.
				if (popup.digits[j] > 0) {
					popup.digitCount = (byte)(j + 1);
				}
			}

			popup.setState((byte) 6, (byte) 0, (byte) -3, offsetX, popupY);
			// Kind 1 makes drawPopups draw digits. Age 0 lets a critical number use its first
			// digit set on the first drawn frame.
			popup.kind = 1;
			popup.age = 0;
			break;
		}
	}

	/**
	 * Moves with horizontal speed boundX, sign stanceA and change per tick boundY. It moves in
	 * depth with boundDepth and boundFlags, and moves up with boundWidth and gravity boundHeight.
	 * Horizontal and depth positions are clamped to the map rectangle bounds[0], laid out as x, z,
	 * width and depth.
	 */
	private void advanceMoving() {
		if (stanceA != 0) {
			// The camera is given the speed before it changes this tick.
			engine.camera.followScroll(this, boundX);
			offsetX += stanceA * boundX;
			boundX += boundY;
			// Clamps x to [bounds[0][0], bounds[0][0] + bounds[0][2]]. With a left edge of 0 and
			// width 800, x 810 becomes 800.
			offsetX = (short) (offsetX > engine.mapScene.bounds[0][0] + engine.mapScene.bounds[0][2] ? engine.mapScene.bounds[0][0] + engine.mapScene.bounds[0][2] : offsetX);
			offsetX = (short) (offsetX < engine.mapScene.bounds[0][0] ? engine.mapScene.bounds[0][0] : offsetX);
		}
		if (stance != 0) {
			// Depth uses the same pattern as x, clamped to [bounds[0][1], bounds[0][1] +
			// bounds[0][3]].
			offsetZ += stance * boundDepth;
			boundDepth += boundFlags;
			offsetZ = (short) (offsetZ > engine.mapScene.bounds[0][1] + engine.mapScene.bounds[0][3] ? engine.mapScene.bounds[0][1] + engine.mapScene.bounds[0][3] : offsetZ);
			offsetZ = (short) (offsetZ < engine.mapScene.bounds[0][1] ? engine.mapScene.bounds[0][1] : offsetZ);
		}
		offsetY += boundWidth;
		// While decelerating, speed stops at 0 and does not turn negative. boundX 6 with boundY -2
		// moves 6, 4, 2, then 0 from then on.
		if (boundY < 0) boundX = (short) (boundX < 0 ? 0 : boundX);
		boundWidth += boundHeight;
		// Height below 0 means landing. Vertical speed and gravity are both cleared, so the
		// fighter rests at 0.
		if (offsetY < 0) {
			offsetY = 0;
			boundWidth = 0;
			boundHeight = 0;
		}
	}

	/**
	 * Same horizontal and depth motion as advanceMoving, but with no map clamping and no vertical
	 * motion. States 6 and 7 use it.
	 */
	private void advanceSimple() {
		if (stanceA != 0) {
			engine.camera.followScroll(this, boundX);
			offsetX += stanceA * boundX;
			boundX += boundY;
		}
		if (stance != 0) {
			offsetZ += stance * boundDepth;
			boundDepth += boundFlags;
		}
	}

	// 设置动作
	public final void setAction(int moveSet, int idx) {
		// Loads row idx of move set moveSet from paletteA. Column 1 is the animation, 2 to 7 the
		// motion, 8 to 15 the layer, spriteId behaviour, hit type, hit effect, power, hit layer,
		// lock flag and hit limit. Column 0 is read by updateAttack as the event group.
		this.lastMirrorState = 2;
		this.state = 5;

		this.mirrorMode = (byte) moveSet;
		this.cachedLayer = (byte) idx;

		this.actionIndex = this.paletteA[mirrorMode][cachedLayer][1];
		this.speedX = paletteA[mirrorMode][cachedLayer][2];
		this.knockX = paletteA[mirrorMode][cachedLayer][3];
		this.hitMinX = paletteA[mirrorMode][cachedLayer][4];
		this.hitMinY = paletteA[mirrorMode][cachedLayer][5];
		this.hitVelY = paletteA[mirrorMode][cachedLayer][6];
		this.hitVelZ = paletteA[mirrorMode][cachedLayer][7];
		// The row's sign is relative to facing. A speed of -4 while facing -1 gives dirX 1, so the
		// fighter moves right, backwards from its facing.
		if (speedX < 0) {
			dirX = -1;
			speedX = (short) -speedX;
		} else if (speedX > 0) dirX = 1;
		else dirX = 0;
		dirX = (byte) (dirX * direction);

		// Depth does not mirror with facing, so dirY keeps the row's own sign.
		if (hitVelY < 0) {
			dirY = -1;
			hitVelY = (short) -hitVelY;
		} else if (hitVelY > 0) dirY = 1;
		else dirY = 0;
		setBounds(speedX, knockX, hitMinX, hitMinY, hitVelY, hitVelZ);
		setStance(dirX, dirY);

		this.layerIndex = this.paletteA[mirrorMode][cachedLayer][8];
		this.spriteId = this.paletteA[mirrorMode][cachedLayer][9];
		this.hitType = this.paletteA[mirrorMode][cachedLayer][10];
		this.hitEffect = this.paletteA[mirrorMode][cachedLayer][11];
		// The column holds tenths of the power. A value of 12 gives 120 percent in prepareAttack.
		this.powerPercent = (short) (this.paletteA[mirrorMode][cachedLayer][12] * 10);
		hitLayer = paletteA[mirrorMode][cachedLayer][13];
		this.lockFlag = this.paletteA[mirrorMode][cachedLayer][14];
		this.hitLimit = this.paletteA[mirrorMode][cachedLayer][15];
		// -1 means this row has not connected yet. update2 and updateAttack test it to branch
		// after a hit.
		this.hitTarget = -1;

		// Some spriteIds need setup as the row starts: 38 shakes the camera, 10 and 11 give 10
		// untouchable ticks, 23 and 27 start a 10-step charge, and -16 gives 1000 untouchable
		// ticks.
		switch (this.spriteId) {
			case 38:
				engine.camera.shake(0, 5, 5, 1);
				break;
			case 10:
				untouchableTicks = 10;
				break;
			case 11:
				untouchableTicks = 10;
				// spriteId 11 appears 60 units behind the player, on the side the player faces
				// away from. If the player is within 80 units of the map edge on that side, it
				// appears in front instead. A player at x 200 facing -1 on a wide map puts this
				// fighter at 260, facing -1.
				switch (engine.roleScene.player.direction) {
					case -1:
						if (engine.roleScene.player.offsetX <= engine.mapScene.mapWidth - 80) {
							setDirection((byte) -1);
						} else {
							setDirection((byte) 1);
						}
						break;
					case 1:
						if (engine.roleScene.player.offsetX < 80) {
							setDirection((byte) -1);
						} else {
							setDirection((byte) 1);
						}
						break;
				}
				setOffsets(engine.roleScene.player.offsetX - direction * 60, 0, engine.roleScene.player.offsetZ);
				break;
			case 23:
				this.chargeLeft = 10;
				break;
			case -16:
				this.untouchableTicks = 1000;
				break;
			case 27:
				this.chargeLeft = 10;
				break;
		}

		// Hit counts start over for every new row, so hitLimit applies to each row separately.
		moveHistory.clear();
	}

	public final void resetAi() {
		aiState = 0;
		aiTimer = 0;
	}

	/**
	 * Enters a state and restarts the animation. A state value with no case here still resets
	 * actionFrame, frameTicks and animationEnded below.
	 */
	public final void changeState(byte state, byte dirX, byte dirY, int skillId) {
		switch (state) {
			case 0:
				this.state = 0;
				this.actionIndex = 0;
				setStance(dirX, dirY);
				this.lastMirrorState = 0;
				this.untouchableTicks = 0;
				// The player is also passed to walkByArrows, the same call tickBuffs makes when
				// buff 3 ends.
				if (spriteType == 0) engine.roleScene.walkByArrows(this);
				break;
			case 1:
				this.state = 1;
				this.actionIndex = 1;
				setStance(dirX, dirY);
				setDirection(dirX);
				// Walking uses hitOffset as a constant speed with no change per tick. Buff bit 2
				// halves it, so a speed of 6 walks at 3.
				setBounds(hitOffset[0], 0, 0, 0, hitOffset[1], 0);
				if ((this.buffMask & 2) != 0) {
					boundX = (short) (boundX * 50 / 100);
					boundDepth = (short) (boundDepth * 50 / 100);
				}
				this.lastMirrorState = 1;
				break;
			case 4:
				setStance(dirX, dirY);
				this.state = 4;
				this.actionIndex = 7;
				break;
			case 3:
				setStance(dirX, dirY);
				// Clears vertical speed. Callers then pick the reaction pose, knockback row and
				// pivotX.
				this.boundWidth = 0;
				this.state = 3;
				this.actionIndex = 3;
				this.lastMirrorState = 0;
				this.stunTimer = 0;

				// npc的随机姿态
				if (spriteType == 1 || spriteType == 2) {
					EnemyBehavior behavior = engine.roleScene.behavior;
					// The six weights are compared as running sums. Weights {30, 20, 0, 0, 0, 0}
					// give aiState 1 for a roll of 25 and aiState 2 for 40. A roll of 60 falls
					// through to resetAi.
					byte[] moveLimits = moveTable[13];
					behavior.rollRandom();

					if (behavior.roll < moveLimits[0]) aiState = 1;
					else if (behavior.roll < moveLimits[0] + moveLimits[1]) aiState = 2;
					else if (behavior.roll < moveLimits[0] + moveLimits[1] + moveLimits[2]) aiState = 3;
					else if (behavior.roll < moveLimits[0] + moveLimits[1] + moveLimits[2] + moveLimits[3]) aiState = 4;
					else if (behavior.roll < moveLimits[0] + moveLimits[1] + moveLimits[2] + moveLimits[3] + moveLimits[4]) aiState = 5;
					else if (behavior.roll < moveLimits[0] + moveLimits[1] + moveLimits[2] + moveLimits[3] + moveLimits[4] + moveLimits[5]) aiState = 6;
					else {
						// The break leaves the whole switch, so the animation counters below are
						// still reset.
						resetAi();
						break;
					}
					// A chosen state whose cooldown is running or pinned at -1 falls back to
					// aiState 1.
					if (cooldowns[aiState - 1] == -1 || cooldowns[aiState - 1] > 0) aiState = 1;
					aiTimer = 0;
				}
				break;
			case 6:
				// States 6 and 7 set up walk-speed motion like state 1 and add 100 untouchable
				// ticks, but skip the slow-buff halving.
				this.state = 6;
				this.actionIndex = 1;
				setStance(dirX, dirY);
				setDirection(dirX);
				setBounds(hitOffset[0], 0, 0, 0, hitOffset[1], 0);
				this.lastMirrorState = 1;
				this.untouchableTicks = 100;
				break;
			case 7:
				this.state = 7;
				this.actionIndex = 1;
				setStance(dirX, dirY);
				setDirection(dirX);
				setBounds(hitOffset[0], 0, 0, 0, hitOffset[1], 0);
				this.lastMirrorState = 1;
				this.untouchableTicks = 100;
				break;
			case 5:
				// Every skill starts from row 0. Skill 0 is free. Other skills do nothing while
				// buff bit 0x10 is set. They skip the MP cost under bit 0x100 or free cast, and
				// otherwise need curMp at least equal to the cost, which is taken before the
				// action starts.
				this.cachedLayer = 0;

				if (skillId == 0) {
					setAction(skillId, this.cachedLayer);
				} else if ((this.buffMask & 0x10) == 0) {
					boolean lacking; // 是否不足
					if ((this.buffMask & 0x100) != 0) {
						lacking = false;
					} else if (engine.roleScene.isFreeCast()) {
						lacking = false;
					} else if (curMp[0] < engine.roleScene.skillCosts[engine.roleScene.skillIndex]) {
						lacking = true;
					} else {
						changeMp(-engine.roleScene.skillCosts[engine.roleScene.skillIndex]);
						lacking = false;
					}

					// When MP is short only the text appears and the state is unchanged. The
					// animation counters below are still reset.
					if (lacking) {
						showText("内力不足", 10);
					} else {
						setAction(skillId, this.cachedLayer);
					}
				}
				break;
		}

		// Every path restarts the animation from frame 0 of whatever actionIndex is now set.
		this.actionFrame = 0;
		this.frameTicks = 0;
		this.animationEnded = false;
	}

	/**
	 * Loads the sprite data through Sprite's version, then stores fighterData and resets per-spawn
	 * state so a reused enemy slot starts clean.
	 */
	public final void setSpriteData(byte spriteType, byte subtype, int idx, GameImage[] images, short[] partCells, short[] attackBoxes, short[] bodyBoxes, short[][] frameParts, byte[][] actionTable, byte[][][] palette, byte[][][] events, byte[] fighterData) {
		setSpriteData(spriteType, subtype, idx, images, partCells, attackBoxes, bodyBoxes, frameParts, actionTable, palette, events);
		this.fighterData = fighterData;

		// fighterData supplies walk speeds (3 and 4), drop count (6), bar layers (8) and comboFlags
		// from 15 onward. Enemy slots are reused, so the per-spawn state below is reset here.
		hitOffset[0] = this.fighterData[3];
		hitOffset[1] = this.fighterData[4];
		dropCount = this.fighterData[6];

		// headHeight is 10 minus the second of the four bodyBoxes shorts for the first frame of
		// animation 0. A bodyBoxes value of -50 gives 60.
		this.headHeight = (short) (-bodyBoxes[(actionTable[0][0] << 2) + 1] + 10);
		// The same life state that revive sets.
		setLifeState(1);

		for (byte i = 0; i < popups.length; i++) {
			// Clears any popups left by the slot's previous occupant.
			popups[i].life = 0;
		}
		this.usedDropCells = 0;
		this.aiState = 0;
		this.aiTimer = 0;
		this.lifeTimer = 0;
		this.extraTicks = 0;
		this.theEnemy = false;
		this.summonCount = 0;
		this.buffMask = 0;
		this.summoned = false;
		this.effectStage = 0;
		this.height = 30;
	}

	/**
	 * Applies knockback row idx from the battle. takeHit uses row 0 for a grounded stagger, row 1
	 * for airborne or downed falls, and the hit type's own row for launches.
	 */
	public final void loadStats(int idx) {
		this.speedX = (short) this.engine.roleScene.knockbackTable[(int) idx][0];
		this.knockX = (short) this.engine.roleScene.knockbackTable[(int) idx][1];
		this.hitMinX = (short) this.engine.roleScene.knockbackTable[(int) idx][2];
		this.hitMinY = (short) this.engine.roleScene.knockbackTable[(int) idx][3];
		this.hitVelY = (short) this.engine.roleScene.knockbackTable[(int) idx][4];
		this.hitVelZ = (short) this.engine.roleScene.knockbackTable[(int) idx][5];
		if (this.speedX < 0) {
			this.dirX = -1;
			this.speedX = (short) (-this.speedX);
		} else if (this.speedX > 0) {
			this.dirX = 1;
		} else {
			this.dirX = 0;
		}
		// The row is read relative to facing. faceToward runs before this in takeHit, so a
		// negative speedX pushes the fighter away from its attacker. Facing -1 with speedX -5
		// gives dirX 1.
		this.dirX = (byte) (this.dirX * this.direction);

		if (this.hitVelY < 0) {
			this.dirY = -1;
			this.hitVelY = (short) (-this.hitVelY);
		} else if (this.hitVelY > 0) {
			this.dirY = 1;
		} else {
			this.dirY = 0;
		}
		this.setBounds(this.speedX, this.knockX, this.hitMinX, this.hitMinY, this.hitVelY, this.hitVelZ);
		this.setStance(this.dirX, this.dirY);
	}

	/**
	 * setAction alone leaves actionFrame and frameTicks as they were. This version also restarts
	 * the animation for the new row.
	 */
	public final void setActionAt(int moveSet, int idx) {
		setAction(moveSet, idx);
		this.actionFrame = 0;
		this.frameTicks = 0;
		this.animationEnded = false;
	}

	/**
	 * Uses the first free popup slot. Two texts set up at the same y leave the earlier one moved
	 * to 22 above the new one.
	 */
	public final void showText(String text, int duration) {
		for (byte i = 0; i < popups.length; i++) {
			if (popups[i].life > 0) continue;

			Actor2 popup = popups[i];
			short offsetX = this.offsetX;
			int popupY = offsetZ - offsetY - headHeight;
			popup.label = text;
			popup.kind = 0;
			popup.setState((byte) duration, (byte) 0, (byte) -1, offsetX, popupY);
			// keep stacked texts at least 22 pixels apart
			if (i > 0 && popups[i].posY - popups[i - 1].posY < 22) popups[i - 1].posY = (short) (popups[i].posY - 22);
			break;
		}
	}

	public final void takeHit(Sprite attacker, short power, boolean critical, int[] hitPos, boolean ignoreDefense) {
		// Applies the reaction for the attacker's hitType, then damage, then a hit effect.
		byte hitType = attacker.hitType;
		byte effectType = attacker.hitEffect;
		this.hitResult = 0;

		// Most types read pivotX later in update2: 4 is a standing stagger, 5 an airborne fall
		// until landing, and 6 lying down.
		switch (hitType) {
			case 0:
				// actionIndex 6 is the lying-down pose entered on landing in update(). Hits on a
				// downed fighter only set hitResult to -3. Hit types 6, 7 and -7 skip this check and
				// still land on a downed fighter.
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					// While attacking with a locking action (lockFlag from column 14), the fighter
					// keeps its attack and shows no reaction. hitResult stays 0, so the damage below
					// still applies.
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						// On the ground the pose is actionIndex 3 plus randomIndex(2) with
						// knockback row 0. In the air it is a fall with row 1.
						if (this.offsetY == 0) {
							changeState((byte) 3, (byte) 0, (byte) 0, 0);
							this.actionIndex = (byte) (this.actionIndex + GameData.randomIndex(2));
							loadStats(0);
							this.pivotX = 4;
						} else {
							changeState((byte) 3, (byte) 0, (byte) 0, 0);
							this.actionIndex = 5;
							loadStats(1);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 1:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						// comboFlag comes from fighterData through setMoveIndex. A value of 0 gives
						// a grounded stagger: knockback row 0 with the vertical part cleared. A
						// value of 1 launches with the knockback row matching the hit type.
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							// Keeps only the horizontal and depth push of row 0, so a comboFlag 0
							// stagger never leaves the ground.
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(1);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 2:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(2);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 3:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(3);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 4:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(4);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 5:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(5);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 6:
				// Types 6 and 7 have no downed check, so they can re-launch a fighter already
				// lying down.
				if (this.state != 5 || this.lockFlag == 0) {
					faceToward(attacker);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					if (this.comboFlag == 0) {
						loadStats(0);
						this.pivotX = 4;
						setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
					} else if (this.comboFlag == 1) {
						this.actionIndex = 5;
						loadStats(6);
						this.pivotX = 5;
					}
					setTicks(attacker, 2, 2);
				}
				break;
			case 7:
				if (this.state != 5 || this.lockFlag == 0) {
					faceToward(attacker);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					if (this.comboFlag == 0) {
						loadStats(0);
						this.pivotX = 4;
						setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
					} else if (this.comboFlag == 1) {
						this.actionIndex = 5;
						loadStats(7);
						this.pivotX = 5;
					}
					setTicks(attacker, 2, 2);
				}
				break;
			case 8:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(8);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 9:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(9);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 10:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						if (this.offsetY == 0) {
							changeState((byte) 3, (byte) 0, (byte) 0, 0);
							this.actionIndex = (byte) (this.actionIndex + GameData.randomIndex(2));
							loadStats(10);
							this.pivotX = 4;
						} else {
							changeState((byte) 3, (byte) 0, (byte) 0, 0);
							this.actionIndex = 5;
							loadStats(1);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			case 11:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					if (this.state != 5 || this.lockFlag == 0) {
						faceToward(attacker);
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						if (this.comboFlag == 0) {
							loadStats(0);
							this.pivotX = 4;
							setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
						} else if (this.comboFlag == 1) {
							this.actionIndex = 5;
							loadStats(11);
							this.pivotX = 5;
						}
						setTicks(attacker, 2, 2);
					}
				}
				break;
			// Type -1 deals nothing and triggers no reaction. A standing fighter gets hitResult
			// -1.
			case -1:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					this.hitResult = -1;
				}
				break;
			// Type -2 turns the fighter to face the attacker and holds pose 36 at pivotX 8, which
			// update2 has no case for. The damage is stored for a later slam.
			case -2:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					this.hitResult = -2;
					direction = (byte) (attacker.direction == 1 ? -1 : 1);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					this.actionIndex = 36;
					this.pivotX = 8;
					this.untouchableTicks = 100;
					setTicks(attacker, 2, 2);
				}
				break;
			// Types -3 and -4 launch with row 1 and pause only this fighter for 15 ticks. -3 also
			// turns to face away from the attacker's facing.
			case -3:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					direction = (byte) (attacker.direction == 1 ? -1 : 1);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					this.actionIndex = 5;
					loadStats(1);
					this.pivotX = 5;
					setTicks(attacker, 15, 0);
				}
				break;
			case -4:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					this.actionIndex = 5;
					loadStats(1);
					this.pivotX = 5;
					setTicks(attacker, 15, 0);
				}
				break;
			// Type -5 reacts like type 0 without knockback on the ground. It has no pause and
			// hitResult -1, so no damage lands.
			case -5:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					faceToward(attacker);
					if (this.offsetY == 0) {
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = (byte) (this.actionIndex + GameData.randomIndex(2));
						this.pivotX = 4;
					} else {
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(1);
						this.pivotX = 5;
					}
					setTicks(attacker, 0, 0);
					this.hitResult = -1;
				}
				break;
			// changeState(3) has just cleared stunTimer, so setting 100 afterwards is what makes
			// the stun last.
			case -6:
				if (this.actionIndex == 6) {
					this.hitResult = -3;
				} else {
					faceToward(attacker);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					this.pivotX = 4;
					this.stunTimer = 100;
					this.hitResult = -1;
				}
				break;
			// Type -7 uses row 1 for its grounded stagger and row 7 for the launch, and pauses
			// only the defender.
			case -7:
				if (this.state != 5 || this.lockFlag == 0) {
					faceToward(attacker);
					changeState((byte) 3, (byte) 0, (byte) 0, 0);
					if (this.comboFlag == 0) {
						loadStats(1);
						this.pivotX = 4;
						setBounds(this.boundX, this.boundY, 0, 0, this.boundDepth, this.boundFlags);
					} else if (this.comboFlag == 1) {
						this.actionIndex = 5;
						loadStats(7);
						this.pivotX = 5;
					}
					setTicks(attacker, 2, 0);
				}
				break;
		}
		// Damage is power minus both defence slots, then plus half on a critical, with a floor of
		// 1. Power 50 against defence 10 + 5 gives 35, and 52 on a critical. Power 10 against
		// defence 20 gives 1.
		if (ignoreDefense) this.damage = power;
		else this.damage = (short) (power - (this.curDef[0] + this.curDef[1]));
		if (critical) this.damage = this.damage + (this.damage * 50 / 100);
		if (this.damage <= 0) this.damage = 1;
		// The hitResult value set above decides the outcome. 0 applies the damage. -2 only stores it
		// in lastDamage, for a later slam (spriteId 15) to apply. -1 and -3 deal no damage and
		// spawn no hit effect.
		if (this.hitResult == 0) {
			this.lastDamage = this.damage;
			this.critical = critical;
			// During scripted scenes a hit still records lastDamage and runs the death check, but
			// HP and the number popup are left alone.
			if (!this.engine.mapScene.scripted) {
				changeHp(-(this.damage));
				spawnDamage(this.damage, critical);
			}

			// A killing hit always becomes a launch. Types 0 and 10 use row 1, and the others use
			// the row matching their type. Types with no case keep the reaction set above.
			if (isDead()) {
				faceToward(attacker);

				switch (hitType) {
					case 0:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(1);
						this.pivotX = 5;
						break;
					case -4:
					case -3:
					case 1:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(1);
						this.pivotX = 5;
						break;
					case 2:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(2);
						this.pivotX = 5;
						break;
					case 3:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(3);
						this.pivotX = 5;
						break;
					case 4:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(4);
						this.pivotX = 5;
						break;
					case 5:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(5);
						this.pivotX = 5;
						break;
					case 6:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(6);
						this.pivotX = 5;
						break;
					case 7:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(7);
						this.pivotX = 5;
						break;
					case 8:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(8);
						this.pivotX = 5;
						break;
					case 9:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(9);
						this.pivotX = 5;
						break;
					case 10:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(1);
						this.pivotX = 5;
						break;
					case 11:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(11);
						this.pivotX = 5;
						break;
					case -7:
						changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						loadStats(7);
						this.pivotX = 5;
						break;
				}
				this.engine.roleScene.onFighterDown(this);
			}
		} else if (this.hitResult == -2) {
			// A -2 hit stores damage and critical without touching HP, and spriteId 15 applies
			// them later.
			this.lastDamage = this.damage;
			this.critical = critical;
		}

		if (this.hitResult == 0 || this.hitResult == -2) {
			// Effect types 0 to 3 pick one of four effects with randomIndex(4). Type 4 always uses
			// effect 4, and other types show none.
			switch (effectType) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.engine.roleScene.spawnHitEffect(GameData.randomIndex(4), attacker.direction, hitPos[0], hitPos[1], hitPos[2]);
					break;
				case 4:
					this.engine.roleScene.spawnHitEffect(4, attacker.direction, hitPos[0], hitPos[1], hitPos[2]);
					break;
			}
		}
	}

	/**
	 * stats is ordered HP, MP, attack, defence, crit rate. Index 1 of the max arrays mirrors index 0.
	 * Index 1 of the current arrays holds buff bonuses and starts at 0.
	 */
	public final void setBaseStats(int[] stats) {
		// Fills both max slots from stats and sets the current base slots to full. Prior buff
		// bonuses are dropped.
		this.maxHp[0] = stats[0];
		this.maxMp[0] = stats[1];
		this.maxAtk[0] = stats[2];
		this.maxDef[0] = stats[3];
		this.maxCrit[0] = stats[4];
		this.maxHp[1] = this.maxHp[0];
		this.maxMp[1] = this.maxMp[0];
		this.maxAtk[1] = this.maxAtk[0];
		this.maxDef[1] = this.maxDef[0];
		this.maxCrit[1] = this.maxCrit[0];
		this.curHp[0] = this.maxHp[0];
		this.curMp[0] = this.maxMp[0];
		this.curAtk[0] = this.maxAtk[0];
		this.curDef[0] = this.maxDef[0];
		this.critRate[0] = this.maxCrit[0];
		this.curHp[1] = 0;
		this.curMp[1] = 0;
		this.curAtk[1] = 0;
		this.curDef[1] = 0;
		this.critRate[1] = 0;
	}

	/**
	 * Switches the move and attribute tables the AI reads. Clones and summons get specific table
	 * sets from the battle.
	 */
	public final void setTables(byte[][] moves, short[][] attrs) {
		this.moveTable = moves;
		this.attrTable = attrs;
	}

	/**
	 * Counts hits per target key (spriteType, subtype), so two targets with the same key share one
	 * count. Returns true while the count is still below hitLimit (column 15). With hitLimit 3,
	 * the first three hits return true and the fourth returns false. With hitLimit 0 it never
	 * returns true, but the key is still recorded.
	 */
	public final boolean recordHit(Fighter other) {
		boolean b = false;
		// The key uses spriteName as the second field, and the third byte starts as the hit count.
		byte[] key = { other.spriteType, other.spriteName, 0 };
		for (int i = 0; i < moveHistory.count; i++) {
			byte[] entry = (byte[]) moveHistory.get(i);
			if (key[0] == entry[0] && key[1] == entry[1]) {
				if (entry[2] < hitLimit) {
					entry[2] = (byte) (entry[2] + 1);
					// The entry was already changed in place, so writing it back keeps the same
					// array.
					this.moveHistory.items[i] = entry;
					b = true;
				}
				return b;
			}
		}

		if (key[2] < hitLimit) {
			key[2] = (byte) (key[2] + 1);
			this.moveHistory.add(key);
			b = true;
		} else {
			this.moveHistory.add(key);
		}
		return b;
	}

	/**
	 * Per-tick update: it runs the rage, stun, life, untouchable and cooldown timers, then steps
	 * the current state. animationEnded is cleared at the end so each end event is handled once.
	 */
	public final void update2() {
		if (this.rageTimer > 0) {
			this.rageTimer = (byte) (this.rageTimer - 1);
			if (this.rageTimer == 0) this.rage = 0;
		}
		if (this.stunTimer > 0) {
			this.stunTimer = (short) (this.stunTimer - 1);
		}
		if (this.lifeTimer > 0) {
			// If the parent has left play, the timer is forced to expire on this tick.
			if (this.parent.lifeState == 0)
				this.lifeTimer = 1;
			this.lifeTimer = (short) (this.lifeTimer - 1);
			if (this.lifeTimer == 0) {
				// Expiry waits while attacking. Otherwise this sprite starts leaving play and its
				// parent gets sequence 13 and table set 15.
				if (this.state != 5) {
					changeState((byte) 4, (byte) 0, (byte) 0, 0);
					Battle battle = this.engine.roleScene;
					Sprite owner = this.parent;
					owner.actionSequence = battle.sequences[13];
					((Fighter) owner).setTables(battle.moveTables[15], battle.attrTables[15]);
				} else {
					this.lifeTimer = 1;
				}
			}
		}
		if (this.untouchableTicks > 0) {
			this.untouchableTicks = (short) (this.untouchableTicks - 1);
		}
		// Cooldowns at -1 are never counted down here.
		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) cooldowns[i]--;
		}
		switch (this.state) {
			case 7:
				advanceSimple();
				switch (this.stanceA) {
					case -1:
						if (this.offsetX <= this.engine.mapScene.bounds[0][0] + this.engine.mapScene.bounds[0][2])
							changeState((byte) 0, (byte) 0, (byte) 0, 0);
						break;
					case 1:
						if (this.offsetX >= this.engine.mapScene.bounds[0][0])
							changeState((byte) 0, (byte) 0, (byte) 0, 0);
						break;
				}
				switch (this.stance) {
					case -1:
						if (this.offsetZ <= this.engine.mapScene.bounds[0][1] + this.engine.mapScene.bounds[0][3])
							changeState((byte) 0, (byte) 0, (byte) 0, 0);
						break;
					case 1:
						if (this.offsetZ >= this.engine.mapScene.bounds[0][1])
							changeState((byte) 0, (byte) 0, (byte) 0, 0);
						break;
				}
				// State 7 returns early, so it clears animationEnded itself.
				this.animationEnded = false;
				return;
			case 6:
				advanceSimple();
				break;
			// attack
			case 5:
				// Attacks only advance when no hitstop ticks remain. hitTarget is reset to -1 by
				// setAction, so a value other than -1 means this action connected. For these
				// spriteIds a connection jumps ahead by one or two rows at once.
				if (this.extraTicks == 0) {
					// These spriteIds skip ahead as soon as the row connects, without waiting for
					// the animation to end: -16 and 3 by one row, 21, 33 and 35 by two.
					switch (this.spriteId) {
						case -16:
							if (this.hitTarget != -1) {
								setActionAt(this.mirrorMode, this.cachedLayer + 1);
							}
							break;
						case 3:
							if (this.hitTarget != -1) {
								setActionAt(this.mirrorMode, this.cachedLayer + 1);
							}
							break;
						case 21:
							if (this.hitTarget != -1) {
								setActionAt(this.mirrorMode, this.cachedLayer + 2);
							}
							break;
						case 33:
							if (this.hitTarget != -1) {
								setActionAt(this.mirrorMode, this.cachedLayer + 2);
							}
							break;
						case 35:
							if (this.hitTarget != -1) {
								setActionAt(this.mirrorMode, this.cachedLayer + 2);
							}
							break;
					}
					// At the end of the animation the spriteId decides what comes next. Most go to
					// the next row of the same move set, and some return to rest with cachedLayer
					// 0.
					if (this.animationEnded) {
						switch (this.spriteId) {
							case -16:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case -15:
							case -14:
							case -10:
								// pickMove chooses a follow-up move set. If none is found, these
								// types continue with the next row.
								this.targetIndex = this.engine.roleScene.pickMove();
								if (this.targetIndex == -1) {
									setAction(this.mirrorMode, this.cachedLayer + 1);
									break;
								}
								this.cachedLayer = 0;
								setAction(this.targetIndex, 0);
								break;
							case -13:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case -12:
							case -11:
								this.targetIndex = this.engine.roleScene.pickMove();
								// -12 and -11 return to rest when no follow-up exists, unlike -15,
								// -14 and -10.
								if (this.targetIndex != -1) {
									this.cachedLayer = 0;
									setAction(this.targetIndex, 0);
									break;
								}
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case -1:
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case 0:
								// For spriteType 0 and spriteName 0 the row counter is raised
								// before returning to rest. Other fighters continue only when the
								// row connected.
								if (this.spriteType == 0 && this.spriteName == 0) {
									this.cachedLayer++;
									changeState((byte) 0, (byte) 0, (byte) 0, 0);
								} else {
									if (this.hitTarget == -1) {
										changeState((byte) 0, (byte) 0, (byte) 0, 0);
									} else {
										setAction(this.mirrorMode, this.cachedLayer + 1);
									}
								}
								break;
							case 1:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 3:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 5:
								this.engine.camera.shake(0, 5, 5, 1);
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 10:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 11:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 13:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 14:
								// spriteId 14 puts the grabbed child into a hit state with pose
								// 37. child must already be set by one of updateAttack's grab
								// cases.
								setAction(this.mirrorMode, this.cachedLayer + 1);
								((Fighter) this.child).changeState((byte) 3, (byte) 0, (byte) 0, 0);
								this.child.actionIndex = 37;
								break;
							case 16:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								((Fighter) this.child).changeState((byte) 3, (byte) 0, (byte) 0, 0);
								this.child.actionIndex = 5;
								((Fighter) this.child).loadStats(1);
								this.child.pivotX = 5;
								((Fighter) this.child).untouchableTicks = 0;
								break;
							case 17:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							// summon a clone
							case 18: {
								// Picks a random facing, and the clone faces the other way. The
								// clone starts at the same place and row, with half of this
								// fighter's stats through copyStatsFrom.
								setDirection((byte) (GameData.randomIndex(2) == 0 ? -1 : 1));
								setAction(this.mirrorMode, this.cachedLayer + 1);
								Battle battle = engine.roleScene;
								// With no free slot no clone is made, but this fighter still moves
								// to its next row.
								int slot = battle.freeEnemySlot();
								if (slot >= 0) {
									battle.enemies[slot].setSpriteData((byte) 2, this.spriteName, slot, this.spriteParts, this.partCells, this.attackBoxes, this.bodyBoxes, this.frameParts, this.actionTable, this.paletteA, this.paletteB, this.fighterData);
									battle.enemies[slot].setDirection((byte) (-this.direction));
									battle.enemies[slot].setOffsets(this.offsetX, this.offsetY, this.offsetZ);
									battle.enemies[slot].setAction(this.mirrorMode, this.cachedLayer);
									battle.enemies[slot].setMoveIndex(this.frameIndex);
									battle.enemies[slot].copyStatsFrom(this);
									battle.enemies[slot].actionSequence = this.actionSequence;
									battle.enemies[slot].setTables(battle.moveTables[14], battle.attrTables[14]);
									battle.enemies[slot].theEnemy = true;
									battle.enemies[slot].parent = this;
									battle.enemies[slot].summoned = true;
									this.summonCount = (byte) (this.summonCount + 1);
									// The third clone pins cooldowns[3] at -1. update2 sets it
									// back to 0 when a clone dies.
									if (this.summonCount == 3) this.cooldowns[3] = -1;
								}
								break;
							}
							case 19:
								// Moves to the bottom centre of the camera view and stops showing
								// the HP bar.
								setOffsets(this.engine.camera.screenX + (this.engine.camera.viewWidth >> 1), this.offsetY, this.engine.camera.screenY + this.engine.camera.viewHeight);
								this.theEnemy = false;
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 20:
								// Reappears 80 units from the player, on the side behind the
								// player unless that side is within 80 of the camera edge. A
								// player facing -1 at x 300 in a view from 0 to 480 puts this
								// fighter at 380, facing -1.
								if (this.engine.roleScene.player.direction == -1) {
									if (this.engine.roleScene.player.offsetX <= this.engine.camera.screenX + this.engine.camera.viewWidth - 80) {
										setDirection((byte) -1);
										setOffsets(this.engine.roleScene.player.offsetX + 80, 0, this.engine.roleScene.player.offsetZ);
									} else {
										setDirection((byte) 1);
										setOffsets(this.engine.roleScene.player.offsetX - 80, 0, this.engine.roleScene.player.offsetZ);
									}
								} else if (this.engine.roleScene.player.direction == 1) {
									if (this.engine.roleScene.player.offsetX < this.engine.camera.screenX + 80) {
										setDirection((byte) -1);
										setOffsets(this.engine.roleScene.player.offsetX + 80, 0, this.engine.roleScene.player.offsetZ);
									} else {
										setDirection((byte) 1);
										setOffsets(this.engine.roleScene.player.offsetX - 80, 0, this.engine.roleScene.player.offsetZ);
									}
								}
								this.theEnemy = true;
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 21:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 22:
								setDirection((byte) (-this.direction));
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 23:
								// With chargeLeft 10, the action moves on only after the tenth
								// finished animation.
								chargeLeft--;
								if (chargeLeft == 0) {
									setActionAt(this.mirrorMode, this.cachedLayer + 1);
								}
								break;
							case 24:
								// A connecting row moves to the screen centre and skips one row. A
								// miss goes on to the next row.
								if (this.hitTarget != -1) {
									setOffsets(this.engine.camera.screenX + (this.engine.camera.viewWidth >> 1), this.offsetY, this.engine.camera.screenY + (this.engine.camera.viewHeight >> 1));
									setActionAt(this.mirrorMode, this.cachedLayer + 2);
									this.theEnemy = false;
								} else {
									setAction(this.mirrorMode, this.cachedLayer + 1);
								}
								break;
							case 25:
								// Positions itself 120 units above the current child.
								setOffsets(this.child.offsetX, 120, this.child.offsetZ);
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							// The spawned type-4 sprite carries lifeTimer 300. When that runs out in
							// its update(), this fighter's sequence and tables are switched to
							// sequences[13] and table set 15.
							case 26: {
								Battle battle = engine.roleScene;
								// This fighter switches to sequence 14 and table set 16 before
								// spawning. If no slot is free the switch still happens.
								this.actionSequence = battle.sequences[14];
								this.setTables(battle.moveTables[16], battle.attrTables[16]);
								// The spawned sprite stands 60 units higher with full base stats
								// for spriteName, sequence 15 and table set 17.
								int slot = battle.freeEnemySlot();
								if (slot >= 0) {
									battle.enemies[slot].setSpriteData((byte) 4, this.spriteName, slot, this.spriteParts, this.partCells, this.attackBoxes, this.bodyBoxes, this.frameParts, this.actionTable, this.paletteA, this.paletteB, this.fighterData);
									battle.enemies[slot].changeState((byte) 0, (byte) 0, (byte) 0, 0);
									battle.enemies[slot].setDirection(this.direction);
									battle.enemies[slot].setOffsets(this.offsetX, this.offsetY + 60, this.offsetZ);
									battle.enemies[slot].setBaseStats(battle.baseStats[this.spriteName]);
									battle.enemies[slot].actionSequence = battle.sequences[15];
									battle.enemies[slot].setTables(battle.moveTables[17], battle.attrTables[17]);
									battle.enemies[slot].parent = this;
									battle.enemies[slot].lifeTimer = 300;
								}
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							}
							case 27:
								chargeLeft--;
								if (chargeLeft == 0) {
									setActionAt(this.mirrorMode, this.cachedLayer + 1);
								}
								break;
							case 30:
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case 32:
								this.theEnemy = true;
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case 33:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 34:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								((Fighter) this.child).untouchableTicks = 0;
								break;
							case 35:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								break;
							case 36:
								setAction(this.mirrorMode, this.cachedLayer + 1);
								((Fighter) this.child).untouchableTicks = 0;
								break;
							case 38:
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case 39:
								// Heals a fifth of max HP, capped by changeHp. 500 max HP gives
								// 100.
								changeHp(this.maxHp[0] / 5);
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							case 40:
								this.cachedLayer = 0;
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
								break;
							default:
								break;
						}
					}
					// Runs after any row switch above, so a new row's motion applies on this same
					// tick.
					advanceMoving();
				}
				break;
			case 1:
				// The player drops back to rest when no arrow key was held or no stance direction
				// is set. Scripted scenes keep the walk going.
				if (this.spriteType == 0 && !this.engine.mapScene.scripted && (!KeyInput.wasHeld(GameScreen.UP | GameScreen.DOWN | GameScreen.LEFT | GameScreen.RIGHT) || this.stanceA == 0 && this.stance == 0)) {
					changeState((byte) 0, (byte) 0, (byte) 0, 0);
					break;
				}
				advanceMoving();
				break;
			// hit reaction
			case 3:
				// The reaction only advances when no pause ticks remain, and pivotX picks its
				// phase.
				if (this.extraTicks == 0) {
					advanceMoving();
					switch (this.pivotX) {
						case 4:
							// Ten rage turns a standing stagger into a launch with knockback row
							// 1.
							if (this.rage > 9) {
								changeState((byte) 3, (byte) 0, (byte) 0, 0);
								this.actionIndex = 5;
								loadStats(1);
								this.pivotX = 5;
							} else if (this.animationEnded)
								changeState((byte) 0, (byte) 0, (byte) 0, 0);
							break;
						case 5:
							// actionTable rows hold two bytes per frame, so a length of 8 means
							// four frames with the last at index 3. Resetting frameTicks there
							// holds the fall frame until landing.
							if (this.actionFrame == this.actionTable[this.actionSequence[this.actionIndex]].length / 2 - 1)
								this.frameTicks = 0;
							// On landing an effect spawns 30 units ahead. The fighter switches to
							// lying down and slows with a change of -2 per tick.
							if (this.offsetY == 0) {
								this.engine.roleScene.spawnHitEffect(5, (byte) (-this.direction), this.offsetX + this.direction * 30, this.offsetY, this.offsetZ);
								this.pivotX = 6;
								this.actionIndex = 6;
								setBounds(this.boundX, -2, 0, 0, 0, 0);
								this.actionFrame = 0;
								this.frameTicks = 0;
							}
							break;
						case 6:
							if (this.animationEnded) {
								// A survivor gets up with rage cleared and returns to rest.
								if (!isDead()) {
									this.rage = 0;
									this.rageTimer = 0;
									changeState((byte) 0, (byte) 0, (byte) 0, 0);
									// After getting up, the player gets 10 untouchable ticks.
									if (this.spriteType == 0) this.untouchableTicks = 10;
									break;
								}

								// The dead fighter starts leaving play. A clone only updates its
								// parent's summon count. Other enemies of type 1 or 2 give stats
								// and drops and lower enemiesLeft.
								changeState((byte) 4, (byte) 0, (byte) 0, 0);
								Battle battle = this.engine.roleScene;
								if (this.summoned) {
									((Fighter) this.parent).summonCount = (byte) (((Fighter) this.parent).summonCount - 1);
									if (((Fighter) this.parent).cooldowns[3] == -1) ((Fighter) this.parent).cooldowns[3] = 0;
								} else {
									switch (this.spriteType) {
										case 1:
										case 2:
											battle.engine.menuScene.addStat((byte) 10, 1);
											battle.engine.menuScene.addStat((byte) 11, this.spriteName);
											battle.engine.menuScene.addStat((byte) 12, this.spriteName);
											battle.engine.menuScene.addStat((byte) 13, this.spriteName);
											battle.engine.menuScene.addStat((byte) 14, this.spriteName);
											battle.engine.menuScene.addStat((byte) 15, this.spriteName);
											battle.engine.menuScene.addStat((byte) 16, this.spriteName);
											// Killing a type 1 enemy sets stageFlag to 2 only when
											// it was still 0.
											if (this.spriteType == 1 && battle.stageFlag == 0) {
												battle.stageFlag = 2;
											}
											// Drops start from the centre cell at the dead
											// fighter's position.
											battle.dropCell = 4;
											battle.setDropOrigin(this.offsetX, this.offsetZ);

											// Each attempt picks a cell of a 3x3 grid around the
											// drop origin. It starts at the centre cell 4 and
											// rerolls while that cell's bit is already set in
											// usedDropCells. The cell maps to an offset of (cell % 3 -
											// 1) * 30 in x and (cell / 3 - 1) * 16 in z, so cell 0
											// lands at (-30, -16) and cell 8 at (+30, +16). The
											// loop makes dropCount plus bonuses[15] attempts.
											for (int i = 0; i < this.dropCount + battle.bonuses[15]; i++) {
												// pick a free cell of the 3x3 drop grid
												while (((1 << battle.dropCell) & this.usedDropCells) != 0)
													battle.dropCell = (byte) GameData.randomIndex(9);

												battle.dropCellX = (short) (battle.dropX + ((battle.dropCell % 3 - 1) * 30));
												battle.dropCellZ = (short) (battle.dropZ + ((battle.dropCell / 3 - 1) << 4));
												short worldX = battle.dropCellX;
												short worldY = battle.dropCellZ;

												// Each drop table is pairs of item type and chance,
												// ended by a negative type or the end of the array.
												// The roll is checked against the running sum. {3,
												// 20, 5, 30, -1} gives item 3 for a roll of 10, item
												// 5 for 35 and nothing for 60.
												byte[] dropTable = battle.dropTables[this.spriteName];
												int drop = GameData.randomIndex(100);
												byte itemType = -128;
												byte acc = 0;

												for (int j = 0; j < dropTable.length && dropTable[j] >= 0; j += 2) {
													acc += dropTable[j + 1];
													if (drop < acc) {
														itemType = dropTable[j];
														break;
													}
												}

												// Only cells that received an item are marked, so an
												// empty roll leaves its cell for the next attempt.
												boolean isReward;
												if (itemType == -128) {
													isReward = false;
												} else {
													int itemRef;
													// Items of class 4 become item 33 carrying their
													// value times (bonuses[14] + 1) in frameCount. A
													// value of 50 with bonus 1 gives 100.
													if (battle.engine.menuScene.itemClasses[itemType] == 4) {
														itemRef = battle.engine.menuScene.itemValue(itemType) * (battle.bonuses[14] + 1);
														itemType = 33;
													} else {
														itemRef = 0;
													}

													int pidx = battle.freeItemSlot();
													battle.items[pidx].initialize((byte) 7, itemType, pidx, battle.engine.itemImages, battle.engine.itemCells, null, battle.engine.itemBodyBoxes, battle.engine.itemFrameParts, battle.engine.itemActions, null, null);
													battle.items[pidx].actionSequence = battle.sequences[20];
													battle.items[pidx].setOffsets(worldX, 10, worldY);
													battle.items[pidx].setBounds(0, 0, 20, -6, 2, -2);
													battle.items[pidx].setDirection((byte) -1);
													battle.items[pidx].setState((byte) 0, itemType);
													battle.items[pidx].lastMirrorState = 10;
													battle.items[pidx].timer = 300;
													battle.items[pidx].frameCount = itemRef;
													isReward = true;
												}

												if (isReward)
													this.usedDropCells |= 1 << battle.dropCell;
											}
											// When the last enemy falls, endTimer is set to 30.
											battle.enemiesLeft = (byte) (battle.enemiesLeft - 1);
											if (battle.enemiesLeft == 0) battle.endTimer = 30;
											break;
									}
								}
								this.engine.menuScene.record(1, this.spriteName, (short) 1);
							}
							break;
					}
				}
				break;
			case 4:
				// A leaving fighter is removed once its animation ends.
				if (this.animationEnded) setLifeState(0);
				break;
		}
		// Each animation end is seen by only one update2 pass.
		this.animationEnded = false;
	}

	/**
	 * Adds l and clamps to [0, maxHp[0]]. 30 HP with l -50 gives 0, and healing past the maximum
	 * stops at it.
	 */
	public final void changeHp(int l) {
		this.curHp[0] = (int) (this.curHp[0] + l);
		this.curHp[0] = (int) (this.curHp[0] < 0 ? 0 : this.curHp[0]);
		this.curHp[0] = (int) (this.curHp[0] > this.maxHp[0] ? this.maxHp[0] : this.curHp[0]);
	}

	/**
	 * A beaten fighter stands again with hp HP and is shown once more.
	 */
	public final void revive(int hp) {
		// HP is set directly and is not clamped to maxHp.
		this.curHp[0] = hp;
		setLifeState(1);
	}

	/**
	 * Refills only the base HP and MP slots. Buff bonuses are left alone.
	 */
	public final void restoreFull() {
		this.curHp[0] = this.maxHp[0];
		this.curMp[0] = this.maxMp[0];
	}

	/**
	 * Gives this fighter half of each of the source's stats, rounded down by the shift, with a
	 * floor of 1. Bonus slots start at 0.
	 */
	public final void copyStatsFrom(Fighter source) {
		this.maxHp[0] = (short) (source.maxHp[0] >> 1);
		this.maxMp[0] = (short) (source.maxMp[0] >> 1);
		this.maxAtk[0] = (short) (source.maxAtk[0] >> 1);
		this.maxDef[0] = (short) (source.maxDef[0] >> 1);
		this.maxCrit[0] = (short) (source.maxCrit[0] >> 1);
		// A source value of 1 halves to 0 and is raised back to 1 here. 301 becomes 150.
		this.maxHp[0] = (int) (this.maxHp[0] <= 0 ? 1 : this.maxHp[0]);
		this.maxMp[0] = (int) (this.maxMp[0] <= 0 ? 1 : this.maxMp[0]);
		this.maxAtk[0] = (int) (this.maxAtk[0] <= 0 ? 1 : this.maxAtk[0]);
		this.maxDef[0] = (int) (this.maxDef[0] <= 0 ? 1 : this.maxDef[0]);
		this.maxCrit[0] = (int) (this.maxCrit[0] <= 0 ? 1 : this.maxCrit[0]);
		this.maxHp[1] = this.maxHp[0];
		this.maxMp[1] = this.maxMp[0];
		this.maxAtk[1] = this.maxAtk[0];
		this.maxDef[1] = this.maxDef[0];
		this.maxCrit[1] = this.maxCrit[0];
		this.curHp[0] = (short) (source.curHp[0] >> 1);
		this.curMp[0] = (short) (source.curMp[0] >> 1);
		this.curAtk[0] = (short) (source.curAtk[0] >> 1);
		this.curDef[0] = (short) (source.curDef[0] >> 1);
		this.critRate[0] = (short) (source.critRate[0] >> 1);
		this.curHp[0] = (int) (this.curHp[0] <= 0 ? 1 : this.curHp[0]);
		this.curMp[0] = (int) (this.curMp[0] <= 0 ? 1 : this.curMp[0]);
		this.curAtk[0] = (int) (this.curAtk[0] <= 0 ? 1 : this.curAtk[0]);
		this.curDef[0] = (int) (this.curDef[0] <= 0 ? 1 : this.curDef[0]);
		this.critRate[0] = (int) (this.critRate[0] <= 0 ? 1 : this.critRate[0]);
		this.curHp[1] = 0;
		this.curMp[1] = 0;
		this.curAtk[1] = 0;
		this.curDef[1] = 0;
		this.critRate[1] = 0;
	}

	/**
	 * Same clamping as changeHp, to [0, maxMp[0]].
	 */
	public final void changeMp(int l) {
		this.curMp[0] = (int) (this.curMp[0] + l);
		this.curMp[0] = (int) (this.curMp[0] < 0 ? 0 : this.curMp[0]);
		this.curMp[0] = (int) (this.curMp[0] > this.maxMp[0] ? this.maxMp[0] : this.curMp[0]);
	}

	/**
	 * Drawn only for enemies with theEnemy set and outside scripted scenes.
	 */
	public final void drawHpBar() {
		if (this.theEnemy && !this.engine.mapScene.scripted) {
			Battle battle = this.engine.roleScene;

			// The 35 by 5 bar sits 17 units left of the fighter's x and 6 below its depth line,
			// framed by two outline rectangles.
			final int left = this.offsetX - 17;
			final int top = this.offsetZ + 6;
			int hp = this.curHp[0];
			int max = this.maxHp[0];
			// Each bar layer has four colour entries. Remaining layers equal fighterData[8] - 1 -
			// frameIndex. While layers remain, the next layer's colour fills the background; on
			// the last layer a fixed colour is used. The fill width is hp * 35 / max, so 50 of 200
			// HP gives 8 pixels.
			int colorIndex = (this.fighterData[8] - 1 - this.frameIndex) << 2;
			if (colorIndex > 0) {
				battle.engine.fillRect(battle.hpBarColors[colorIndex - 4], left, top, 35, 5);
			} else {
				battle.engine.fillRect(0x8e816f, left, top, 35, 5);
			}
			// The fill width is hp * 35 / max, so 35 pixels at full HP and 0 at none.
			battle.engine.fillRect(battle.hpBarColors[colorIndex], left, top, hp * 35 / max, 5);
			battle.engine.drawRect(0, left - 1, top - 1, 36, 6);
			battle.engine.drawRect(0x1e272b, left - 2, top - 2, 38, 8);
		}
	}

	/**
	 * Popups are drawn, moved and aged only while the fighter is visible, so hidden fighters keep
	 * their popups waiting.
	 */
	public final void drawPopups() {
		if (this.visible) {
			for (int i = 0; i < popups.length; i++) {
				if (popups[i].life > 0) {
					Actor2 popup = popups[i];
					switch (popup.kind) {
						case 0:
							// Text popups draw the label with outline colours and anchor 33.
							popup.canvas.drawOutlinedText(popup.label, popup.posX, popup.posY, 33, 0xff5050, 0xffffff);
							break;
						case 1:
							if (!popup.critical) {
								for (byte j = 0; j < popup.digitCount; j++) {
									popup.glyph = popup.digits[j] * 5;
									// Each glyph uses five popNumInfo entries, and the digits are
									// centred on posX with digit 0 rightmost. For three digits 10
									// wide, they sit at +10, 0 and -10.
									popup.canvas.drawRegion(popup.canvas.popNumImages, popup.posX + ((popup.digitCount - 1) * (popup.canvas.popNumInfo[popup.glyph + 3] >> 1)) - (popup.canvas.popNumInfo[popup.glyph + 3] * j), popup.posY, 33, 0, popup.canvas.popNumInfo[popup.glyph + 0], popup.canvas.popNumInfo[popup.glyph + 1], popup.canvas.popNumInfo[popup.glyph + 2], popup.canvas.popNumInfo[popup.glyph + 3], popup.canvas.popNumInfo[popup.glyph + 4]);
								}
								break;
							}

							// critical hits use another digit set after the first frame
							if (popup.age <= 0) {
								// A critical number uses digit set 20 on its first frame (age 0)
								// and set 10 after that. Normal numbers use set 0.
								for (byte j = 0; j < popup.digitCount; j++) {
									popup.glyph = (popup.digits[j] + 20) * 5;
									popup.canvas.drawRegion(popup.canvas.popNumImages, popup.posX + ((popup.digitCount - 1) * (popup.canvas.popNumInfo[popup.glyph + 3] >> 1)) - (popup.canvas.popNumInfo[popup.glyph + 3] * j), popup.posY, 33, 0, popup.canvas.popNumInfo[popup.glyph + 0], popup.canvas.popNumInfo[popup.glyph + 1], popup.canvas.popNumInfo[popup.glyph + 2], popup.canvas.popNumInfo[popup.glyph + 3], popup.canvas.popNumInfo[popup.glyph + 4]);
								}
							} else {
								for (byte j = 0; j < popup.digitCount; j++) {
									popup.glyph = (popup.digits[j] + 10) * 5;
									popup.canvas.drawRegion(popup.canvas.popNumImages, popup.posX + ((popup.digitCount - 1) * (popup.canvas.popNumInfo[popup.glyph + 3] >> 1)) - (popup.canvas.popNumInfo[popup.glyph + 3] * j), popup.posY, 33, 0, popup.canvas.popNumInfo[popup.glyph + 0], popup.canvas.popNumInfo[popup.glyph + 1], popup.canvas.popNumInfo[popup.glyph + 2], popup.canvas.popNumInfo[popup.glyph + 3], popup.canvas.popNumInfo[popup.glyph + 4]);
								}
							}
							// Age is raised only for number popups, since only critical numbers
							// read it.
							popup.age++;
							break;
					}
					// Each drawn frame lowers life by one and moves the popup by its velocity.
					popup.life--;
					popup.posX += popup.velX;
					popup.posY += popup.velY;
				}
			}
		}
	}

	/**
	 * Per-frame attack logic. Hits are checked, then row events fire, then the spriteId's
	 * behaviour runs.
	 */
	public final void updateAttack() {
		if (this.extraTicks == 0 && this.state == 5) {
			// Runs before the events and switch below, so hitTarget already reflects this frame's
			// hit.
			this.engine.roleScene.checkAttack(this);
			triggerEvents(this.paletteA[this.mirrorMode][this.cachedLayer][0]);
			switch (this.spriteId) {
				// On connecting, it chains straight into a picked move set, or into the next row
				// when pickMove returns -1.
				case -15: {
					if (this.hitTarget != -1) {
						this.targetIndex = this.engine.roleScene.pickMove();
						if (this.targetIndex == -1) {
							setActionAt(this.mirrorMode, this.cachedLayer + 1);
							break;
						}
						setActionAt(this.targetIndex, 0);
					}
					break;
				}
				// pull nearby sprites toward this fighter
				case -14:
				case -13: {
					Battle battle = this.engine.roleScene;
					for (int i = 0; i < battle.enemies.length; i++) {
						// Any enemy or prop within 150 in x and 50 in depth is drawn in. It moves
						// 10 in x while more than 50 away and 5 in depth while more than 10 away.
						// An enemy at x + 120 moves to x + 110.
						if (battle.enemies[i].offsetX > this.offsetX - 150 && battle.enemies[i].offsetX < this.offsetX + 150 && battle.enemies[i].offsetZ > this.offsetZ - 50
								&& battle.enemies[i].offsetZ < this.offsetZ + 50) {
							if (battle.enemies[i].offsetX < this.offsetX - 50) {
								battle.enemies[i].offsetX += 10;
							} else if (battle.enemies[i].offsetX > this.offsetX + 50) {
								battle.enemies[i].offsetX -= 10;
							}
							if (battle.enemies[i].offsetZ < this.offsetZ - 10) {
								battle.enemies[i].offsetZ += 5;
							} else if (battle.enemies[i].offsetZ > this.offsetZ + 10) {
								battle.enemies[i].offsetZ -= 5;
							}
						}
					}
					for (int i = 0; i < battle.props.length; i++) {
						if (battle.props[i].offsetX > this.offsetX - 150 && battle.props[i].offsetX < this.offsetX + 150 && battle.props[i].offsetZ > this.offsetZ - 50
								&& battle.props[i].offsetZ < this.offsetZ + 50) {
							if (battle.props[i].offsetX < this.offsetX - 50) {
								battle.props[i].offsetX += 10;
							} else if (battle.props[i].offsetX > this.offsetX + 50) {
								battle.props[i].offsetX -= 10;
							}
							if (battle.props[i].offsetZ < this.offsetZ - 10) {
								battle.props[i].offsetZ += 5;
							} else if (battle.props[i].offsetZ > this.offsetZ + 10) {
								battle.props[i].offsetZ -= 5;
							}
						}
					}
					break;
				}
				// Once grounded it picks a follow-up move, or returns to rest when none exists.
				case -12:
					if (this.offsetY == 0) {
						this.targetIndex = this.engine.roleScene.pickMove();
						if (this.targetIndex == -1) {
							this.cachedLayer = 0;
							changeState((byte) 0, (byte) 0, (byte) 0, 0);
							break;
						}
						setActionAt(this.targetIndex, 0);
						advanceMoving();
					}
					break;
				// Ends the attack and returns to rest on landing.
				case 4:
					if (this.offsetY == 0) {
						this.cachedLayer = 0;
						changeState((byte) 0, (byte) 0, (byte) 0, 0);
					}
					break;
				// Moves on to the next row on landing.
				case 6: {
					if (this.offsetY == 0)
						setActionAt(this.mirrorMode, this.cachedLayer + 1);
				}
				break;
				// Grabbing: the player grabs the enemy it hit, and any other fighter grabs the
				// player. The row skips two ahead and the held fighter is snapped to this
				// position.
				case 13: {
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
						this.setActionAt(this.mirrorMode, this.cachedLayer + 2);
						this.child.setOffsets(this.offsetX, this.offsetY, this.offsetZ);
					}
				}
				break;
				// Holds the child at this fighter's position each frame. On landing it applies the
				// child's stored lastDamage and critical flag, shakes the camera and checks for
				// death.
				case 15:
					this.child.setOffsets(this.offsetX, this.offsetY, this.offsetZ);
					if (this.offsetY == 0) {
						setActionAt(this.mirrorMode, this.cachedLayer + 1);
						this.engine.camera.shake(0, 5, 5, 1);
						((Fighter) this.child).changeHp(-((Fighter) this.child).lastDamage);
						((Fighter) this.child).spawnDamage(((Fighter) this.child).lastDamage, ((Fighter) this.child).critical);
						if (((Fighter) this.child).isDead()) {
							this.engine.roleScene.onFighterDown((Fighter) this.child);
						}
					}
					break;
				// Takes hold of the target and fires event group 1. That group's entries with
				// column 11 set to 1 affect the held fighter.
				case 17:
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
						this.triggerEvents((byte) 1);
					}
					break;
				// Stays pinned to the bottom centre of the camera view on every frame of this row.
				case 20: {
					this.setOffsets(this.engine.camera.screenX + (this.engine.camera.viewWidth >> 1), this.offsetY, this.engine.camera.screenY + this.engine.camera.viewHeight);
				}
				break;
				case 21: {
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
						this.child.setOffsets(this.offsetX, this.offsetY, this.offsetZ);
					}
				}
				break;
				// walk toward the player
				case 23: {
					Fighter player = this.engine.roleScene.player;
					// Counts how many axes are within range, 30 in x and 10 in depth. The next row
					// starts only when both are.
					byte aligned = 0;
					if (this.offsetX < player.offsetX - 30) {
						this.offsetX += this.hitOffset[0];
						this.setDirection((byte) 1);
					} else if (this.offsetX > player.offsetX + 30) {
						this.offsetX -= this.hitOffset[0];
						this.setDirection((byte) -1);
					} else {
						aligned++;
					}
					if (this.offsetZ < player.offsetZ - 10)
						this.offsetZ += this.hitOffset[1];
					else if (this.offsetZ > player.offsetZ + 10)
						this.offsetZ -= this.hitOffset[1];
					else
						aligned++;
					if (aligned == 2) {
						this.setActionAt(this.mirrorMode, this.cachedLayer + 1);
					}
				}
				break;
				case 24: {
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
					}
				}
				break;
				// Grabs the player at height 12 once hit, and goes to the next row.
				case 30: {
					if (this.hitTarget != -1) {
						this.child = this.engine.roleScene.player;
						this.child.setOffsets(this.offsetX, 12, this.offsetZ);
						this.setActionAt(this.mirrorMode, this.cachedLayer + 1);
					}
				}
				break;
				// carry the grabbed target toward the owner
				case 31: {
					// frameTicks 0 freezes the child's animation while it is carried.
					this.child.frameTicks = 0;
					if (((Fighter) this.child).stunTimer != 0) {
						boolean arrived;
						Sprite carried = this.child;
						Sprite anchor = this.parent;
						// Both fighters step toward the parent until within 40 units in x. Depth
						// steps also block arrival, but depth alone never sets arrived.
						if (this.offsetX < anchor.offsetX - 40) {
							this.offsetX += this.hitOffset[0];
							this.setDirection((byte) 1);
							carried.offsetX += this.hitOffset[0];
							carried.setDirection((byte) 1);
							arrived = false;
						} else if (this.offsetX > anchor.offsetX + 40) {
							this.offsetX -= this.hitOffset[0];
							this.setDirection((byte) -1);
							carried.offsetX -= this.hitOffset[0];
							carried.setDirection((byte) -1);
							arrived = false;
						} else {
							arrived = true;
						}
						if (this.offsetZ < anchor.offsetZ - 10) {
							this.offsetZ += this.hitOffset[1];
							carried.offsetZ += this.hitOffset[1];
							arrived = false;
						} else if (this.offsetZ > anchor.offsetZ + 10) {
							this.offsetZ -= this.hitOffset[1];
							carried.offsetZ -= this.hitOffset[1];
							arrived = false;
						}
						if (!arrived) break;
					}
					// Reached when the child is no longer stunned or the parent has been reached.
					// A child in stagger pose (pivotX 4) is put down on the ground.
					this.setActionAt(this.mirrorMode, this.cachedLayer + 1);
					if (((Fighter) this.child).pivotX == 4) {
						this.child.setOffsets(this.offsetX, 0, this.offsetZ);
					}
				}
				break;
				// Grabs the hit target and places it by throwOffsets for the current frame, in
				// front of this fighter, with 100 untouchable ticks.
				case 33: {
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
						this.child.setStance((byte) 0, (byte) 0);
						this.child.setOffsets(this.offsetX + this.direction * this.engine.roleScene.throwOffsets[this.actionFrame], 0, this.offsetZ);
						((Fighter) this.child).untouchableTicks = 100;
					}
				}
				break;
				// Continues the throw, using throwOffsets entries from index 4 onward.
				case 34: {
					this.child.frameTicks = 0;
					this.child.setOffsets(this.offsetX + this.direction * this.engine.roleScene.throwOffsets[this.actionFrame + 4], 0, this.offsetZ);
				}
				break;
				// The held target turns to face this fighter and takes stagger pose 3 with no
				// motion.
				case 35: {
					if (this.hitTarget != -1) {
						if (this.spriteType == 0) {
							this.child = this.engine.roleScene.enemies[this.hitTarget];
						} else {
							this.child = this.engine.roleScene.player;
						}
						this.child.setDirection((byte) (-this.direction));
						((Fighter) this.child).changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.child.actionIndex = 3;
						this.child.setStance((byte) 0, (byte) 0);
						this.child.pivotX = 4;
						((Fighter) this.child).untouchableTicks = 100;
					}
				}
				break;
				// liftOffsets gives x at index actionFrame and height at actionFrame + 3.
				case 36: {
					this.child.frameTicks = 0;
					this.child.setOffsets(this.offsetX + this.direction * this.engine.roleScene.liftOffsets[this.actionFrame], this.engine.roleScene.liftOffsets[this.actionFrame + 3], this.offsetZ);
				}
				break;
				// 调整位置
				case 37: {
					// Carries the child carryDistance ahead at the height for this frame. Once the
					// child's x falls outside the map's x range, it loses its untouchable ticks
					// and the row advances.
					this.child.frameTicks = 0;
					this.child.setDirection((byte) (-this.direction));
					Battle battle = this.engine.roleScene;
					Sprite carried = this.child;
					carried.setOffsets(this.offsetX + this.direction * battle.carryDistance, battle.carryHeights[this.actionFrame], this.offsetZ);
					boolean outside = true;
					if (carried.offsetX > battle.engine.mapScene.bounds[0][0] && carried.offsetX <= battle.engine.mapScene.bounds[0][2] + battle.engine.mapScene.bounds[0][0])
						outside = false;
					if (outside) {
						((Fighter) this.child).untouchableTicks = 0;
						this.setActionAt(this.mirrorMode, this.cachedLayer + 1);
					}
				}
				break;
				// Keeps the player pinned to this fighter.
				case 40: {
					this.engine.roleScene.player.setOffsets(this.offsetX, this.offsetY, this.offsetZ);
				}
				break;
			}
		}
	}

	// 确定逐帧特殊事件
	public final void triggerEvents(byte group) {
		// A negative group fires nothing. Each entry of paletteB[group] fires when its column 2
		// matches actionFrame and its column 3 matches frameTicks. Column 0 picks spawnEffect (0)
		// or applyEffect (1).
		if (group >= 0) {
			for (byte i = 0; i < this.paletteB[(int) group].length; i++) {
				if (this.paletteB[(int) group][(int) i][2] == this.actionFrame && this.paletteB[(int) group][(int) i][3] == this.frameTicks) {
					switch (this.paletteB[(int) group][(int) i][0]) {
						case 0:
							this.engine.roleScene.spawnEffect(this, this, this.paletteB[(int) group][(int) i]);
							break;
						case 1:
							// Column 11 picks the target of applyEffect: 0 is this fighter and 1
							// is the held child.
							if (this.paletteB[(int) group][(int) i][11] == 0) {
								this.engine.roleScene.applyEffect(this, this, this.paletteB[(int) group][(int) i]);
							} else if (this.paletteB[(int) group][(int) i][11] == 1) {
								this.engine.roleScene.applyEffect(this, this.child, this.paletteB[(int) group][(int) i]);
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Sets the buff's bit and resets its timer from buffDurations. Reapplying an active buff
	 * refreshes the timer but does not stack bonuses. A dead fighter loses all buffs instead, and
	 * -1 applies nothing.
	 */
	public final void applyBuff(byte buff) {
		if (isDead()) {
			this.clearBuffs();
		} else if (buff == -1) {
			return;
		} else {
			switch (buff) {
				// 中毒
				case 0: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					if (this.spriteType == 0) {
						this.showText("中毒", 10);
					}
				}
				break;
				// 减速
				case 1: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					// Only a fighter already walking is slowed at once. Later walks are halved by
					// changeState(1).
					switch (this.state) {
						case 1:
							this.boundX = (short) (this.boundX * 50 / 100);
							this.boundDepth = (short) (this.boundDepth * 50 / 100);
							break;
					}
					if (this.spriteType == 0) {
						this.showText("减速", 10);
					}
				}
				break;
				// 眩晕
				case 2: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					// aiState 7 marks the stun. tickBuffs keeps aiTimer at 0 until it ends.
					this.aiState = 7;
					this.aiTimer = 0;
					if (this.spriteType == 0) {
						this.showText("眩晕", 10);
					}
				}
				break;
				// 反向
				case 3: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					this.showText("反向", 10);
				}
				break;
				// 封技
				case 4: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					this.showText("封技", 10);
				}
				break;
				// 攻击上升
				case 5: {
					// The attack bonus is half the base, so 40 gives 20, and it is set only when
					// the bit is not already on.
					if ((this.buffMask & 0x20) == 0) {
						this.curAtk[1] = this.curAtk[0] >> 1;
					}
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					this.showText("攻击上升", 10);
				}
				break;
				// 防御上升
				case 6: {
					if ((this.buffMask & 0x40) == 0) {
						this.curDef[1] = this.curDef[0] >> 1;
					}
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					this.showText("防御上升", 10);
				}
				break;
				// 移动加速
				case 7: {
					// The speed bonus is added once. A fighter that is walking picks up the new
					// speed at once.
					if ((this.buffMask & 0x80) == 0) {
						this.hitOffset[0] += 4;
						this.hitOffset[1] += 2;
						if (this.state == 1) {
							this.setBounds(this.hitOffset[0], 0, 0, 0, this.hitOffset[1], 0);
						}
					}
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					this.showText("移动加速", 10);
				}
				break;
				// 内力无限
				case 8: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
					// Fills base MP up to maxMp[1], the mirror of the maximum.
					this.curMp[0] = this.maxMp[1];
					this.showText("内力无限", 10);
				}
				break;
				// Buff 9 only sets its bit and timer, with no text.
				case 9: {
					this.buffMask |= 1 << buff;
					this.dashTimers[(int) buff] = this.engine.roleScene.buffDurations[(int) buff];
				}
				break;
			}
		}
	}

	public final void setMoveIndex(byte index) {
		this.frameIndex = index;
		// comboFlag for each move index sits at fighterData[15 + index].
		this.comboFlag = this.fighterData[this.frameIndex + 15];
		this.resetAi();
	}

	/**
	 * Sets up the attack angle and spawn point and resets the attack counters, with frameTick
	 * starting at 10.
	 */
	public final void startAttack(byte angle) {
		this.attackAngle = angle;
		this.frameTick = 10;
		this.attackPhase = 0;
		this.attackStep = 0;
		this.spawnX = this.offsetX;
		// Facing left adds 8 to the angle and puts the spawn 35 units left. Angle 2 at x 100
		// facing -1 gives angle 10 and spawnX 65.
		if (this.direction == -1) {
			this.attackAngle += 8;
			this.spawnX = (short) (this.spawnX - 35);
		} else {
			this.spawnX = (short) (this.spawnX + 35);
		}
		// The spawn height is 10 below head height, measured from the depth line.
		this.spawnY = (short) (this.offsetZ - this.headHeight + 10);
	}

	/**
	 * Works out the attack's power, its buff from hitLayer and whether it is critical, before hits
	 * are checked.
	 */
	public final void prepareAttack() {
		// Both attack slots are summed and scaled by powerPercent before randomInt(6) is added.
		// Attack 40 plus 20 at 120 percent gives 72 before the random part.
		this.attackPower = (short) (this.curAtk[0] + this.curAtk[1]);
		this.attackPower = (short) (this.attackPower * this.powerPercent / 100);
		this.attackPower += GameData.randomInt(6);
		this.hitBuff = this.engine.roleScene.stunFor(this.hitLayer);
		// Critical when randomIndex(100) is below the sum of both crit rate slots.
		if (GameData.randomIndex(100) < this.critRate[0] + this.critRate[1])
			this.critHit = true;
		else
			this.critHit = false;
	}

	/**
	 * Removes the movement speed bonus only if bit 0x80 was on, then clears every bit and both
	 * stat bonuses.
	 */
	public final void clearBuffs() {
		if ((this.buffMask & 0x80) != 0) {
			this.hitOffset[0] -= 4;
			this.hitOffset[1] -= 2;
		}
		this.buffMask = 0;
		this.curAtk[1] = 0;
		this.curDef[1] = 0;
	}

	/**
	 * Counts down each active buff's timer. The XOR clears a bit when its timer reaches 0. A dead
	 * fighter loses all buffs instead.
	 */
	public final void tickBuffs() {
		if (isDead()) {
			this.clearBuffs();
		} else {
			// 中毒
			if ((this.buffMask & 1) != 0) {
				this.dashTimers[0]--;
				if (this.dashTimers[0] == 0) {
					this.buffMask ^= 1;
				}
				// Poison deals 20 on every tick where the remaining timer is a multiple of 10,
				// including 0. A duration of 35 hits at 30, 20, 10 and 0, four times in all.
				if (this.dashTimers[0] % 10 == 0) {
					this.damage = 20;
					this.changeHp(-(this.damage));
					this.spawnDamage(this.damage, false);
					if (this.isDead()) {
						this.buffMask = 0;
						this.changeState((byte) 3, (byte) 0, (byte) 0, 0);
						this.actionIndex = 5;
						this.loadStats(1);
						this.pivotX = 5;
					}
				}
			}
			// 减速
			if ((this.buffMask & 2) != 0) {
				this.dashTimers[1]--;
				if (this.dashTimers[1] == 0) {
					this.buffMask ^= 2;
					// When the slow ends on a walking fighter, full walk speed is restored at
					// once.
					if (this.state == 1) {
						this.setBounds(this.hitOffset[0], 0, 0, 0, this.hitOffset[1], 0);
					}
				}
			}
			// 眩晕
			if ((this.buffMask & 4) != 0) {
				// While stunned, the AI timer is held at 0, and aiState goes back to 0 when the
				// stun ends.
				this.aiTimer = 0;
				this.dashTimers[2]--;
				if (this.dashTimers[2] == 0) {
					this.buffMask ^= 4;
					this.aiState = 0;
				}
			}
			// 反向
			if ((this.buffMask & 8) != 0) {
				this.dashTimers[3]--;
				if (this.dashTimers[3] == 0) {
					this.buffMask ^= 8;
					// The end of buff 3 calls walkByArrows, the same call changeState(0) makes for
					// the player.
					this.engine.roleScene.walkByArrows(this);
				}
			}
			// 攻击上升
			if ((this.buffMask & 0x20) != 0) {
				this.dashTimers[5]--;
				if (this.dashTimers[5] == 0) {
					this.buffMask ^= 0x20;
					this.curAtk[1] = 0;
				}
			}
			// 防御上升
			if ((this.buffMask & 0x40) != 0) {
				this.dashTimers[6]--;
				if (this.dashTimers[6] == 0) {
					this.buffMask ^= 0x40;
					this.curDef[1] = 0;
				}
			}
			// 封技
			if ((this.buffMask & 0x10) != 0) {
				this.dashTimers[4]--;
				if (this.dashTimers[4] == 0) {
					this.buffMask ^= 0x10;
				}
			}
			// 移动加速
			if ((this.buffMask & 0x80) != 0) {
				this.dashTimers[7]--;
				if (this.dashTimers[7] == 0) {
					this.buffMask ^= 0x80;
					// Takes back the speed bonus that buff 7 added when it started.
					this.hitOffset[0] -= 4;
					this.hitOffset[1] -= 2;
				}
			}
			// 内力无限
			if ((this.buffMask & 0x100) != 0) {
				this.dashTimers[8]--;
				if (this.dashTimers[8] == 0) {
					this.buffMask ^= 0x100;
				}
			}
			if ((this.buffMask & 0x200) != 0) {
				this.dashTimers[9]--;
				if (this.dashTimers[9] == 0) {
					this.buffMask ^= 0x200;
				}
			}
		}
	}

	/**
	 * Draws a 10-high ellipse centred on the depth line, whatever the jump height, using x and
	 * width from columns 0 and 2 of computeFrame(1).
	 */
	public final void drawShadow() {
		short[] frame = computeFrame((byte) 1);
		engine.fillArc(0x3d3d3d, frame[0], this.offsetZ - 5, frame[2], 10, 0, 360);
	}

	/**
	 * Dead means base HP is 0 or below. changeHp never lets it go under 0.
	 */
	public final boolean isDead() {
		return (this.curHp[0] <= 0);
	}

	/**
	 * Each hit renews a 30-tick window, and rage resets when that window runs out. The tenth hit
	 * caps rage at 10 and sets 30 untouchable ticks.
	 */
	public final void addRage() {
		this.rage = (byte) (this.rage + 1);
		if (this.rage > 9) {
			this.rage = 10;
			this.untouchableTicks = 30;
		}
		this.rageTimer = 30;
	}
}
