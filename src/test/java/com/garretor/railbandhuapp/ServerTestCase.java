package com.garretor.railbandhuapp;

import static org.junit.Assert.fail;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import magazineserver.MagazineServer;

/**
 * Runs each test against the magazine server stand-in, started in-process.
 */
public abstract class ServerTestCase {

    protected MagazineServer server;

    @Before
    public void startServer() throws Exception {
        server = MagazineServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // The loader is a process-wide singleton; the next test's first screen starts it afresh.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main looper until the condition holds: the app's calls and image loads work on
     * background threads and post back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached in time");
    }
}
