package com.dradenix.mjweather.olympic;

import mjserver.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/** What many tests share: the server stand-in around each test, and waiting for the app's background work. */
public final class TestSupport
{
    private TestSupport()
    {
    }

    /** As a @Rule: the server stand-in runs for each test. */
    public static class Server extends ExternalResource
    {
        public StandInServer server;

        @Override
        protected void before() throws Throwable
        {
            server = StandInServer.startForApp();
        }

        @Override
        protected void after()
        {
            server.stop();
        }
    }

    public interface Condition
    {
        boolean met() throws Exception;
    }

    /** Idles the main looper every 10 ms until done holds, at most the given seconds; returns done. */
    public static boolean await(int seconds, Condition done) throws Exception
    {
        for (int i = 0; i < seconds * 100 && !done.met(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return done.met();
    }
}
