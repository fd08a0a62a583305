/*
 * A sprite with idle state 0 and moving state 1. facing (0 up, 1 down, 2 left, 3 right) selects
 * the action and mirror through updateFacing. setState 1 derives facing from dx before dz. start
 * prepares the target point for a one-tile move.
 */
package src;

public final class WalkState extends Sprite {
	byte mode;
	byte frame;
	byte baseX;
	byte baseY;
	short offsetX2;
	short offsetY2;
	short offsetZ2;
	byte phase;
	byte timer;
	byte counter;
	byte dirX;
	byte dirY;
	byte frameA;
	byte frameB;
	byte frameC;
	byte facing;
	short velocityX;

	public WalkState(GameScreen eng) {
		super(eng);
	}

	/**
	 * Left and right share one action and differ only by direction, so facing 3 is facing 2
	 * mirrored.
	 */
	public final void updateFacing() {
		switch(state){
		case 0:
			switch(facing){
			case 0:actionIndex=0;setDirection((byte)-1);break;
			case 1:actionIndex=1;setDirection((byte)-1);break;
			case 2:actionIndex=2;setDirection((byte)-1);break;
			case 3:actionIndex=2;setDirection((byte)1);break;
			}
			break;
		case 1:
			switch(facing){
			case 0:actionIndex=3;setDirection((byte)-1);break;
			case 1:actionIndex=4;setDirection((byte)-1);break;
			case 2:actionIndex=5;setDirection((byte)-1);break;
			case 3:actionIndex=5;setDirection((byte)1);break;
			}
			break;
		}
	}

	public final void setState(byte state,byte dx,byte dz) {
		switch(state){
		case 0:
			this.state=0;
			setStance(dx,dz);
			updateFacing();
			break;
		case 1:
			setStance(dx,dz);
			this.state=1;

			// dx is checked first, so a diagonal move with dx=1 and dz=-1 faces right.
			if(dx==-1) facing=2;
			else if(dx==1) facing=3;
			else if(dz==-1) facing=0;
			else if(dz==1) facing=1;
			// Must run after facing is set, because it reads the new facing.
			updateFacing();

			setBounds(baseX,0,0,0,baseY,0);
			break;
		}

		actionFrame=0;
		frameTicks=0;
		animationEnded=false;
	}

	public final void start(byte arrow) {
		frame=arrow;
		timer=10;
		counter=phase=0;
		// The target x is the tile centre plus or minus one tile. With halfTile 16 and tileSize 32
		// facing left from 100, it is 84. Facing left also adds 8 to frame.
		offsetX2=(short)(offsetX+engine.mapScene.halfTile);
		if(facing==2){
			this.frame+=8;
			offsetX2-=engine.mapScene.tileSize;
		}
		else offsetX2+=engine.mapScene.tileSize;
		offsetY2=(short)(offsetZ-engine.mapScene.tileSize);
	}
	
	/**
	 * Returns position, velocity and offsetZ2 in that order.
	 */
	public final short[] snapshot(){
		return new short[]{offsetX,offsetZ,velocityX,offsetZ2};
	}
}
