package src;

final class Actor2 {
   String label;
   int glyph;
   short posX;
   byte kind;
   byte life;
   short posY;
   byte digitCount;
   byte velX;
   byte velY;
   byte age;
   boolean critical;
   byte[] digits = new byte[5];
   GameScreen canvas;

   public Actor2(GameScreen canvas) {
      this.canvas = canvas;
   }

   /**
    * x and y are narrowed to short, so values outside -32768..32767 wrap. kind and digitCount are
    * left unchanged.
    */
   final void setState(byte life, byte velX, byte velY, int x, int y) {
      this.posX = (short)x;
      this.posY = (short)y;
      this.velX = velX;
      this.velY = velY;
      this.life = life;
   }
}
