package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class WorldGameActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Utility util = new Utility();

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Host.stopServer();
    }

    @Test
    public void roundIsScoredStoredSentAndOpensWorld() throws Exception {
        util.setUUID("uuid-world", context);
        util.setNick("Bora", context);
        WorldGameActivity game = Robolectric.buildActivity(WorldGameActivity.class).setup().get();
        FrameLayout board = game.findViewById(R.id.worldGameFrameLayout);
        TextView clock = game.findViewById(R.id.worldGameStatusTextView);

        // The board opens half owned: 12 of 24 tiles are taken, and only the free ones can be tapped.
        assertTrue(Host.runUntil(2000, () -> board.getChildCount() == 24));
        assertEquals(12, enabledTiles(board));
        assertTrue(Host.runUntil(1000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));

        // The enemy frees owned tiles while the clock runs; in the last second every free tile is taken.
        assertTrue(Host.runUntil(10000, () -> clock.getText().toString().startsWith("14:")));
        assertTrue(Host.runUntil(5000, () -> enabledTiles(board) > 12));
        assertTrue(Host.runUntil(16000, () -> clock.getText().toString().startsWith("0:")));
        for (int i = 0; i < board.getChildCount(); i++) {
            board.getChildAt(i).performClick();
        }
        assertTrue(Host.runUntil(3000, () -> shadowOf(game).peekNextStartedActivity() != null));

        assertEquals(WorldActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(game).getNextStartedActivity()); // the round is scored once
        assertEquals("0:00", clock.getText().toString());
        assertEquals(0, enabledTiles(board));
        for (int id : new int[]{R.id.worldGameStatus0View, R.id.worldGameStatus9View}) {
            View segment = game.findViewById(id);
            assertEquals(context.getColor(R.color.progressBar), ((ColorDrawable) segment.getBackground()).getColor());
        }

        int count = util.getWorldScore(context);
        assertTrue(count > 0);
        SQLiteDatabase db = new ReverseSQLiteOpenHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT uuid, nick, count FROM playTable", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals("uuid-world", cursor.getString(0));
            assertEquals("Bora", cursor.getString(1));
            assertEquals(count, cursor.getInt(2));
        }
        assertTrue(Host.runUntil(5000, () -> !Host.server.plays.isEmpty()));
        GameServer.Play play = Host.server.plays.get(0);
        assertEquals("Bora", play.nick);
        assertEquals(count, play.count);
    }

    private static int enabledTiles(FrameLayout board) {
        int enabled = 0;
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i).isEnabled()) {
                enabled++;
            }
        }
        return enabled;
    }
}
