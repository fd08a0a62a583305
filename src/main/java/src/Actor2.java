package src;

final class Actor2 {
   String label;
   int timer;
   short posX;
   byte dirX;
   byte dirY;
   short posY;
   byte stateA;
   byte stateB;
   byte flagA;
   byte flagB;
   boolean visible;
   byte[] slots = new byte[5];
   GameScreen canvas;

   public Actor2(GameScreen canvas) {
      this.canvas = canvas;
   }

   /**
    * x and y are narrowed to short, so values outside -32768..32767 wrap. dirX and stateA are left
    * unchanged.
    */
   final void setState(byte dirY, byte stateB, byte flagA, int x, int y) {
      this.posX = (short)x;
      this.posY = (short)y;
      this.stateB = stateB;
      this.flagA = flagA;
      this.dirY = dirY;
   }
}
