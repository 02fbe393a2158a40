/*
 * Drives one solo round of WorldGameActivity against the real-time clock, with OnlineTest's server
 * receiving the result. The first test watches the 24-tile board open with 12 tiles taken, the
 * countdown and the ten-segment time bar advance, and the enemy free tiles. It then taps every
 * tile in the last second. It checks that the screen starts WorldActivity exactly once, and that
 * the score matches the stored world score, the playTable row and the server's play. The second
 * test counts new threads named Timer- to show that the round's two timers end when the screen is
 * destroyed.
 */
package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import gameserver.GameServer;

public class WorldGameActivityTest extends OnlineTest {

    /**
     * The ten time-bar views in fill order; segment(game, i) reads the colour of entry i.
     */
    private static final int[] TIME_BAR = {R.id.worldGameStatus0View, R.id.worldGameStatus1View, R.id.worldGameStatus2View,
            R.id.worldGameStatus3View, R.id.worldGameStatus4View, R.id.worldGameStatus5View, R.id.worldGameStatus6View,
            R.id.worldGameStatus7View, R.id.worldGameStatus8View, R.id.worldGameStatus9View};

    @Test
    public void roundIsScoredStoredSentAndOpensWorld() throws Exception {
        util.setUUID("uuid-world", context);
        util.setNick("Bora", context);
        WorldGameActivity game = Robolectric.buildActivity(WorldGameActivity.class).setup().get();
        FrameLayout board = game.findViewById(R.id.worldGameFrameLayout);
        TextView clock = game.findViewById(R.id.worldGameStatusTextView);

        // The board opens half owned: 12 of 24 tiles are taken, and only the free ones can be tapped.
        assertTrue(runUntil(2000, () -> board.getChildCount() == 24));
        // Of the 24 tiles, the 12 enabled ones are the free half.
        assertEquals(12, enabledTiles(board));
        // A popup window shows at the start of the round.
        assertTrue(runUntil(1000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));

        // The enemy frees owned tiles while the clock runs; in the last second every free tile is taken.
        // The clock counts down in seconds and hundredths; the time bar fills one tenth per 1.5 s.
        assertTrue(runUntil(10000, () -> clock.getText().toString().startsWith("14:")));
        // A 15 s clock with one tenth per 1.5 s fills the whole bar in 15 s; at 14:xx, under 1.5 s
        // has passed, so segment 0 is still clear.
        assertEquals(context.getColor(R.color.clear), segment(game, 0));
        // More than 12 enabled tiles means the enemy has freed at least one owned tile.
        assertTrue(runUntil(5000, () -> enabledTiles(board) > 12));
        assertTrue(runUntil(10000, () -> clock.getText().toString().startsWith("7:")));
        // Seconds, a colon, then exactly two hundredths digits.
        assertTrue(clock.getText().toString().matches("7:\\d\\d"));
        // At 7:xx about 8 s have passed, so 8 / 1.5 gives five full segments (0 to 4); segment 3
        // is filled and segment 6 is not.
        assertEquals(context.getColor(R.color.progressBar), segment(game, 3));
        assertEquals(context.getColor(R.color.clear), segment(game, 6));
        assertTrue(runUntil(16000, () -> clock.getText().toString().startsWith("0:")));
        // Taps all 24 tiles within the last second.
        for (int i = 0; i < board.getChildCount(); i++) {
            board.getChildAt(i).performClick();
        }
        // peek leaves the intent in place, so the get calls below still see it.
        assertTrue(runUntil(3000, () -> shadowOf(game).peekNextStartedActivity() != null));

        assertEquals(WorldActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(game).getNextStartedActivity()); // the round is scored once
        // The final state: the clock shows 0:00, no tile is free, and both ends of the bar are
        // filled.
        assertEquals("0:00", clock.getText().toString());
        assertEquals(0, enabledTiles(board));
        assertEquals(context.getColor(R.color.progressBar), segment(game, 0));
        assertEquals(context.getColor(R.color.progressBar), segment(game, 9));

        // The world score is the reference count: the database row and the server's play must both
        // match it.
        int count = util.getWorldScore(context);
        assertTrue(count > 0);
        SQLiteDatabase db = new ReverseSQLiteOpenHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT uuid, nick, count FROM playTable", null)) {
            assertTrue(cursor.moveToFirst());
            // Exactly one row, since this round is the only play stored in this test's database.
            assertEquals(1, cursor.getCount());
            assertEquals("uuid-world", cursor.getString(0));
            assertEquals("Bora", cursor.getString(1));
            assertEquals(count, cursor.getInt(2));
        }
        // The play reaches the server asynchronously, so this is polled rather than asserted at
        // once.
        assertTrue(runUntil(5000, () -> !server.plays.isEmpty()));
        GameServer.Play play = server.plays.get(0);
        assertEquals("Bora", play.nick);
        assertEquals(count, play.count);
    }

    @Test
    public void leavingMidRoundStopsItsTimers() throws Exception {
        // Threads alive before the screen opens are excluded, so only timers the round creates are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        util.setUUID("uuid-world", context);
        ActivityController<WorldGameActivity> controller = Robolectric.buildActivity(WorldGameActivity.class).setup();
        assertTrue(runUntil(10000, () -> timersStartedSince(before) == 2)); // the clock and the enemy

        controller.pause().stop().destroy();
        // Destroying the screen must end both timer threads within 2 s.
        assertTrue(runUntil(2000, () -> timersStartedSince(before) == 0));
    }

    private static long timersStartedSince(Set<Thread> before) {
        // java.util.Timer names its thread Timer-N by default, which is what this filter matches.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    private static int segment(WorldGameActivity game, int index) {
        // Segments have plain colour backgrounds, so the cast to ColorDrawable reads their colour.
        return ((ColorDrawable) game.findViewById(TIME_BAR[index]).getBackground()).getColor();
    }

    /**
     * Counts the enabled tiles; these are the free ones the player can still take.
     */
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
