/*
 * Stand-in for the MIDP host's volume control: a level from 0 to 100.
 */
package javax.microedition.media.control;

public interface VolumeControl {
    int setLevel(int level);

    int getLevel();
}
