/*
 * Sprite with a frame size and a mode switch. setMode 8 or 9 sets the state, action 0 or 1 and
 * direction -1, and every mode restarts the animation counters. getBounds returns a fresh
 * {offsetX, offsetZ, frameX, frameY} array.
 */
package src;

public final class Hero extends Sprite {
   short frameX;
   byte animStep;
   byte animTimer;
   short frameY;

   public Hero(GameScreen game) {
      super(game);
   }

   public final void setMode(byte mode) {
      switch(mode) {
      case 8:
         this.state = 8;
         this.actionIndex = 0;
         this.setDirection((byte)-1);
         break;
      case 9:
         this.state = 9;
         this.actionIndex = 1;
         this.setDirection((byte)-1);
      }

      this.actionFrame = 0;
      this.frameTicks = 0;
      this.animationEnded = false;
   }

   public final short[] getBounds() {
      return new short[]{this.offsetX, this.offsetZ, this.frameX, this.frameY};
   }
}
