/*
 * Keeps the host screen and a single-image array loaded from /ui/logo0.png, with a frame counter
 * that starts at zero.
 */
package src;

public final class LogoHolder {
    byte shownFrames;
    com.game.engine.graphics.GameImage[] logoImages;
    GameScreen host;

    public LogoHolder(GameScreen host) {
        this.host = host;
        this.logoImages = new com.game.engine.graphics.GameImage[1];
        this.logoImages[0] = GameData.loadImage("/ui/logo0.png");
        this.shownFrames = 0;
    }
}
