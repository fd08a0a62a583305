/*
 * Plays one MMAPI Player on an endless loop at a set volume. play starts only a player already in
 * the PREFETCHED state, and a volume of 0 or less closes and drops the player instead.
 */
package src;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   Player player = null;
   private VolumeControl volumeControl = null;
   public int volume;

   public final void applyVolume() {
      if(this.player != null) {
         this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         // VolumeControl levels run from 0 to 100, so a volume of 4 gives the full level of 100.
         this.volumeControl.setLevel(this.volume * 25);
      }

   }

   public final void play() {
      if(this.volume <= 0) {
         this.stop();
      } else {
         try {
            if(this.player != null && this.player.getState() == Player.PREFETCHED) {
               this.player.setLoopCount(-1);
               this.player.start();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public final void stop() {
      if(this.player != null) {
         this.player.close();
         this.player = null;
      }

   }
}
