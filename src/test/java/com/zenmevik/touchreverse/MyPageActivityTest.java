/*
 * Fills playTable with 21 plays and checks that MyPageActivity lists only the newest 20, newest
 * first. It then walks the nick change: ENTER gates the change button, a click saves the nick
 * locally and sends it to the server, and the close button finishes the screen.
 */
package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPageActivityTest extends OnlineTest {

    @Test
    public void listsNewestTwentyPlaysAndChangesNick() throws Exception {
        util.setUUID("uuid-page", context);
        util.setNick("Old", context);
        ReverseSQLiteOpenHelper helper = new ReverseSQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Days 10 to 30 give 21 rows with count day-10. The newest row, day 30, has count 20; the
        // oldest, day 10 with count 0, is the one left out.
        for (int day = 10; day <= 30; day++) {
            helper.insertData(db, "uuid-page", "Old", day - 10, "2026-11-" + day + " 09:00:00");
        }
        db.close();

        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        assertEquals("Old", ((TextView) page.findViewById(R.id.myPageNickTextView)).getText().toString());
        ListView list = page.findViewById(R.id.myPageListView);
        assertEquals(20, list.getAdapter().getCount());
        MyPageItem newest = (MyPageItem) list.getAdapter().getItem(0);
        assertEquals("2026-11-30 09:00:00", newest.getDate());
        assertEquals(20, newest.getCount());
        // The first rendered row shows that same count as text.
        assertEquals("20", ((TextView) list.getChildAt(0).findViewById(R.id.myPageItemCountTextView)).getText().toString());

        // ENTER enables the change button only when the field holds a nick.
        EditText field = page.findViewById(R.id.myPageNickEditText);
        TextView change = page.findViewById(R.id.myPageChangeNickTextView);
        assertFalse(change.isEnabled());
        field.setText("New");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(change.isEnabled());
        field.setText("");
        change.performClick(); // a field cleared after ENTER saves nothing
        assertEquals("Old", util.getNick(context));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(change.isEnabled());

        field.setText("New");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Runs the queued main-thread tasks before the click, as NickActivityTest also does before
        // its click.
        shadowOf(getMainLooper()).idle();
        change.performClick();
        assertEquals("New", util.getNick(context));
        // The local nick changes at once; the server's copy, keyed by uuid, arrives
        // asynchronously, so it is polled.
        assertTrue(runUntil(10000, () -> "New".equals(server.nicks.get("uuid-page"))));

        page.findViewById(R.id.myPageCloseTextView).performClick();
        assertTrue(page.isFinishing());
    }
}
