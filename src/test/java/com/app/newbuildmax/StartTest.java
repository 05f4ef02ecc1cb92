package com.app.newbuildmax;

import static org.junit.Assert.assertTrue;

import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.Util.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWhenNothingIsStored() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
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
