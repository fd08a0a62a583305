package src;

/**
 * A sprite with state 0 as idle and states 6 and 7 on action 1. Its shadow is a grey ellipse drawn
 * under its frame.
 */
public final class DamageState extends Sprite {
	short velocityX;
	public DamageState(GameScreen eng) {
		super(eng);
	}

	public final void drawShadow() {
		short result[]=computeFrame((byte)1);
		engine.drawArc(0x3d3d3d,result[0],offsetZ-5,result[2],10,0,360);
	}

	/**
	 * Any other state value only restarts the animation counters.
	 */
	public final void setState(byte state,byte unused1,byte unused2) {
		switch(state){
		case 0:
			this.state=0;
			actionIndex=0;
			setStance((byte)0,(byte)0);
			lastMirrorState=0;
			break;
		case 6:
			this.state=6;
			actionIndex=1;
			break;
		case 7:
			this.state=7;
			actionIndex=1;
			break;
		}

		actionFrame=0;
		frameTicks=0;
		animationEnded=false;
		
	}
}
