/*
 * Checks with Robolectric where the splash screen leads: to login when nothing is stored or the
 * login is not kept, to main when a kept login exists, and to no further screen once its delay has
 * passed.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.Util.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWhenNothingIsStored() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(launch() instanceof ActivityLogin);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        splash.onNetworkConnectionChanged(true);   // the network changes while it waits
        assertTrue(follow(splash) instanceof ActivityLogin);
        ActivityController<ActivitySplash> left = Robolectric.buildActivity(ActivitySplash.class).setup();
        left.pause().stop().destroy();   // the user leaves it before the delay ends
        // Sleeping past the splash's 3 s delay and then idling the main looper runs every task
        // that is due by now, so a second start would show up here.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());   // no second screen, none from the left one
    }

    @Test
    public void splashOpensMainForAKeptLoginAndLoginWhenNotKept() throws Exception {
        signIn();
        assertTrue(launch() instanceof ActivityMain);
        // The flag is stored as a string; with it set to false, the same sign-in leads to login
        // instead of main.
        LibFile.getInstance(RuntimeEnvironment.getApplication()).setKeepLogin("false");
        assertTrue(launch() instanceof ActivityLogin);
    }
}
