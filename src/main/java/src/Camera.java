package src;

/**
 * Tracks the visible window over a map with a fixed 640x360 view. update follows a Fighter target
 * horizontally, keeping it 90 pixels from the side it faces, and keeps it 260 pixels below the
 * top. collide instead scrolls with a PlayerSprite once it crosses the view's middle. Both end by
 * refreshing the shake offsets and then screenX/screenY, the scroll plus shake clamped at zero,
 * which overlaps tests against. followScroll adds extra speed that only the next update uses.
 */
public final class Camera {

	short scrollX;
	short scrollY;
	short viewWidth;
	short viewHeight;
	int screenX;
	int screenY;
	Fighter target;

	/**
	 * Extra scroll speed set by followScroll and cleared at the end of each update.
	 */
	private short pendingScroll;
	/**
	 * Map extent. Scrolling stays in 0..maxScroll minus the view size.
	 */
	private short maxScrollX;
	private short maxScrollY;

	short shakeOffsetX;
	short shakeOffsetY;
	private byte shakeX;
	private byte shakeY;
	private byte shakeMode;
	private byte shakeTimer;

	boolean shakeActive;

	private short accumX;
	private short accumY;

	private GameScreen game;

	public Camera(GameScreen game) {
		this.game=game;
	}

	/**
	 * Clamped to 0..maxScrollX-viewWidth. With maxScrollX 1000 that range is 0..360.
	 */
	private void scrollBy(byte dir,short amount){
		scrollX+=dir*amount;
		scrollX=scrollX<0?0:scrollX;
		scrollX=scrollX>maxScrollX-viewWidth?(short)(maxScrollX-viewWidth):scrollX;
	}
	
	/**
	 * Offsets are cleared each call. Mode 0 draws random offsets, and mode 1 adds shakeY on even
	 * frames. A timer of 0 keeps shaking until a snap call stops it.
	 */
	private void updateShake(){
		shakeOffsetX=0;shakeOffsetY=0;
		if(shakeActive){
			switch (shakeMode){
			case 0:
				if(shakeX>0) shakeOffsetX=(short)GameData.randomInt(shakeX);
				if(shakeY>0) shakeOffsetY=(short)GameData.randomInt(shakeY);
				break;
			case 1:
				if(game.frameCounter%2==0) shakeOffsetY=shakeY;
				break;
			}
			if(shakeTimer>0){
				shakeTimer--;
				if(shakeTimer==0) shakeActive=false;
			}
		}
	}
	
	/**
	 * Scrolls towards the target, keeping it 90 pixels from the edge it faces away from.
	 */
	public final void update() {
		// When the target is off its anchor, the camera moves at pendingScroll+20 and snaps back
		// if it passes the target. For example, with target 300, scrollX 200 and pending 0, the
		// camera moves to 220, passes the target, and is set to 210.
		if(target.direction==1){
			if(target.offsetX>scrollX+90){
				scrollBy((byte)1,(short)(pendingScroll+20));
				if(target.offsetX<scrollX+90)
					scrollX=(short)(target.offsetX-90);
			}
			else if(target.offsetX<scrollX+90){
				scrollBy((byte)-1,(short)(pendingScroll+20));
				if(target.offsetX>scrollX+90)
					scrollX=(short)(target.offsetX-90);
			}
			else{
				scrollBy((byte)1,pendingScroll);
				if(target.offsetX<scrollX+90)
					scrollX=(short)(target.offsetX-90);
			}
		}
		else if(target.direction==-1){
			if(target.offsetX<scrollX+viewWidth-90){
				scrollBy((byte)-1,(short)(pendingScroll+20));
				if(target.offsetX>scrollX+viewWidth-90)
					scrollX=(short)(target.offsetX-(viewWidth-90));
			}
			else if(target.offsetX>scrollX+viewWidth-90){
				scrollBy((byte)1,(short)(pendingScroll+20));
				if(target.offsetX<scrollX+viewWidth-90)
					scrollX=(short)(target.offsetX-(viewWidth-90));
			}
			else{
				scrollBy((byte)-1,pendingScroll);
				if(target.offsetX>scrollX+viewWidth-90)
					scrollX=(short)(target.offsetX-(viewWidth-90));
			}
		}
		// Vertical follow does not ease. It is clamped at zero first, then at the bottom edge.
		scrollY=(short)(target.offsetZ-260);
		scrollY=scrollY<0?0:scrollY;
		scrollY=scrollY>maxScrollY-viewHeight?(short)(maxScrollY-viewHeight):scrollY;
		// Shake must be refreshed before screenX/screenY are recomputed from it.
		updateShake();
		updateScreenPos();
		pendingScroll=0;
	}

	/**
	 * dirX 2 moves left and 3 moves right; dirY 0 moves up and 1 moves down. There is no clamping,
	 * and screenX/screenY stay stale until the next refresh.
	 */
	public final void shift(byte dirX,short a,byte dirY,short b) {
		switch(dirX){
		case 2:scrollX-=a;break;
		case 3:scrollX+=a;break;
		}
		switch(dirY){
		case 0:scrollY-=b;break;
		case 1:scrollY+=b;break;
		}
	}

	/**
	 * Applies only when f matches the target's spriteType and stanceA.
	 */
	public final void followScroll(Fighter f,short v){
		if(f.spriteType==target.spriteType&&f.stanceA==target.stanceA)
			pendingScroll=v;
	}

	/**
	 * Scrolls along with the player once it has passed the middle of the view.
	 */
	public final void collide(PlayerSprite on) {
		// Facing 0 is up, 1 down, 2 left, 3 right. Vertical steps come from offsetX2, horizontal
		// from savedY.
		switch (on.facing) {
		case 0:
			if(on.offsetZ+game.mapScene.halfTile<scrollY+(viewHeight>>1)){
				scrollY-=on.offsetX2;
				if(scrollY<0) scrollY=0;
			}
			break;
		case 1:
			if(on.offsetZ+game.mapScene.halfTile>scrollY+(viewHeight>>1)){
				scrollY+=on.offsetX2;
				if(scrollY+viewHeight>maxScrollY) scrollY=(short)(maxScrollY-viewHeight);
			}
			break;
		case 2:
			if(on.offsetX+game.mapScene.halfTile<scrollX+(viewWidth>>1)){
				scrollX-=on.savedY;
				if(scrollX<0) scrollX=0;
			}
			break;
		case 3:
			if(on.offsetX+game.mapScene.halfTile>scrollX+(viewWidth>>1)){
				scrollX+=on.savedY;
				if(scrollX+viewWidth>maxScrollX) scrollX=(short)(maxScrollX-viewWidth);
			}
			break;
		}
		updateShake();
		updateScreenPos();
		// Both are zeroed so each step is applied once.
		on.savedY = 0;
		on.offsetX2 = 0;
		accumX-=scrollX;
		accumY-=scrollY;
	}
	
	/**
	 * screenX and screenY are what drawing and overlaps use; neither goes below zero.
	 */
	public final void updateScreenPos(){
		screenX=scrollX+shakeOffsetX;
		screenX=screenX<0?0:screenX;
		screenY=scrollY+shakeOffsetY;
		screenY=screenY<0?0:screenY;
	}
	
	/**
	 * Centers the view on the sprite, clamped to the map.
	 */
	public final void snapTo(PlayerSprite sprite) {
		// The upper clamp runs before the lower one, so on a map narrower than the view the lower
		// clamp wins and scrollX is 0.
		scrollX = (short) (sprite.offsetX - (viewWidth >> 1));
		if (scrollX > maxScrollX - viewWidth) {
			scrollX = (short) (maxScrollX - viewWidth);
		}
		if (scrollX < 0) {
			scrollX = 0;
		}

		scrollY = (short) (sprite.offsetZ - (viewHeight >> 1));
		if (scrollY > maxScrollY - viewHeight) {
			scrollY = (short) (maxScrollY - viewHeight);
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		
		updateScreenPos();
		// Snapping cancels any shake in progress. The current offsets were already folded into
		// screenX/screenY above.
		shakeActive=false;
	}
	
	public final void snapToTarget(){
		// Same anchors as update, with no easing. A direction other than 1 or -1 leaves scrollX as
		// it was.
		if(target.direction==1){
			scrollX=(short)(target.offsetX-90);
			scrollX=scrollX>maxScrollX-viewWidth?(short)(maxScrollX-viewWidth):scrollX;
			scrollX=scrollX<0?0:scrollX;
		}
		else if(target.direction==-1){
			scrollX=(short)(target.offsetX-(viewWidth-90));
			scrollX=scrollX>maxScrollX-viewWidth?(short)(maxScrollX-viewWidth):scrollX;
			scrollX=scrollX<0?0:scrollX;
		}
		
		scrollY=(short)(target.offsetZ-260);
		scrollY=scrollY<0?0:scrollY;
		scrollY=scrollY>maxScrollY-viewHeight?(short)(maxScrollY-viewHeight):scrollY;
		
		updateScreenPos();
		shakeActive=false;
	}

	public final void updateIfEnabled() {
		if (game.mapScene.followEnabled) {
			update();
		}
	}

	/**
	 * Only maxX and maxY are used. The view size is always 640x360.
	 */
	public final void init(int x,int y,int width,int height,int maxX,int maxY) {
		scrollX = 0;
		scrollY = 0;
		
		viewWidth=640;viewHeight=360;
		
		maxScrollX=(short)maxX;
		maxScrollY=(short)maxY;
	}

	public final void shake(int xForce, int yForce, int duration, int mode) {
		// Values are stored as bytes, so each must fit in -128..127.
		shakeX=(byte)xForce;shakeY=(byte)yForce;shakeTimer=(byte)duration;shakeMode=(byte)mode;
		shakeActive=true;
	}

	/**
	 * Compares centres. For example, a 20x20 box at screen position 700,100 is 390 from the centre
	 * at 310,180, which exceeds (640+20)/2=330, so it returns false.
	 */
	public final boolean overlaps(int x, int y, int width, int height) {
		int camera_x=screenX+(viewWidth>>1);
		int camera_y=screenY+(viewHeight>>1);
		int camera_w=viewWidth;
		int camera_h=viewHeight;

		int object_x=x+(width>>1);
		int object_y=y+(height>>1);

		int dx=Math.abs(camera_x-object_x);
		int dy=Math.abs(camera_y-object_y);
		return (!(dx>(camera_w+width)>>1)&&!(dy>(camera_h+height)>>1));
	}

	public final int getScreenX() {
		return screenX;
	}

	public final int getScreenY() {
		return screenY;
	}
}
