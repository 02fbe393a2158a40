package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The host's part in the tests: the stand-in game server on the port of R.string.web_server, and
 * a main looper kept in step with real time, since the game's timers and Volley run on real time.
 */
final class Host {

    static GameServer server;

    static void startServer() throws Exception {
        server = new GameServer().start(GameServer.DEFAULT_PORT);
    }

    static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds; false when that takes longer than ms. */
    static boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    private Host() {
    }
}
