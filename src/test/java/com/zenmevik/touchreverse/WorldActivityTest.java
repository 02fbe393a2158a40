/*
 * Seeds the server with two plays and stores a local world score of 17, then opens WorldActivity.
 * The score shows as the no_17 image. The ranking lists the higher count first, with rank 1. Dates
 * are formatted as MM.dd HH:mm from each id's leading seconds. The start button is off at first
 * and, once enabled, opens WorldGameActivity.
 */
package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorldActivityTest extends OnlineTest {

    @Test
    public void showsScoreAndRankingAndStartsTheGame() throws Exception {
        server.plays.add(new GameServer.Play("5f5e1000aaaaaaaaaaaaaaaa", "u1", "Jun", 9));
        server.plays.add(new GameServer.Play("5f5e1001aaaaaaaaaaaaaaab", "u2", "Ara", 17));
        util.setWorldScore(17, context);

        // Stops short of visible, so the start button can be checked before the screen's later
        // work runs.
        ActivityController<WorldActivity> controller = Robolectric.buildActivity(WorldActivity.class).create().start().resume();
        WorldActivity world = controller.get();
        TextView start = world.findViewById(R.id.worldStartTextView);
        assertFalse(start.isEnabled());
        controller.visible();

        ImageView score = world.findViewById(R.id.worldCountImageView);
        assertEquals(R.drawable.no_17, shadowOf(score.getDrawable()).getCreatedFromResId());

        ListView list = world.findViewById(R.id.worldListView);
        // The adapter stays null until the ranking reply arrives, and the two child rows follow
        // once it is set.
        assertTrue(runUntil(10000, () -> list.getAdapter() != null && list.getChildCount() == 2));
        TextView firstNick = list.getChildAt(0).findViewById(R.id.aloneItemNickTextView);
        TextView firstRank = list.getChildAt(0).findViewById(R.id.aloneItemRankTextView);
        TextView secondDate = list.getChildAt(1).findViewById(R.id.aloneItemDateTextView);
        // Ara's 17 beats Jun's 9, so Ara is row 0 with rank 1 and Jun is row 1.
        assertEquals("Ara", firstNick.getText().toString());
        assertEquals("1", firstRank.getText().toString());
        // Jun's id leads with 5f5e1000, read as seconds; the expected text is formatted in the
        // test host's default time zone.
        assertEquals(new SimpleDateFormat("MM.dd HH:mm").format(new Date(0x5f5e1000L * 1000)), secondDate.getText().toString());

        // The interstitial has loaded, so the buttons are on before the 4 s delay.
        assertTrue(start.isEnabled());
        start.performClick();
        assertEquals(WorldGameActivity.class.getName(), shadowOf(world).getNextStartedActivity().getComponent().getClassName());
    }
}
