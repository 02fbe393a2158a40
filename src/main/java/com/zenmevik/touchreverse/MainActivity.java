/*
 * Runs at every launch and first makes sure a 24-character uuid is stored. When no nick is stored
 * yet, it hands off to NickActivity and closes. Otherwise it shows the menu, whose entries open
 * the world screen, the personal page, or a two-player room. Creating a room makes a 16-character
 * room id, starts CoupleGameActivity as master and then QRCodeActivity with the same id. Joining
 * scans a QR code and starts CoupleGameActivity as guest, with the scanned text as the room id.
 * Both room paths build their intent through coupleIntent, so the extras room_id and isMaster are
 * spelt in one place.
 */
package com.zenmevik.touchreverse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

/**
 * The launcher: stores this phone's uuid once, sends a first-time user to NickActivity, and
 * otherwise is the menu of the game's screens.
 */
public class MainActivity extends AppCompatActivity {

    private Utility util = new Utility();

    /**
     * The guest scans the master's QR code; a cancelled scan has no contents and opens nothing.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            new ActivityResultCallback<ScanIntentResult>() {
                @Override
                public void onActivityResult(ScanIntentResult result) {
                    if (result.getContents() != null) {
                        startActivity(coupleIntent(result.getContents(), false));
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the nick check, so even a first launch that leaves at once for NickActivity
        // stores the uuid; later launches find it non-empty and keep it.
        if (util.getUUID(getApplicationContext()).length() == 0) {
            util.setUUID(util.randomString(24), getApplicationContext());
        }

        // NickActivity opens a new MainActivity once the nick is set.
        if (util.getNick(getApplicationContext()).length() == 0) {
            startActivity(new Intent(MainActivity.this, NickActivity.class));
            // finish and return keep this screen off the back stack and skip setContentView and
            // all listener setup below.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        findViewById(R.id.mainWorldTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WorldActivity.class));
            }
        });

        findViewById(R.id.mainMyPageTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyPageActivity.class));
            }
        });

        // The master waits in CoupleGameActivity under the QR code that the guest scans.
        findViewById(R.id.mainCoupleCreateTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One roomId goes to both intents, so the id the guest reads from the QR code
                // names the room the master is waiting in; the game starts first and the QR screen
                // second.
                String roomId = util.randomString(16);
                startActivity(coupleIntent(roomId, true));
                Intent intent = new Intent(MainActivity.this, QRCodeActivity.class);
                intent.putExtra("room_id", roomId);
                startActivity(intent);
            }
        });

        findViewById(R.id.mainCoupleJoinTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Limited to QR codes and without the beep; the result comes back through
                // scanLauncher's callback, not here.
                scanLauncher.launch(new ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(false));
            }
        });
    }

    /**
     * isMaster is true only on the create path and false on the scan path.
     */
    private Intent coupleIntent(String roomId, boolean isMaster) {
        Intent intent = new Intent(MainActivity.this, CoupleGameActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("isMaster", isMaster);
        return intent;
    }
}
