/*
 * Checks the first-run nick screen. ENTER recolours its button by whether the field is empty. A
 * click stores the nick, starts MainActivity and sends the nick to the server under this uuid.
 */
package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NickActivityTest extends OnlineTest {

    @Test
    public void savesNickSendsItAndOpensMain() throws Exception {
        // Set before the screen opens, because the server stores the nick under this uuid.
        util.setUUID("uuid-nick", context);
        NickActivity nick = Robolectric.buildActivity(NickActivity.class).setup().get();
        EditText field = nick.findViewById(R.id.nickEditText);
        TextView button = nick.findViewById(R.id.nickButtonTextView);

        // ENTER restyles the button: the disabled look while the field is empty.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(context.getColor(R.color.disableTextColor), button.getCurrentTextColor());
        field.setText("Mina");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(context.getColor(R.color.enableTextColor), button.getCurrentTextColor());

        shadowOf(getMainLooper()).idle(); // the interstitial loads
        // One click does three things: saves the nick, starts the launcher and posts to the
        // server.
        button.performClick();

        assertEquals("Mina", util.getNick(context));
        assertEquals(MainActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
        // The server post is asynchronous, so it is polled rather than asserted at once.
        assertTrue(runUntil(10000, () -> "Mina".equals(server.nicks.get("uuid-nick"))));
    }
}
