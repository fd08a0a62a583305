package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.briviro.core.MessageHub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private static final String CONFIG = "LOGO=splash_logo1.png;splash_logo2.png\nDURATION=2;10\n"
            + "BACKGROUND=ff0000;0000ff";
    private final List<Integer> heard = new ArrayList<>();
    /** Registered after the splash: it hears, and consumes, what the splash hands on. */
    private final MessageHub.Listener next = msg -> heard.add(msg.what);
    private PluginRuntime runtime;
    private SplashScreen splash;

    @Before
    public void startSplash() throws Exception {
        runtime = new PluginRuntime();
        splash = runtime.start(SplashScreen.class.getName(), CONFIG);
        MessageHub.register(next);
        assertTrue(runtime.send(47872, null));
        assertTrue(heard.isEmpty());
    }

    @After
    public void end() {
        runtime.end();
        MessageHub.unregister(next);
    }

    /** The activity's content: an ImageView with a bitmap on the colour bg. */
    private ImageView shown(int bg) {
        ViewGroup content = runtime.activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        ImageView logo = (ImageView) content.getChildAt(0);
        assertEquals(bg, ((ColorDrawable) logo.getBackground()).getColor());
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        return logo;
    }

    @Test
    public void showsEachLogoInTurnForItsDurationThenHandsOn() {
        assertEquals(0, runtime.timer.runNext());
        shown(0xffff0000);
        assertEquals(2000, runtime.timer.runNext());
        shown(0xff0000ff);
        assertTrue(heard.isEmpty());
        assertEquals(12000, runtime.timer.runNext());
        assertEquals(List.of(47872), heard);
        assertTrue(runtime.timer.pending.isEmpty());
    }

    @Test
    public void aLogoOfTenSecondsOrMoreHandsOnWhenClicked() {
        runtime.timer.runNext();
        assertFalse(shown(0xffff0000).performClick());
        runtime.timer.runNext();
        assertTrue(shown(0xff0000ff).performClick());
        assertEquals(List.of(47872), heard);
    }

    @Test
    public void onDestroyDropsTheLogos() throws Exception {
        runtime.end();
        Field logos = SplashScreen.class.getDeclaredField("logos");
        logos.setAccessible(true);
        assertNull(logos.get(splash));
    }
}
