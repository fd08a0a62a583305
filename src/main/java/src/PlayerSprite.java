/*
 * Moves and animates the player sprite. selectAnimation maps the movement state and the facing
 * code to an action index and a horizontal direction. setStateAndMove sets the state and the
 * facing, resets the animation counters, and in the idle state polls the held direction keys to
 * start a walk. moveByDelta shifts offsetX or offsetZ by one step and keeps the shift only if the
 * role scene allows it. getPosition exposes offsetX, offsetZ, extentX and extentY to callers.
 */
package src;

//PlayerSprite * 主角
public final class PlayerSprite extends Sprite 
{
    
    public PlayerSprite( GameScreen engine )
    {
        super( engine );        
    }
    
    boolean flagBit;
    byte flagX;
    short savedY;
    byte facing;
    byte pose;
    short extentX;
    short offsetX2;
    short extentY;
    short offsetX3;
    short offsetY3;
    byte frame;
    byte speedX;
    byte speedY;
    byte flags;
    
    //selectAnimation * 动画索引
    public final void selectAnimation() 
    {
        // Facing codes are 0 up, 1 down, 2 left and 3 right. States 0 and 1 use actions 0–2 and
        // 3–5, with left and right sharing one action and differing only by the direction passed.
        // Any other state, such as 6, or a facing outside 0–3 leaves actionIndex and the direction
        // unchanged.
        switch (state) {
            case 0:
                switch (facing) {
                    case 0:
                        actionIndex = 0;
                        setDirection((byte) -1);
                        break;
                    case 1:
                        actionIndex = 1;
                        setDirection((byte) -1);
                        break;
                    case 2:
                        actionIndex = 2;
                        setDirection((byte) -1);
                        break;
                    case 3:
                        actionIndex = 2;
                        setDirection((byte) 1);
                        break;
                }
                break;
            case 1:
                switch (facing) {
                    case 0:
                        actionIndex = 3;
                        setDirection((byte) -1);
                        break;
                    case 1:
                        actionIndex = 4;
                        setDirection((byte) -1);
                        break;
                    case 2:
                        actionIndex = 5;
                        setDirection((byte) -1);
                        break;
                    case 3:
                        actionIndex = 5;
                        setDirection((byte) 1);
                        break;
                }
                break;
        }
    }
    
    //setStateAndMove * 主角移动
    public final void setStateAndMove( byte stateType, byte dx, byte dy ) {
        Battle scene;
        
        switch (stateType) {
            case 1:
                setStance(dx, dy);
                state = 1;            
                // Horizontal input is tested first, so a diagonal such as dx=1, dy=-1 gives facing
                // 3. With dx and dy both 0, the previous facing is kept.
                if (dx == -1) {
                    facing = 2;
                } else if (dx == 1) {
                    facing = 3;
                } else if (dy == -1) {
                    facing = 0;
                } else if (dy == 1) {
                    facing = 1;
                }
                selectAnimation();
                setBounds( pose, 0, 0, 0, frame, 0 );
                break;
            case 0:
                state = 0;
                setStance(dx, dy);
                selectAnimation();
                scene = engine.roleScene;
                // Keys are ignored while the engine's transActive flag is set. Up/down and
                // left/right are separate if-chains, so holding up and left makes two nested
                // calls, and the later one (left, facing 2) decides the final facing. The nested
                // calls pass stateType 1, so they never recurse again, and each one clears
                // arrivalHandled on the scene.
                if (!scene.engine.transActive) {
                    if (KeyInput.wasHeld(GameScreen.UP)) {
                        setStateAndMove((byte) 1, (byte) 0, (byte) -1);
                        scene.arrivalHandled = false;
                    } else if (KeyInput.wasHeld(GameScreen.DOWN)) {
                        setStateAndMove((byte) 1, (byte) 0, (byte) 1);
                        scene.arrivalHandled = false;
                    }
                    if (KeyInput.wasHeld(GameScreen.LEFT)) {
                        setStateAndMove((byte) 1, (byte) -1, (byte) 0);
                        scene.arrivalHandled = false;
                    } else if (KeyInput.wasHeld(GameScreen.RIGHT)) {
                        setStateAndMove((byte) 1, (byte) 1, (byte) 0);
                        scene.arrivalHandled = false;
                    }
                }
                break;
            case 6:
                setStance(dx, dy);
                state = 6;
                selectAnimation();
                break;
        }
        // This runs for every stateType, including values no case handles. After nested calls it
        // runs again for the outer call, so the counters always end at zero.
        frameTicks = 0;
        actionFrame = 0;
        animationEnded = false;
    }
    
    //moveByDelta * 主角坐标叠加
    public final void moveByDelta( byte dx, byte dy )
    {
        switch (dx) {
            case -1:
                // The step is applied before the scene is asked, and it is undone if isUnlocked or
                // isPassable returns false. Example: offsetX 10, boundX 2 and boundY 1 give 8 and
                // boundX 3 when passable, but offsetX returns to 10 when blocked. savedY keeps the
                // step size from before the increase.
                offsetX -= boundX;
                if (engine.roleScene.isUnlocked() && engine.roleScene.isPassable()) {
                    savedY = boundX;
                    boundX += boundY;
                    setDirection(dx);
                } 
                else {
                    offsetX += boundX;
                }
                // Facing and animation change even when the move is blocked.
                facing = 2;
                selectAnimation();
                break;
            case 1:
                offsetX += boundX;
                if (engine.roleScene.isUnlocked() && engine.roleScene.isPassable()) {
                    savedY = boundX;
                    boundX += boundY;
                    setDirection(dx);
                } 
                else {
                    offsetX -= boundX;
                }
                facing = 3;
                selectAnimation();
                break;
        }
        // dx and dy are handled independently, so one call can move on both axes. When dy is
        // nonzero, its facing overwrites the horizontal one.
        switch (dy) {
            case -1:
                offsetZ -= boundDepth;
                if (engine.roleScene.isUnlocked() && engine.roleScene.isPassable()) {
                    offsetX2 = boundDepth;
                    boundDepth += boundFlags;
                } 
                else {
                    offsetZ += boundDepth;
                }
                facing = 0;
                selectAnimation();
                break;
            case 1:
                offsetZ += boundDepth;
                if (engine.roleScene.isUnlocked() && engine.roleScene.isPassable()) {
                    offsetX2 = boundDepth;
                    boundDepth += boundFlags;
                } 
                else {
                    offsetZ -= boundDepth;
                }
                facing = 1;
                selectAnimation();
                break;
        }
    }
    
    //getPosition * 获取坐标
    public final short[] getPosition() {
        // A new array is built on every call, in the order offsetX, offsetZ, extentX, extentY.
        return new short[]{offsetX, offsetZ, extentX, extentY};
    }
    
}
