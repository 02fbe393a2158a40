/*
 * Checks MainActivity under Robolectric with no server involved. A first launch stores a uuid,
 * opens NickActivity and finishes. A second launch keeps the same uuid. With a nick stored, each
 * menu entry starts the right screen with the right extras. The create-room check shows that
 * getNextStartedActivity returns the most recently started intent first.
 */
package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Utility util = new Utility();

    @Test
    public void firstLaunchStoresUuidOnceAndAsksForNick() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No nick is stored in this test, so setup takes the NickActivity branch right after
        // storing the uuid.
        String uuid = util.getUUID(context);
        assertFalse(uuid.isEmpty());
        assertEquals(NickActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A second launch, still without a nick, must leave the stored uuid unchanged.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(uuid, util.getUUID(context));
    }

    @Test
    public void menuOpensEachScreen() {
        util.setNick("kim", context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // With a nick stored, opening the menu starts nothing by itself.
        assertNull(shadow.getNextStartedActivity());

        main.findViewById(R.id.mainWorldTextView).performClick();
        assertEquals(WorldActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.mainMyPageTextView).performClick();
        assertEquals(MyPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.mainCoupleCreateTextView).performClick();
        // The QR code is started last, over the master's game.
        Intent qrcode = shadow.getNextStartedActivity();
        Intent master = shadow.getNextStartedActivity();
        assertEquals(CoupleGameActivity.class.getName(), master.getComponent().getClassName());
        // Each getter default is the opposite of the expected value, so a missing extra fails the
        // check.
        assertTrue(master.getBooleanExtra("isMaster", false));
        assertEquals(QRCodeActivity.class.getName(), qrcode.getComponent().getClassName());
        assertFalse(qrcode.getStringExtra("room_id").isEmpty());
        assertEquals(qrcode.getStringExtra("room_id"), master.getStringExtra("room_id"));

        // The guest's scan: a cancelled one opens nothing, a scanned room id opens the guest's game.
        main.findViewById(R.id.mainCoupleJoinTextView).performClick();
        // The scanner intent started by scanLauncher; receiveResult feeds a result back to it as
        // if the scan had ended.
        Intent scan = shadow.getNextStartedActivity();
        // A cancelled result with no data gives null contents, so the callback starts nothing.
        shadow.receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        main.findViewById(R.id.mainCoupleJoinTextView).performClick();
        scan = shadow.getNextStartedActivity();
        // Intents.Scan.RESULT is the extra from which zxing's ScanContract reads the scanned text.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "room42"));
        Intent guest = shadow.getNextStartedActivity();
        assertEquals(CoupleGameActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("room42", guest.getStringExtra("room_id"));
        // The default true makes a missing isMaster extra fail instead of passing.
        assertFalse(guest.getBooleanExtra("isMaster", true));
    }
}
