/*
 * Shows a configured sequence of logo images one after another. configure parses LOGO, DURATION
 * and an optional BACKGROUND entry, builds one view per logo, and registers for hub messages. The
 * first 47872 message schedules each logo on the shared timer at the running sum of earlier
 * durations, then schedules this task after the last one and unregisters. When it runs, this task
 * sends 47872 again, and so does a click on any logo lasting ten seconds or more.
 */
package org.briviro.plugin.feature;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.runtime.midp.feature.Feature;
import com.runtime.midp.util.ConfigString;
import com.runtime.midp.util.ResourceNames;

import java.io.IOException;
import java.util.TimerTask;

import org.briviro.core.ActivityHost;
import org.briviro.core.BitmapUtil;
import org.briviro.core.MessageHub;
import org.briviro.core.ViewStack;

public class SplashScreen extends TimerTask implements Feature, MessageHub.Listener {

    /**
     * Kept in display order. It is null before configure and after onDestroy.
     */
    private LogoView[] logos;

    /**
     * Each instance is a one-shot timer task that pushes its view onto the view stack. delay holds
     * its display time in milliseconds.
     */
    private class LogoView extends TimerTask implements ViewStack.Page {

        ImageView iv;
        int delay;

        public LogoView(final String logoNameInR) {
            iv = new ImageView(ActivityHost.getActivity());
            // If the bitmap cannot be read, the error is logged and the view shows only its
            // background colour.
            try {
                iv.setImageBitmap(BitmapUtil.decode(ActivityHost.openResource(ResourceNames.resolve(logoNameInR))));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            } catch (IOException e) {
                Log.w(SplashScreen.this.getName(), "Error loading the logo bitmap." + e);
                e.printStackTrace();
            }
        }

        /**
         * TimerTask.
         */
        @Override
        public void run() {
            ViewStack.show(this);
        }

        @Override
        public View getView() {
            return iv;
        }

        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onShown() {
        }
    }

    /**
     * Used for logos shown ten seconds or longer, so the user can skip ahead with a tap.
     */
    private class ClickableLogo extends LogoView implements
            View.OnClickListener {

        public ClickableLogo(String logoNameInR) {
            super(logoNameInR);
            iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MessageHub.send(47872);
        }
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @Override
    public void onDestroy() {
        // configure must have run first, because logos is dereferenced here.
        for (int i = 0; i < logos.length; i++) {
            logos[i] = null;
        }

        logos = null;
    }

    /**
     * The configure string should be like this.<br>
     * splashLogo1.jpg;splashLogo2.jpg<br>
     * duration1;duration2<br>
     * ffffff;ffffff(Optional)
     * */
    @Override
    public void configure(String configure) {
        ConfigString bc = new ConfigString(configure);
        // LOGO and DURATION are required. DURATION needs at least as many entries as LOGO.
        String[] logoNames = bc.getValue("LOGO").split(";");
        String[] durations = bc.getValue("DURATION").split(";");
        String bgd = bc.getValue("BACKGROUND");
        int[] bgColors = null;
        if (bgd != null) {
            String[] bgdStrings = bgd.split(";");
            bgColors = new int[bgdStrings.length];
            for (int i = 0; i < bgdStrings.length; i++) {
                // Parsed as hex without alpha, so "ffffff" becomes 0xffffff.
                bgColors[i] = Integer.parseInt(bgdStrings[i], 16);
            }
        }
        logos = new LogoView[logoNames.length];
        for (int i = 0; i < logos.length; i++) {
            // Seconds are converted to milliseconds, so "3" becomes 3000, and "10" or more gives a
            // clickable logo.
            int duration = Integer.parseInt(durations[i]) * 1000;
            if (duration >= 10000) {
                logos[i] = new ClickableLogo(logoNames[i]);
            } else {
                logos[i] = new LogoView(logoNames[i]);
            }
            // Defaults to opaque white. A configured colour gets full alpha ORed in, so "ff0000"
            // becomes 0xffff0000.
            int bg = 0xffffffff;
            if (bgColors != null) {
                bg = bgColors[i];
                bg |= 0xff000000;
            }
            Log.d(getName(), "Splash[" + i + "]background color is "
                    + Integer.toHexString(bg));
            logos[i].iv.setBackgroundColor(bg);
            logos[i].delay = duration;
        }

        // Registered only once every logo exists, since consume walks the array.
        MessageHub.register(this);
    }

    @Override
    public boolean consume(Message msg) {
        boolean handled = false;
        switch (msg.what) {
        case 47872:
            // For durations 3 and 10, the logos start at 0 and 3000 ms and this task runs at 13000
            // ms.
            int totalDuration = 0;
            for (LogoView lv : logos) {
                ActivityHost.getTimer().schedule(lv, totalDuration);
                totalDuration += lv.delay;
            }
            ActivityHost.getTimer().schedule(this, totalDuration);
            // Unregistering prevents the 47872 sent later by run or a click from rescheduling
            // tasks that have already been scheduled.
            MessageHub.unregister(this);

            handled = true;
            break;
        default:
            handled = false;
        }

        return handled;
    }

    /**
     * TimerTask.
     */
    @Override
    public void run() {
        // Runs after the last logo's time has passed. This instance is no longer a listener by
        // then.
        MessageHub.send(47872);
    }
}
