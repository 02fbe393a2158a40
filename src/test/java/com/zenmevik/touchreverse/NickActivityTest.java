package com.zenmevik.touchreverse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NickActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Host.stopServer();
    }

    @Test
    public void savesNickSendsItAndOpensMain() throws Exception {
        new Utility().setUUID("uuid-nick", context);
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
        button.performClick();

        assertEquals("Mina", new Utility().getNick(context));
        assertEquals(MainActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.runUntil(10000, () -> "Mina".equals(Host.server.nicks.get("uuid-nick"))));
    }
}
