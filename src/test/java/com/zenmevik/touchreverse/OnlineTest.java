package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The host's part in the tests of the online screens: the stand-in game server on the port of
 * R.string.web_server, and a main looper kept in step with real time, since the game's timers
 * and Volley run on real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTest {

    /**
     * One server serves every test in a class, and its plays and rooms carry over. Each test
     * therefore uses its own room ids and uuids.
     */
    static GameServer server;

    final Context context = RuntimeEnvironment.getApplication();
    final Utility util = new Utility();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer().start(GameServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds; false when that takes longer than ms. */
    static boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, since the server and network replies run on real
        // threads.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // The condition is checked before each run, so a condition already true returns at
            // once without touching the looper.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The looper's clock moves 20 ms and real time moves 20 ms, keeping the game's timers
            // and Volley's replies in step.
            shadowOf(getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }
}
