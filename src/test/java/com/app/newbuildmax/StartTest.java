package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.Util.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    private Activity launch() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.newbuildmax");
        assertEquals(ActivitySplash.class.getName(), intent.getComponent().getClassName());
        return follow(start(ActivitySplash.class, intent));
    }

    @Test
    public void splashOpensLoginWhenNothingIsStored() throws Exception {
        assertTrue(launch() instanceof ActivityLogin);
    }

    @Test
    public void splashOpensMainForAKeptLoginAndLoginWhenNotKept() throws Exception {
        signIn();
        assertTrue(launch() instanceof ActivityMain);
        LibFile.getInstance(RuntimeEnvironment.getApplication()).setKeepLogin("false");
        assertTrue(launch() instanceof ActivityLogin);
    }
}
