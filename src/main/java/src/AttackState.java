/*
 * A sprite with an idle state 0 and a state 4. Entering state 4 flips a bit in the map's chest
 * record for the current tile. attack enters state 4, optionally drops count items on free cells
 * of a 3x3 grid around its position, and spawns a hit effect chosen from the other sprite's
 * hitEffect. finish clears the life state once the state 4 animation has ended.
 */
package src;

public final class AttackState extends Sprite {
	/**
	 * Number of items dropped per attack.
	 */
	byte count;
	/**
	 * One bit per grid cell 0 to 8. A set bit marks a cell that is already occupied.
	 */
	short allowedDirs;
	/**
	 * Group given to dropped items. A negative value disables dropping.
	 */
	byte slot;

	public AttackState(GameScreen eng) {
		super(eng);
	}

	/**
	 * In state 4, setLifeState(0) fires only if the animation ended before this call. The flag is
	 * cleared either way.
	 */
	public final void finish() {
		switch(state){
		case 4:
			if(animationEnded){
				setLifeState(0);
			}
			break;
		}
		animationEnded=false;
	}
	
	public final void setState(byte state,byte anim,byte frame) {
		switch(state){
		case 0:
			this.state=0;
			actionIndex=0;
			setStance((byte)0,(byte)0);
			lastMirrorState=0;
			break;
		case 4:
			setStance((byte)0,(byte)0);
			this.state=4;
			actionIndex=7;
			MapScene ms=engine.mapScene;
			byte direction=stanceA;
			// XOR toggles the bit numbered by stanceA, so entering state 4 twice on one tile
			// restores it.
			ms.chestsOpened[ms.tileIndex]^=(1<<direction);
			break;
		}

		actionFrame=0;
		frameTicks=0;
		animationEnded=false;
	}

	public final void attack(Sprite sprite,int[] p){
		byte stance=sprite.hitEffect;
		setState((byte)4,(byte)0,(byte)0);
		Battle rs=engine.roleScene;
		if(slot>=0){
			rs.setDropOrigin(offsetX,offsetZ);
			// Cell 4 is the centre. It is tried first and used unless its bit is already set.
			rs.dropCell=4;
			for(int i=0;i<count;i++){
				// Pick a spawn cell that is not taken yet.
				while((1<<rs.dropCell&allowedDirs)!=0) rs.dropCell=(byte)GameData.randomIndex(9);
				// A cell maps to a column of cell%3-1 times 30 and a row of (cell/3-1) times 16.
				// For example, cell 0 gives x-30, z-16 and cell 5 gives x+30, z+0.
				rs.dropCellX=(short)(rs.dropX+30*(rs.dropCell%3-1));
				rs.dropCellZ=(short)(rs.dropZ+(rs.dropCell/3-1<<4));
				short tempX=rs.dropCellX,tempY=rs.dropCellZ;
				byte type=7,group=slot;
				int ground=rs.freeItemSlot();
				rs.items[ground].initialize(type,group,ground,rs.engine.itemImages,rs.engine.itemCells,null,rs.engine.itemBodyBoxes,rs.engine.itemFrameParts,rs.engine.itemActions,null, null);
				rs.items[ground].actionSequence=rs.sequences[20];
				rs.items[ground].setOffsets(tempX,10,tempY);
				rs.items[ground].setBounds(0,0,20,-6,2,-2);
				rs.items[ground].setDirection((byte)-1);
				rs.items[ground].setState((byte)0,slot);
				rs.items[ground].timer=300;
				// The cell is marked so later drops in this and later calls pick another one.
				allowedDirs|=1<<rs.dropCell;
			}
		}
		// Values 0 to 3 pick a random effect from four, value 4 uses effect 4, and any other value
		// spawns none.
		switch(stance){
		case 0:case 1:case 2:case 3:
			engine.roleScene.spawnHitEffect(GameData.randomIndex(4),sprite.direction,p[0],p[1],p[2]);
			break;
		case 4:
			engine.roleScene.spawnHitEffect(4,sprite.direction,p[0],p[1],p[2]);
			break;
		}
	}

	public final void drawShadow(){
		short result[]=computeFrame((byte)1);
		engine.drawArc(0,result[0],offsetZ-5,result[2],10,0,360);
	}
}
