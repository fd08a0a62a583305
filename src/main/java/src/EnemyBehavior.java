/*
 * Steers enemy Fighters toward or around the player Fighter, one tick at a time. updateBehavior
 * runs a state machine on each fighter's aiState. State 0 rolls GameData.randomIndex(100) against
 * running sums of the fighter's moveTable row to pick an action. States 1 to 12 then approach,
 * wait, roam or back off, counting ticks in aiTimer and returning to state 0 through resetAi.
 * Movement goes through the private helpers, which call changeState, setStance and setDirection on
 * the fighter. The player field is read without a null check, so it must be set before
 * updateBehavior runs; advance is a separate static stepper for a WalkState over a byte table.
 */
package src;

public final class EnemyBehavior {
   /**
    * Holds the latest draw from rollRandom. updateBehavior reads it right after each roll, so each
    * comparison chain uses a single draw.
    */
   int roll;
   byte phase;
   byte step;
   /**
    * Target that every distance and facing test in updateBehavior is measured against.
    */
   Fighter player;
   final byte[][][] behaviorTable = new byte[][][]{{{24, 3}, {17, 1}, {15, 2}, {8, 0}, {24, 3}, {14, 1}, {15, 2}, {17, 1}, {24, 3}, {12, 0}, {15, 2}, {8, 0}}, {{15, 2}, {8, 0}, {24, 3}, {17, 1}, {15, 2}, {10, 0}, {24, 3}, {8, 0}, {15, 2}, {12, 1}, {24, 3}, {17, 1}}, {{17, 1}, {15, 2}, {8, 0}, {24, 3}, {14, 1}, {15, 2}, {17, 1}, {24, 3}, {12, 0}, {15, 2}, {8, 0}, {24, 3}}, {{8, 0}, {24, 3}, {17, 1}, {15, 2}, {10, 0}, {24, 3}, {8, 0}, {15, 2}, {12, 1}, {24, 3}, {17, 1}, {15, 2}}, {{38, 1}, {12, 0}}, {{32, 3}, {5, 2}}, {{13, 2}, {37, 3}}, {{41, 2}, {79, 3}}, {{14, 0}, {45, 1}}, {{38, 2}, {72, 3}}, {{76, 3}, {45, 2}}, {{3, 2}, {31, 3}}, {{40, 3}, {12, 2}}, {{14, 2}, {29, 3}}, {{33, 1}, {12, 0}}, {{23, 1}, {14, 0}}, {{13, 1}, {5, 0}}, {{22, 3}, {15, 2}}, {{32, 3}, {13, 2}}, {{27, 1}, {18, 0}}, {{48, 1}, {39, 0}}, {{13, 1}, {5, 0}}, {{18, 2}, {25, 3}}, {{20, 1}, {10, 0}}, {{18, 3}, {13, 2}}};
   /**
    * Supplies transActive, which pauses updateBehavior, and mapScene.bounds[0], which is read as x
    * origin, z origin, x extent and z extent.
    */
   GameScreen game;

   public EnemyBehavior(GameScreen game) {
      this.game = game;
   }

   /**
    * Increments frameB before reading, so a WalkState whose frameB is 0 first acts on row 1, and
    * past the last row it wraps to 0. The row's second byte selects one of four setState calls,
    * whose last two arguments are (0,-1), (0,1), (-1,0) or (1,0). Any other value changes only
    * frameB.
    */
   public static void advance(WalkState walkState, byte[][] table) {
      if(++walkState.frameB == table.length) {
         walkState.frameB = 0;
      }

      switch(table[walkState.frameB][1]) {
      case 0:
         walkState.setState((byte)1, (byte)0, (byte)-1);
         break;
      case 1:
         walkState.setState((byte)1, (byte)0, (byte)1);
         break;
      case 2:
         walkState.setState((byte)1, (byte)-1, (byte)0);
         break;
      case 3:
         walkState.setState((byte)1, (byte)1, (byte)0);
      }

   }

   /**
    * Puts the fighter in state 1 if needed, then sets a z-only stance whose sign points at the
    * player's offsetZ. For example, fighter z 10 and player z 30 give (0, 1), and equal z gives
    * (0, 0).
    */
   private void alignVertical(Fighter fighter) {
      if(fighter.state != 1) {
         fighter.changeState((byte)1, (byte)0, (byte)0, 0);
      }

      if(fighter.offsetZ < this.player.offsetZ) {
         fighter.setStance((byte)0, (byte)1);
      } else if(fighter.offsetZ > this.player.offsetZ) {
         fighter.setStance((byte)0, (byte)-1);
      } else {
         fighter.setStance((byte)0, (byte)0);
      }
   }

   /**
    * Same as alignVertical on the x axis, with the sign in the first stance argument.
    */
   private void alignHorizontal(Fighter fighter) {
      if(fighter.state != 1) {
         fighter.changeState((byte)1, (byte)0, (byte)0, 0);
      }

      if(fighter.offsetX < this.player.offsetX) {
         fighter.setStance((byte)1, (byte)0);
      } else if(fighter.offsetX > this.player.offsetX) {
         fighter.setStance((byte)-1, (byte)0);
      } else {
         fighter.setStance((byte)0, (byte)0);
      }
   }

   /**
    * Direction is 1 only when the player is strictly to the right; equal x gives -1.
    */
   private void faceTowardPlayer(Fighter fighter) {
      fighter.setDirection(this.player.offsetX - fighter.offsetX > 0?(byte)1:-1);
   }

   public final void rollRandom() {
      this.roll = GameData.randomIndex(100);
   }

   /**
    * Runs only outside transitions and while the fighter is in state 0 or 1. aiState selects
    * both the branch and the moveData row, and aiTimer counts the ticks spent in the current
    * action.
    */
   public final void updateBehavior(Fighter fighter) {
      if(!this.game.transActive && (fighter.state == 0 || fighter.state == 1)) {
         // moveData[0] is a tick limit in every state except 0. In state 0, elements 0 to 12 serve
         // as weights and thresholds for the picks.
         byte[] moveData = fighter.moveTable[fighter.aiState];
         switch(fighter.aiState) {
         case 0:

            // The first roll picks a category by running sums of moveData[0..3]. With weights 30,
            // 20, 10 and 25, a roll of 25 picks a move, 40 the wait state 7, 55 the approach
            // states 8/9, 70 the roam states 10/11, and 85 or more the retreat state 12.
            this.rollRandom();
				 if(this.roll < moveData[0]) {
					 // A second roll picks one of moves 1 to 6 by running sums of moveData[5..10].
					 this.rollRandom();
					 if(this.roll < moveData[5]) {
						 fighter.aiState = 1;
					 } else if(this.roll < moveData[5] + moveData[6]) {
						 fighter.aiState = 2;
					 } else if(this.roll < moveData[5] + moveData[6] + moveData[7]) {
						 fighter.aiState = 3;
					 } else if(this.roll < moveData[5] + moveData[6] + moveData[7] + moveData[8]) {
						 fighter.aiState = 4;
					 } else if(this.roll < moveData[5] + moveData[6] + moveData[7] + moveData[8] + moveData[9]) {
						 fighter.aiState = 5;
					 } else if(this.roll < moveData[5] + moveData[6] + moveData[7] + moveData[8] + moveData[9] + moveData[10]) {
						 fighter.aiState = 6;
					 }

					 // A move whose cooldown is -1 or still above 0 is replaced by move 1.
					 if(fighter.cooldowns[fighter.aiState - 1] == -1 || fighter.cooldowns[fighter.aiState - 1] > 0) {
						 fighter.aiState = 1;
					 }

					 fighter.aiTimer = 0;
					 break;
				 }

				 if(this.roll < moveData[0] + moveData[1]) {
					 fighter.aiState = 7;
					 fighter.aiTimer = 0;
					 break;
				 }

				 if(this.roll < moveData[0] + moveData[1] + moveData[2]) {
					 // moveData[11] is the threshold for state 8, which closes the x gap before z;
					 // otherwise state 9 closes z first.
					 this.rollRandom();
					 if(this.roll < moveData[11]) {
						 fighter.aiState = 8;
					 } else {
						 fighter.aiState = 9;
					 }

					 fighter.aiTimer = 0;
					 break;
				 }

				 if(this.roll < moveData[0] + moveData[1] + moveData[2] + moveData[3]) {
					 this.rollRandom();
					 // In states 10, 11 and 12, towardMin is a direction flag: true moves toward
					 // smaller x or z.
					 if(this.roll < moveData[12]) {
						 fighter.aiState = 10;
						 // The roam starts heading away from the player along x; state 11 below
						 // likewise heads away along z.
						 if(fighter.offsetX < this.player.offsetX) {
							 fighter.towardMin = true;
						 } else {
							 fighter.towardMin = false;
						 }
						 break;
					 } else {
						 fighter.aiState = 11;
						 if(fighter.offsetZ < this.player.offsetZ) {
							 fighter.towardMin = true;
						 } else {
							 fighter.towardMin = false;
						 }
						 break;
					 }
				 } else {
					 fighter.aiState = 12;
					 fighter.aiTimer = 0;
					 // Back away from the player on the side with room, otherwise end the action
					 if(fighter.offsetX > this.player.offsetX && this.player.offsetX > this.game.mapScene.bounds[0][0] + fighter.attrTable[0][0]) {
						 fighter.towardMin = true;
					 } else if(fighter.offsetX <= this.player.offsetX && this.player.offsetX < this.game.mapScene.bounds[0][0] + this.game.mapScene.bounds[0][2] - fighter.attrTable[0][0]) {
						 fighter.towardMin = false;
					 } else {
						 fighter.resetAi();
					 }
					 break;
				 }
			 case 1:
			 case 2:
			 case 3:
			 case 4:
			 case 5:
			 case 6: {
            // attrs holds this move's limits: [0] is the nearest allowed x gap, [1] the farthest x
            // gap, [2] the z tolerance, and [3] the cooldown set on use.
            short[] attrs = fighter.attrTable[fighter.aiState];
            // Within moveData[0] ticks, the fighter lines up on z first, then moves into the x
            // band between attrs[0] and attrs[1], and fires once both hold. With attrs[0] 20 and
            // attrs[1] 60, an x gap of 10 backs off, 80 approaches and 40 attacks.
            if(fighter.aiTimer < moveData[0]) {
               if(Math.abs(fighter.offsetZ - this.player.offsetZ) > attrs[2]) {
                  this.alignVertical(fighter);
                  this.faceTowardPlayer(fighter);
               } else if(Math.abs(fighter.offsetX - this.player.offsetX) < attrs[0]) {
                  if(fighter.state != 1) {
                     fighter.changeState((byte)1, (byte)0, (byte)0, 0);
                  }

                  // When the player is within attrs[0] of the left or right edge, the fighter
                  // moves toward the open side instead of backing away from the player.
                  if(this.player.offsetX < this.game.mapScene.bounds[0][0] + attrs[0]) {
                     fighter.setStance((byte)1, (byte)0);
                  } else if(this.player.offsetX > this.game.mapScene.bounds[0][0] + this.game.mapScene.bounds[0][2] - attrs[0]) {
                     fighter.setStance((byte)-1, (byte)0);
                  } else if(fighter.offsetX < this.player.offsetX) {
                     fighter.setStance((byte)-1, (byte)0);
                  } else if(fighter.offsetX > this.player.offsetX) {
                     fighter.setStance((byte)1, (byte)0);
                  } else {
                     // At equal x it keeps stepping in its current direction.
                     fighter.setStance(fighter.direction, (byte)0);
                  }

                  this.faceTowardPlayer(fighter);
               } else if(Math.abs(fighter.offsetX - this.player.offsetX) > attrs[1]) {
                  this.alignHorizontal(fighter);
                  this.faceTowardPlayer(fighter);
               } else {
                  this.faceTowardPlayer(fighter);
                  fighter.setActionAt(moveData[1], 0);
                  // The cooldown index is aiState - 1, so moves 1–6 use entries 0–5.
                  fighter.cooldowns[fighter.aiState - 1] = attrs[3];
                  // resetAi runs after the cooldown is stored, so the next tick starts a fresh
                  // pick in state 0.
                  fighter.resetAi();
               }

               // aiTimer grows only while the limit holds, and the move is abandoned once aiTimer
               // reaches moveData[0].
               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         }
         case 7:
            // Wait state: the fighter stands in state 0 for moveData[0] ticks, then picks again.
            if(fighter.state != 0) {
               fighter.changeState((byte)0, (byte)0, (byte)0, 0);
            }

            if(fighter.aiTimer < moveData[0]) {
               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         case 8:
            if(fighter.aiTimer < moveData[0]) {
               // Approach with x first. It stops once within moveData[1] on x and moveData[2] on
               // z, stands in state 0 and returns to the pick.
               if(Math.abs(fighter.offsetX - this.player.offsetX) > moveData[1]) {
                  this.alignHorizontal(fighter);
                  this.faceTowardPlayer(fighter);
               } else if(Math.abs(fighter.offsetZ - this.player.offsetZ) > moveData[2]) {
                  this.alignVertical(fighter);
               } else {
                  fighter.changeState((byte)0, (byte)0, (byte)0, 0);
                  fighter.resetAi();
               }

               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         case 9:
            if(fighter.aiTimer < moveData[0]) {
               // Same as state 8, but closes the z gap before the x gap.
               if(Math.abs(fighter.offsetZ - this.player.offsetZ) > moveData[2]) {
                  this.alignVertical(fighter);
               } else if(Math.abs(fighter.offsetX - this.player.offsetX) > moveData[1]) {
                  this.alignHorizontal(fighter);
                  this.faceTowardPlayer(fighter);
               } else {
                  fighter.changeState((byte)0, (byte)0, (byte)0, 0);
                  fighter.resetAi();
               }

               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         case 10:
            // Roam along x. The edge test uses ==, so the switch to state 11 happens only when
            // offsetX equals a bound. At an edge the fighter turns onto z toward the player's
            // side, and aiTimer keeps counting across the switch.
            if(fighter.aiTimer < moveData[0]) {
               if(fighter.state != 1) {
                  fighter.changeState((byte)1, (byte)0, (byte)0, 0);
               }

               if(fighter.towardMin) {
                  fighter.setStance((byte)-1, (byte)0);
                  fighter.setDirection((byte)-1);
                  if(fighter.offsetX == this.game.mapScene.bounds[0][0]) {
                     fighter.aiState = 11;
                     if(fighter.offsetZ < this.player.offsetZ) {
                        fighter.towardMin = false;
                        fighter.setStance((byte)0, (byte)1);
                     } else {
                        fighter.setStance((byte)0, (byte)-1);
                        fighter.towardMin = true;
                     }
                  }
               } else if(!fighter.towardMin) {
                  fighter.setStance((byte)1, (byte)0);
                  fighter.setDirection((byte)1);
                  if(fighter.offsetX == this.game.mapScene.bounds[0][0] + this.game.mapScene.bounds[0][2]) {
                     fighter.aiState = 11;
                     if(fighter.offsetZ < this.player.offsetZ) {
                        fighter.towardMin = false;
                        fighter.setStance((byte)0, (byte)1);
                     } else {
                        fighter.setStance((byte)0, (byte)-1);
                        fighter.towardMin = true;
                     }
                  }
               }

               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         case 11:
            // Mirror of state 10 on z: at a z edge it turns onto x toward the player and faces
            // that way.
            if(fighter.aiTimer < moveData[0]) {
               if(fighter.state != 1) {
                  fighter.changeState((byte)1, (byte)0, (byte)0, 0);
               }

               if(fighter.towardMin) {
                  fighter.setStance((byte)0, (byte)-1);
                  if(fighter.offsetZ == this.game.mapScene.bounds[0][1]) {
                     fighter.aiState = 10;
                     if(fighter.offsetX < this.player.offsetX) {
                        fighter.towardMin = false;
                        fighter.setStance((byte)1, (byte)0);
                        fighter.setDirection((byte)1);
                     } else {
                        fighter.towardMin = true;
                        fighter.setStance((byte)-1, (byte)0);
                        fighter.setDirection((byte)-1);
                     }
                  }
               } else if(!fighter.towardMin) {
                  fighter.setStance((byte)0, (byte)1);
                  if(fighter.offsetZ == this.game.mapScene.bounds[0][1] + this.game.mapScene.bounds[0][3]) {
                     fighter.aiState = 10;
                     if(fighter.offsetX < this.player.offsetX) {
                        fighter.towardMin = false;
                        fighter.setStance((byte)1, (byte)0);
                        fighter.setDirection((byte)1);
                     } else {
                        fighter.towardMin = true;
                        fighter.setStance((byte)-1, (byte)0);
                        fighter.setDirection((byte)-1);
                     }
                  }
               }

               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
            break;
         case 12:
            // While within attrTable[0][1] of the player on z, it moves on z away from the player,
            // or toward the open side near a z edge. Otherwise it moves on x on the towardMin side,
            // while the player has room there, until it is attrTable[0][0] beyond the player.
            // Failing both, it stops and picks again.
            if(fighter.aiTimer < moveData[0]) {
               short[] attrs;
               // When too close on z, backing off becomes moving toward open space if the player
               // is within attrTable[0][1] of a z edge, as in moves 1 to 6.
               if(Math.abs(fighter.offsetZ - this.player.offsetZ) < fighter.attrTable[0][1]) {
                  attrs = fighter.attrTable[0];
                  if(fighter.state != 1) {
                     fighter.changeState((byte)1, (byte)0, (byte)0, 0);
                  }

                  if(this.player.offsetZ < this.game.mapScene.bounds[0][1] + attrs[1]) {
                     fighter.setStance((byte)0, (byte)1);
                  } else if(this.player.offsetZ > this.game.mapScene.bounds[0][1] + this.game.mapScene.bounds[0][3] - attrs[1]) {
                     fighter.setStance((byte)0, (byte)-1);
                  } else if(fighter.offsetZ < this.player.offsetZ) {
                     fighter.setStance((byte)0, (byte)-1);
                  } else {
                     fighter.setStance((byte)0, (byte)1);
                  }
               } else if(this.player.offsetX > this.game.mapScene.bounds[0][0] + fighter.attrTable[0][0] && fighter.towardMin && fighter.offsetX > this.player.offsetX - fighter.attrTable[0][0]) {
                  if(fighter.state != 1) {
                     fighter.changeState((byte)1, (byte)0, (byte)0, 0);
                  }

                  fighter.setStance((byte)-1, (byte)0);
                  this.faceTowardPlayer(fighter);
               } else if(this.player.offsetX < this.game.mapScene.bounds[0][0] + this.game.mapScene.bounds[0][2] - fighter.attrTable[0][0] && !fighter.towardMin && fighter.offsetX < this.player.offsetX + fighter.attrTable[0][0]) {
                  if(fighter.state != 1) {
                     fighter.changeState((byte)1, (byte)0, (byte)0, 0);
                  }

                  fighter.setStance((byte)1, (byte)0);
                  this.faceTowardPlayer(fighter);
               } else {
                  // Neither side qualifies, so the fighter stands and picks again.
                  fighter.changeState((byte)0, (byte)0, (byte)0, 0);
                  fighter.resetAi();
               }

               ++fighter.aiTimer;
            } else {
               fighter.resetAi();
            }
         }

      }
   }
}
