/*
 * Draws wrapped text inside a fixed rectangle. When the text has more lines than fit, each
 * drawAndScroll call moves it up 2 units, and it restarts from the first position after the last
 * line has passed. init wraps the text through the engine and sets up the geometry, and every
 * calculation treats a line as 22 units high. clear drops the lines, after which drawAndScroll
 * draws nothing.
 */
package src;

public final class ScrollingText {
   private short textX;
   private short textY;
   private short textWidth;
   private short startY;
   private byte scrollDelta;
   private GameScreen engine;
   private byte scrollMode;
   private short clipHeight;
   private short clipX;
   private short clipY;
   private byte lineIndex;
   private int anchor;
   private byte visibleLines;
   String[] lines;

   public ScrollingText(GameScreen engine) {
      this.engine = engine;
   }

   public final void clear() {
      this.lines = null;
   }

   public final void init(String text, int x, int y, int drawX, int drawY, int width, int height, int unused1, int unused2, int unused3) {
      this.lines = this.engine.wrapText(text, width, 0);
      this.clipX = (short)x;
      this.clipY = (short)y;
      this.textX = (short)drawX;
      this.textY = (short)drawY;
      this.startY = this.textY;
      this.textWidth = (short)width;
      this.clipHeight = (short)height;
      this.scrollDelta = -2;
      this.scrollMode = 1;
      // This and visibleLines both divide by 22, so this counts lines the text has moved above
      // clipY: clipY 100 and textY 56 give 2. Text starting below clipY gives a
      // negative value, which is clamped to 0.
      this.lineIndex = (byte)((this.clipY - this.textY) / 22);
      this.lineIndex = this.lineIndex >= 0?this.lineIndex:0;
      this.visibleLines = (byte)(this.clipHeight / 22);
      // No scrolling when all lines fit inside the clip area
      if(this.scrollMode == 1 && this.lines.length <= this.visibleLines) {
         this.scrollMode = 0;
         this.textY = this.clipY;
      }

      this.anchor = 20;
   }

   public final void drawAndScroll() {
      if(this.lines != null) {
         this.engine.graphics.f(this.clipX, this.clipY, this.textWidth, this.clipHeight);
         this.engine.drawTextLines(this.lines, this.textX, this.textY, this.anchor, 0, this.lines.length, 0);
         this.engine.graphics.f(0, 0, 640, 360);
         switch(this.scrollMode) {
         case 1:
            // Restarts once lineIndex passes the last line. With 3 lines and clipY 100, that
            // happens when textY falls to 34 or lower, since (100 - 34) / 22 = 3.
            if(this.lineIndex > this.lines.length - 1) {
               this.lineIndex = 0;
               this.textY = this.startY;
            } else {
               this.textY += this.scrollDelta;
               this.lineIndex = (byte)((this.clipY - this.textY) / 22);
            }
         default:
         }
      }

   }
}
