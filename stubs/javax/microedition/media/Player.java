/*
 * Stand-in for the MIDP host's media player (the sound device is not rebuilt): it keeps its
 * state and volume level, and makes no sound.
 */
package javax.microedition.media;

public interface Player {
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;

    void realize();

    void prefetch();

    void start();

    void close();

    int getState();

    void setLoopCount(int count);

    Object getControl(String type);
}
