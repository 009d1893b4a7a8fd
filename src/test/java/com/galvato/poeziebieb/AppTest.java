package com.galvato.poeziebieb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvato.poeziebieb.activity.AgeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Starts the stub server once for the whole run, outside Robolectric's class loader. */
    static Object startServer() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("com.galvato.stubserver.LibraryServer").getMethod("running").invoke(null);
    }

    @Test
    public void startOpensBirthDateScreen() throws Exception {
        startServer();
        AgeActivity_ activity = Robolectric.buildActivity(AgeActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PoezieBiebApplication_.class, activity.getApplication().getClass());
    }
}
