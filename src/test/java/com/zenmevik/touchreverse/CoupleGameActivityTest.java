/*
 * Plays one two-player room end to end inside a single Robolectric process, against the GameServer
 * that OnlineTest starts. A master screen and a guest screen open on the same room id, each after
 * storing its own uuid. Taps on both boards are driven while runUntil keeps the main looper moving
 * in real time. The first test checks the server's Room record (tile owners and claim counts), the
 * win and lose popups with their counts, the two rows in playTable and the two plays on the
 * server. The second checks that a master closed before the guest arrives never builds a board.
 */
package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;

public class CoupleGameActivityTest extends OnlineTest {

    /** Master and guest are two screens of one process, each with the uuid stored when it opened. */
    private ActivityController<CoupleGameActivity> open(String roomId, String uuid, boolean isMaster) {
        // The guest's call overwrites the master's stored uuid, so each screen must be fully set
        // up before the next open call.
        util.setUUID(uuid, context);
        Intent intent = new Intent(context, CoupleGameActivity.class).putExtra("room_id", roomId).putExtra("isMaster", isMaster);
        return Robolectric.buildActivity(CoupleGameActivity.class, intent).setup();
    }

    @Test
    public void masterAndGuestPlayOneRoomToTheResultPopups() throws Exception {
        util.setNick("Duo", context);
        CoupleGameActivity master = open("room-7", "uuid-master", true).get();
        CoupleGameActivity guest = open("room-7", "uuid-guest", false).get();
        FrameLayout masterBoard = master.findViewById(R.id.coupleGameFrameLayout);
        FrameLayout guestBoard = guest.findViewById(R.id.coupleGameFrameLayout);

        // Ready polls that find both players pile up while the main thread is busy; the first builds the board.
        assertTrue(runUntil(10000, () -> claimed("room-7")));
        // A real-time pause without idling the looper, so the ready-poll replies queue up on the
        // main thread together.
        Thread.sleep(2000);
        assertTrue(runUntil(10000, () -> masterBoard.getChildCount() >= 24 && guestBoard.getChildCount() >= 24));
        // A condition that is never true makes runUntil just idle for 100 ms; the exact 24 then
        // shows that the later polls added no second board.
        runUntil(100, () -> false);
        assertEquals(24, masterBoard.getChildCount());
        assertEquals(24, guestBoard.getChildCount());
        GameServer.Room room = server.roomsByRoomId.get("room-7");
        assertEquals("uuid-master", room.masterUuid);
        assertEquals("uuid-guest", room.guestUuid);

        // Fifteen taps, tiles 0 to 14. Waiting for uuids[14] on the server confirms the last of
        // them arrived.
        for (int i = 0; i <= 14; i++) {
            masterBoard.getChildAt(i).performClick();
        }
        // The tapper's own tile is disabled at once, before any server round trip.
        assertFalse(masterBoard.getChildAt(0).isEnabled());
        assertTrue(runUntil(5000, () -> "uuid-master".equals(room.uuids[14])));

        // The guest takes tile 0 back: the master's next poll frees it on the master's board.
        for (int i : new int[]{0, 20, 21}) {
            guestBoard.getChildAt(i).performClick();
        }
        assertTrue(runUntil(5000, () -> masterBoard.getChildAt(0).isEnabled()));
        assertEquals("uuid-guest", room.uuids[0]);
        assertEquals(2, room.counts[0]);

        // Waits for both popups, which appear when the round ends; the long limit covers the
        // round's clock running out.
        assertTrue(runUntil(25000, () -> popup(R.id.winPopupOKTextView) != null && popup(R.id.losePopupOKTextView) != null));
        // popup returns the window root, so the image is looked up again inside it.
        ImageView winCount = popup(R.id.winPopupCountImageView).findViewById(R.id.winPopupCountImageView);
        ImageView loseCount = popup(R.id.losePopupCountImageView).findViewById(R.id.losePopupCountImageView);
        runUntil(600, () -> false); // the OK buttons show after 500 ms
        // The master took 15 tiles and lost tile 0, leaving 14; the guest holds 0, 20 and 21,
        // giving 3.
        assertEquals(R.drawable.no_14, shadowOf(winCount.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.no_3, shadowOf(loseCount.getDrawable()).getCreatedFromResId());

        // Both screens share one process and so one local database. ORDER BY uuid puts the guest's
        // row first, with count 3, and the master's second, with count 14.
        try (Cursor cursor = new ReverseSQLiteOpenHelper(context).getReadableDatabase()
                .rawQuery("SELECT uuid, count FROM playTable ORDER BY uuid", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("uuid-guest", cursor.getString(0));
            assertEquals(3, cursor.getInt(1));
            cursor.moveToNext();
            assertEquals(14, cursor.getInt(1));
        }
        // The plays reach the server asynchronously, so this is polled rather than asserted at
        // once.
        assertTrue(runUntil(5000, () -> server.plays.size() == 2));

        // OK shows the interstitial, and the screen closes after it.
        View ok = popup(R.id.winPopupOKTextView).findViewById(R.id.winPopupOKTextView);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(master.isFinishing());
    }

    @Test
    public void leavingWhileWaitingStopsTheReadyPoll() throws Exception {
        ActivityController<CoupleGameActivity> master = open("room-8", "uuid-left", true);
        FrameLayout masterBoard = master.get().findViewById(R.id.coupleGameFrameLayout);
        assertTrue(runUntil(10000, () -> server.roomsByRoomId.containsKey("room-8")
                && "uuid-left".equals(server.roomsByRoomId.get("room-8").masterUuid)));
        // The master is destroyed only after the server shows it owning the room, so it leaves
        // while waiting for a guest.
        master.pause().stop().destroy();

        ActivityController<CoupleGameActivity> guest = open("room-8", "uuid-guest", false);
        FrameLayout guestBoard = guest.get().findViewById(R.id.coupleGameFrameLayout);
        assertTrue(runUntil(10000, () -> guestBoard.getChildCount() == 24));
        // One more second of looping would let any leftover ready poll of the closed master run;
        // its board must stay empty.
        runUntil(1000, () -> false);
        assertEquals(0, masterBoard.getChildCount());
        guest.pause().stop().destroy();
    }

    /**
     * A room counts as claimed once masterUuid and guestUuid are both non-empty.
     */
    private static boolean claimed(String roomId) {
        GameServer.Room room = server.roomsByRoomId.get(roomId);
        return room != null && !room.masterUuid.isEmpty() && !room.guestUuid.isEmpty();
    }

    /**
     * Popups live in their own windows, outside either activity's view tree, so every window root
     * is searched; the result is null until that popup shows.
     */
    private static View popup(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        return null;
    }
}
