/*
 * Runs a two-player, 15-second cell-claiming round on a 4 by 6 grid, kept in step through a web
 * server. After a short delay, onCreate shows a waiting popup and polls the room every 800 ms.
 * Each poll claims this device's master or guest slot while it is empty. The first reply that sees
 * both slots filled builds itemList and the buttons, then starts a 10 ms clock and an 800 ms poll
 * that copies each cell's owner from the server into itemList and the buttons. A tap marks a cell
 * locally and posts the claim; when the clock passes game_time the board freezes, this device's
 * cells are counted, saved locally and posted, and a win or lose popup leads to an interstitial ad
 * or straight to finish().
 */
package com.zenmevik.touchreverse;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoupleGameActivity extends AppCompatActivity {
    /**
     * Log tag shared by every Log call in this activity, including the ad and request callbacks.
     */
    private String TAG = "CoupleGameActivity";

    /**
     * Helper used for this device's uuid and nick and for building the ready, win and lose popup
     * windows.
     */
    private Utility util = new Utility();

    /**
     * Ad unit passed to InterstitialAd.load in loadAd.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Interstitial shown from the win or lose popup's OK button. It is null until loadAd's
     * callback stores one, and it is set back to null on load failure, dismissal or a failed show.
     * While it is null, the OK button finishes the activity directly.
     */
    private InterstitialAd fullAd;
    /**
     * Static, so the first instance creates it in onCreate and later instances of this activity
     * reuse the same Volley queue. Every request method here adds to it, so it must exist before
     * readyCheck's poll starts.
     */
    private static RequestQueue requestQueue;

    /**
     * Root layout, used as the anchor for the ready, win and lose popups.
     */
    private LinearLayout coupleGameMainLinearLayout;
    /**
     * Ten segments of the time bar, painted left to right by timeBarUpdate. Segment N is filled
     * once the ratio reaches (N+1)/10, so segment 0 fills at 0.1 and segment 9 only at 1.0.
     */
    private View coupleGameStatus0View;
    private View coupleGameStatus1View;
    private View coupleGameStatus2View;
    private View coupleGameStatus3View;
    private View coupleGameStatus4View;
    private View coupleGameStatus5View;
    private View coupleGameStatus6View;
    private View coupleGameStatus7View;
    private View coupleGameStatus8View;
    private View coupleGameStatus9View;
    /**
     * Shows the remaining time as seconds:hundredths. playTimerStart writes it on every tick that
     * does not end the round.
     */
    private TextView coupleGameStatusTextView;
    /**
     * Holds the grid buttons, placed by absolute x/y. updateButtonStatus and the end-of-round code
     * scan its Button children.
     */
    private FrameLayout coupleGameFrameLayout;

    /**
     * Round length in playTimer ticks. At one tick per 10 ms, 1500 ticks make the round, and both
     * the clock text and the time bar are derived from it.
     */
    private int game_time = 1500; // 15초
    /**
     * Ticks counted since playTimer started. It is incremented on the Timer thread and read on the
     * main thread; getCouple treats play_time <= game_time as the round still running.
     */
    private int play_time = 0;

    /**
     * One entry per grid cell, in index order 0..23, filled by coupleReadyCheck. An entry's uuid
     * is the cell's owner as last seen here: set locally on a tap and overwritten from the server
     * by getCouple. The buttons and the final count are both read from it.
     */
    private ArrayList<WorldItem> itemList = new ArrayList<>();

    /**
     * Polls the room every 800 ms until both players have joined. It is created once in readyCheck
     * and cancelled by the reply that builds the board.
     */
    private Timer readyTimer;
    private TimerTask readyTimerTask;

    /**
     * Drives the round clock at one tick per 10 ms and is created once in playTimerStart.
     */
    private Timer playTimer;
    private TimerTask playTimerTask;

    /**
     * Polls cell ownership every 800 ms during the round. It is scheduled 300 ms after the clock
     * and cancelled when the round ends.
     */
    private Timer buttonTimer;
    private TimerTask buttonTimerTask;

    /**
     * This device's id from Utility. Cells whose owner equals it are this player's, both for the
     * buttons and for the final count.
     */
    String uuid = "";
    /**
     * Room key from the starting Intent, sent with every ready poll and ownership poll.
     */
    String room_id = "";
    /**
     * Chooses which slot this device claims: master_uuid when true, guest_uuid otherwise. It is
     * false when the Intent lacks the extra.
     */
    Boolean isMaster = false;
    /**
     * Server record id taken from the latest ready reply, used by updateMasterCouple,
     * updateGuestCouple and updateCouple. It stays empty until a ready reply with at least one
     * element arrives.
     */
    String _id = "";

    /**
     * Binds the views, reads room_id and isMaster from the Intent and fetches this device's uuid,
     * then starts the ready flow and ad loading. The views and uuid must be set before readyCheck
     * runs, because its poll's reply uses them to build the board.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_game);

        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        coupleGameMainLinearLayout = findViewById(R.id.coupleGameMainLinearLayout);

        coupleGameStatus0View = findViewById(R.id.coupleGameStatus0View);
        coupleGameStatus1View = findViewById(R.id.coupleGameStatus1View);
        coupleGameStatus2View = findViewById(R.id.coupleGameStatus2View);
        coupleGameStatus3View = findViewById(R.id.coupleGameStatus3View);
        coupleGameStatus4View = findViewById(R.id.coupleGameStatus4View);
        coupleGameStatus5View = findViewById(R.id.coupleGameStatus5View);
        coupleGameStatus6View = findViewById(R.id.coupleGameStatus6View);
        coupleGameStatus7View = findViewById(R.id.coupleGameStatus7View);
        coupleGameStatus8View = findViewById(R.id.coupleGameStatus8View);
        coupleGameStatus9View = findViewById(R.id.coupleGameStatus9View);
        coupleGameStatusTextView = findViewById(R.id.coupleGameStatusTextView);

        coupleGameFrameLayout = findViewById(R.id.coupleGameFrameLayout);

        // Both extras come from the screen that opened this one; getStringExtra returns null when
        // room_id is missing.
        Intent intent = getIntent();
        room_id = intent.getStringExtra("room_id");
        isMaster = intent.getBooleanExtra("isMaster", false);

        // Read before the ready poll starts, since the poll claims the slot with this value and
        // createButton compares every cell's owner to it.
        uuid = util.getUUID(this);

        // The popup is shown 100 ms later instead of at once, because PopupWindow.showAtLocation
        // needs the anchor view to be attached to a window, which it is not yet during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readyCheck(coupleGameMainLinearLayout);
            }
        }, 100);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Loading starts here so the ad can load while the round is played. If it has not loaded
        // by the time OK is tapped, the popup finishes the activity instead.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the ready poll, the round and the ownership poll. A ready reply
        // or a clock tick already under way finds its task cancelled and starts or scores nothing.
        if(readyTimer != null) {
            readyTimerTask.cancel();
            readyTimer.cancel();
        }
        if(playTimer != null) {
            playTimerTask.cancel();
            playTimer.cancel();
        }
        if(buttonTimer != null) {
            // Cancelling the Timer discards its scheduled task as well, so the ownership poll
            // stops sending getCouple requests.
            buttonTimer.cancel();
        }
    }

    /**
     * Requests one interstitial. On success, fullAd is stored and given callbacks that end the
     * activity when the ad is dismissed or cannot be shown, so the ad becomes the last screen of
     * the round. On failure, fullAd stays null and the error is only logged.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad.
        InterstitialAd.load(this,AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                fullAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        fullAd = null;
                        Log.d(TAG, "The ad was dismissed.");

                        // The ad only appears after the round's OK tap, so closing it also closes
                        // this screen.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Set the ad reference to null so you don't show the ad a second time.
                        fullAd = null;

                        Log.d(TAG, "The ad failed to show.");

                        // A failed show ends the activity the same way as a dismissal, so the
                        // player is not left on the frozen board.
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(TAG, "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                fullAd = null;

                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.d(TAG, "onAdFailedToLoad error " + error);
            }
        });

    }

    /**
     * Shows the waiting popup over linear and starts the 800 ms ready poll. The popup's count text
     * and button are hidden, so it offers no action of its own; the reply that finds both players
     * present closes it in coupleReadyCheck.
     */
    private void readyCheck(LinearLayout linear) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        TextView popupCountTextView = popupView.findViewById(R.id.popupCountTextView);
        popupCountTextView.setVisibility(View.INVISIBLE);

        TextView popupTextView = popupView.findViewById(R.id.popupTextView);
        popupTextView.setText(getResources().getString(R.string.EnterReady));

        TextView popupButton = popupView.findViewById(R.id.popupButton);
        popupButton.setVisibility(View.INVISIBLE);

        // This same popup object is captured by the poll task, which hands it to every
        // coupleReadyCheck call so the winning reply can dismiss it.
        PopupWindow popup = util.getPopupWindow(popupView);
        popup.showAtLocation(linear, Gravity.CENTER, 0, 0);

        // The null check keeps a second call from starting a second poll. The first poll runs at
        // once, with delay 0, then every 800 ms.
        if(readyTimer == null) {
            readyTimer = new Timer();
            readyTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. It only queues a Volley request, and the
                    // reply is handled on the main thread.
                    coupleReadyCheck(room_id, popup);
                }
            };
            readyTimer.schedule(readyTimerTask, 0, 800);
        }
    }

    /**
     * Lays out a columns by rows grid of buttons in coupleGameFrameLayout, one per itemList entry,
     * and wires each to claim its cell. itemList must already hold at least columns*rows entries
     * in row-major order, or itemList.get throws; the call in coupleReadyCheck uses 4 by 6, which
     * needs all 24.
     */
    private void createButton(int columns, int rows){
        // Sizes use integer division of the frame's current size, so the frame must already be
        // laid out. A leftover of fewer than `columns` pixels stays unused at the right and
        // bottom edges.
        int sectionWidth = coupleGameFrameLayout.getWidth() / columns;
        int sectionHeight = coupleGameFrameLayout.getHeight() / rows;

        // All buttons share this one LayoutParams, so size is fixed per call and position comes
        // only from setX/setY. For a 1080 by 1620 frame in the 4 by 6 grid, each cell is 270 by
        // 270 and cell (3, 5) sits at x 810, y 1350.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(sectionWidth, sectionHeight);

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                final Button childView = new Button(getApplicationContext());
                childView.setLayoutParams(layoutParams);

                childView.setX(x*sectionWidth);
                childView.setY(y*sectionHeight);

                // Cell (x, y) maps to list position columns*y + x. In the 4x6 grid, column 2 of
                // row 3 is item 14.
                WorldItem item = itemList.get(columns*y + x);
                // Cells this device already owns start disabled, so the player cannot tap them
                // again. Every other cell starts enabled, whether it is empty or owned by the
                // other player.
                if(uuid.equals(item.getUuid())) {
                    childView.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                    childView.setEnabled(false);
                } else {
                    childView.setBackground(getResources().getDrawable(R.drawable.game_button_enable));
                    childView.setEnabled(true);
                }

                // The tag holds the cell's index, not its list position. The click handler and
                // updateButtonStatus match buttons to items by this value.
                childView.setTag(item.getIndex());

                coupleGameFrameLayout.addView(childView);

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)childView.getTag();

                        // Marks the cell as this device's right away, before the server answers.
                        // The next getCouple poll replaces this local owner with whatever the
                        // server holds, and updateButtonStatus then re-enables the button if the
                        // claim did not stick.
                        for(int i = 0 ; i < itemList.size() ; i++) {
                            WorldItem targetItem = itemList.get(i);
                            if(targetItem.getIndex() == index) {
                                targetItem.setUuid(uuid);
                                break;
                            }
                        }

                        childView.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                        childView.setEnabled(false);

                        // Sends the claim under _id. The reply is only logged, so getCouple's poll
                        // is the only way the server's decision reaches the board.
                        updateCouple(index);
                    }
                });
            }
        }
    }

    /**
     * Reapplies each item's owner to its button: disabled when this device owns the cell, enabled
     * otherwise. For every item it scans the frame's children and stops at the first Button whose
     * tag equals the item's index, so 24 cells take at most 24 by 24 checks. Children that are not
     * Buttons are skipped, and an item with no matching button changes nothing.
     */
    private void updateButtonStatus() {
        for(int i = 0 ; i < itemList.size() ; i++) {
            WorldItem item = itemList.get(i);
            for(int j = 0 ; j < coupleGameFrameLayout.getChildCount() ; j++) {
                View view = coupleGameFrameLayout.getChildAt(j);
                if(view instanceof Button) {
                    Button button = (Button)view;
                    int index = (int)button.getTag();
                    if(item.getIndex() == index) {
                        if (uuid.equals(item.getUuid())) {
                            button.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                            button.setEnabled(false);
                        } else {
                            button.setBackground(getResources().getDrawable(R.drawable.game_button_enable));
                            button.setEnabled(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the loss result with count drawn as a number image, then lets the player leave. The OK
     * text appears 500 ms after the popup, so it cannot be tapped straight away. OK dismisses the
     * popup and shows the interstitial if one is loaded, whose callbacks then finish the activity;
     * otherwise it finishes at once.
     */
    private void losePopup(LinearLayout linear, final int count) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_lose_popup, null);

        final ImageView losePopupCountImageView = popupView.findViewById(R.id.losePopupCountImageView);
        final TextView losePopupOKTextView = popupView.findViewById(R.id.losePopupOKTextView);
        losePopupOKTextView.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();
        // Chooses the image for count: 0..24 map to no_0..no_24, and any other value falls back to
        // no_0. The work is posted to the main thread's queue, so it runs after this method
        // returns and the popup is already on screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(count == 0) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
                } else if(count == 1) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_1));
                } else if(count == 2) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_2));
                } else if(count == 3) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_3));
                } else if(count == 4) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_4));
                } else if(count == 5) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_5));
                } else if(count == 6) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_6));
                } else if(count == 7) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_7));
                } else if(count == 8) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_8));
                } else if(count == 9) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_9));
                } else if(count == 10) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_10));
                } else if(count == 11) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_11));
                } else if(count == 12) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_12));
                } else if(count == 13) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_13));
                } else if(count == 14) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_14));
                } else if(count == 15) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_15));
                } else if(count == 16) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_16));
                } else if(count == 17) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_17));
                } else if(count == 18) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_18));
                } else if(count == 19) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_19));
                } else if(count == 20) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_20));
                } else if(count == 21) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_21));
                } else if(count == 22) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_22));
                } else if(count == 23) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_23));
                } else if(count == 24) {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_24));
                } else {
                    losePopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                losePopupOKTextView.setVisibility(View.VISIBLE);
            }
        }, 500);

        PopupWindow popup = util.getPopupWindow(popupView);
        popup.showAtLocation(linear, Gravity.CENTER, 0, 0);

        losePopupOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // fullAd is null when the ad failed to load, has not loaded yet, or was already
                // used.
                if(fullAd != null) {
                    fullAd.show(CoupleGameActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Same flow as losePopup, with the win layout. When called from the end of the round, count is
     * above 12 and at most 24, so only no_13..no_24 can be picked.
     */
    private void winPopup(LinearLayout linear, final int count) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_win_popup, null);

        final ImageView winPopupCountImageView = popupView.findViewById(R.id.winPopupCountImageView);
        final TextView winPopupOKTextView = popupView.findViewById(R.id.winPopupOKTextView);
        winPopupOKTextView.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();
        // Same 0..24 table as losePopup; an out-of-range count shows no_0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(count == 0) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
                } else if(count == 1) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_1));
                } else if(count == 2) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_2));
                } else if(count == 3) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_3));
                } else if(count == 4) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_4));
                } else if(count == 5) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_5));
                } else if(count == 6) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_6));
                } else if(count == 7) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_7));
                } else if(count == 8) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_8));
                } else if(count == 9) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_9));
                } else if(count == 10) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_10));
                } else if(count == 11) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_11));
                } else if(count == 12) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_12));
                } else if(count == 13) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_13));
                } else if(count == 14) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_14));
                } else if(count == 15) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_15));
                } else if(count == 16) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_16));
                } else if(count == 17) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_17));
                } else if(count == 18) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_18));
                } else if(count == 19) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_19));
                } else if(count == 20) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_20));
                } else if(count == 21) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_21));
                } else if(count == 22) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_22));
                } else if(count == 23) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_23));
                } else if(count == 24) {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_24));
                } else {
                    winPopupCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                winPopupOKTextView.setVisibility(View.VISIBLE);
            }
        }, 500);

        PopupWindow popup = util.getPopupWindow(popupView);
        popup.showAtLocation(linear, Gravity.CENTER, 0, 0);

        winPopupOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Shows the ad when loaded, and its dismiss or failure callback finishes the
                // activity. Without one, finish() runs straight away.
                if(fullAd != null) {
                    fullAd.show(CoupleGameActivity.this);
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Starts the round clock once. A 10 ms Timer task adds one to play_time and posts the redraw
     * and end check to playTimeTextView's thread. The isDestroyed check keeps the delayed start
     * from coupleReadyCheck from creating a timer after onDestroy has run, since onDestroy only
     * cancels the timers that existed then.
     */
    private void playTimerStart(TextView playTimeTextView) {
        if(playTimer == null && !isDestroyed()) {
            playTimer = new Timer();
            playTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Counted on the Timer thread at the tick itself, so remain_time below is
                    // fixed for that tick even if the posted redraw runs late.
                    play_time++;

                    // Remaining ticks, each worth a hundredth of a second. At tick 1 it is 1499,
                    // and at tick 1501 it is -1.
                    final int remain_time = game_time - play_time;

                    playTimeTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            // play_time is read again on the main thread, so the ratio uses the
                            // newest count. At 750 ticks the ratio is 0.5, which fills five
                            // segments.
                            double ratio = (double)play_time / game_time;

                            timeBarUpdate(ratio);

                            // The round ends on the first tick where play_time passes game_time,
                            // so at 1501 ticks (about 15 s), not exactly at 1500. From here on the
                            // board is frozen and the result is scored, once: ticks posted before
                            // the end find the task cancelled and only redraw.
                            if(ratio > 1.0 && playTimerTask.cancel()) {
                                // Stops the clock and the ownership poll. Together with
                                // getCouple's play_time check, this keeps later replies from
                                // changing itemList or the buttons after the count is taken.
                                playTimer.cancel();
                                buttonTimer.cancel();

                                // Disables every button, including cells the other player owns, so
                                // the board can no longer be tapped.
                                for (int j = 0; j < coupleGameFrameLayout.getChildCount(); j++) {
                                    View targetView = coupleGameFrameLayout.getChildAt(j);
                                    if (targetView instanceof Button) {
                                        Button btn = (Button) targetView;
                                        btn.setEnabled(false);
                                    }
                                }

                                // The result is saved locally first and then posted to the server.
                                // The local insert does not wait on the network.
                                ReverseSQLiteOpenHelper helper = new ReverseSQLiteOpenHelper(getApplicationContext());
                                SQLiteDatabase db = helper.getWritableDatabase();

                                // The pattern gives a 24-hour timestamp in the device's default
                                // time zone, with the date in year-month-day order.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date endTime = Calendar.getInstance().getTime();

                                // Counts the cells whose owner equals this device's uuid. With 24
                                // cells, 13 or more is a win and 12 is a loss, so a 12-12 split
                                // counts as a loss on both devices.
                                int count = 0;
                                for (int i = 0; i < itemList.size(); i++) {
                                    if (uuid.equals(itemList.get(i).getUuid())) {
                                        count++;
                                    }
                                }

                                String nick = util.getNick(getApplicationContext());
                                helper.insertData(db, uuid, nick, count, simpleDateFormat.format(endTime));

                                db.close();

                                // The same nick and count go to the server, and its reply is only
                                // logged.
                                registerPlayWorld(uuid, nick, count);

                                // more than half of the 24 cells wins
                                if(count > 12) {
                                    winPopup(coupleGameMainLinearLayout, count);
                                } else {
                                    losePopup(coupleGameMainLinearLayout, count);
                                }
                            } else {
                                // Splits remaining ticks into seconds and hundredths: 1234 shows
                                // as 12:34, and 5 as 0:05. A late tick with remain_time -1 gives
                                // -1 / 100 = 0 and -1 % 100 = -1, and the clamps turn that into
                                // 0:00.
                                int seconds = remain_time / 100;
                                if(seconds < 0) {
                                    seconds = 0;
                                }
                                int hundredths = remain_time % 100;
                                if(hundredths < 0) {
                                    hundredths = 0;
                                }

                                // %01d does not limit width, so 1499 still prints as 14:99 with
                                // two second digits.
                                String s_time = String.format("%01d:%02d", seconds, hundredths);

                                playTimeTextView.setText(s_time);
                            }
                        }
                    });
                }
            };
            // The first tick runs at once, then every 10 ms. Timer.schedule with a period is
            // fixed-delay, so a busy thread stretches the gaps and a round can last longer than 15
            // s of wall time.
            playTimer.schedule(playTimerTask, 0, 10);
        }
    }

    /**
     * Starts the 800 ms ownership poll once, with the same isDestroyed guard as the clock. It is
     * only called from coupleReadyCheck after itemList is filled, which every getCouple reply
     * needs because it reads items 0..23 by position.
     */
    private void buttonTimerStart(FrameLayout frameLayout) {
        if(buttonTimer == null && !isDestroyed()) {
            buttonTimer = new Timer();
            buttonTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and only queues the request; getCouple's reply does
                    // the work on the main thread.
                    getCouple(room_id);
                }
            };
            buttonTimer.schedule(buttonTimerTask, 0, 800);
        }
    }

    /**
     * ratio is clamped to 0..1, and the segment count is floored. For example, 0.35 fills 3
     * segments and 1.0 fills all 10. Anything under 0.1 falls to the default case and clears every
     * segment.
     */
    private void timeBarUpdate(double ratio) {
        // Clamping keeps pos within 0..10, so cases 1..10 and the default together cover every
        // value.
        if(ratio < 0) {
            ratio = 0;
        } else if(ratio > 1) {
            ratio = 1;
        }

        // Truncates toward zero: 0.99 gives 9, and the final tick's ratio of 1501/1500 is clamped
        // to 1 first and gives 10.
        int pos = (int)(ratio * 10);

        // Every case paints all ten segments, so the bar shows only the current pos and nothing is
        // left over from an earlier call.
        switch(pos) {
            case 1: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));

            }
            break;

            case 2: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 3: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 4: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 5: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 6: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 7: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 8: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            case 9: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));

                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;

            // pos 10 is reached from tick 1500 on, including the final tick whose ratio was
            // clamped down from above 1.
            case 10: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
            }
            break;

            // After clamping, only pos 0 reaches here, for ratios from 0 up to just under 0.1.
            // That covers ticks 1..149 of a round.
            default: {
                coupleGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                coupleGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
            }
            break;
        }
    }

    /**
     * Posts this player's final count, with uuid and nick, to the server once per round from the
     * end-of-round code. The reply is read as a JSON object with a result field, which is only
     * logged. A malformed reply or a network error is also only logged, and nothing else happens.
     */
    private void registerPlayWorld(final String uuid, final String nick, final int count) {
        String url = getString(R.string.web_server) + getString(R.string.registerPlayWorld);
        Log.d(TAG, "registerPlayWorld url: " + url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "registerPlayWorld response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");
                    Log.d(TAG, "registerPlayWorld result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "registerPlayWorld error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // count is sent as a plain decimal string, whatever the device's locale.
                Map<String, String> params = new HashMap<>();
                params.put("uuid", uuid);
                params.put("nick", nick);
                params.put("count", String.valueOf(count));

                return params;
            }
        };
        requestQueue.add(request);
    }

    // 둘다 uuid가 있는지 확인
    private void coupleReadyCheck(final String room_id, final PopupWindow popup) {
        // Asks the getCouple endpoint about the room and reads only the first element of the
        // returned array. Each reply claims this device's slot if it is still empty and, once both
        // slots are filled, builds the board and starts the round. The ready poll calls this every
        // 800 ms, so several requests can be in flight and their replies may arrive close
        // together.
        String url = getString(R.string.web_server) + getString(R.string.getCouple);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array changes nothing, and the poll asks again.
                    if(jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // Kept for the claim requests, including the cell claims that updateCouple
                        // sends during the round.
                        _id = jsonObject.getString("_id");

                        String masterUuid = jsonObject.getString("master_uuid");
                        String guestUuid = jsonObject.getString("guest_uuid");

                        // Each side only fills its own slot, and only while the server shows it
                        // empty, so a filled slot is never rewritten from here. A claim sent by
                        // this reply shows up in a later poll's reply, not in this one.
                        if(isMaster) {
                            if(masterUuid.length() == 0) {
                                updateMasterCouple(_id, uuid);
                            }
                        } else {
                            if(guestUuid.length() ==0 ) {
                                updateGuestCouple(_id, uuid);
                            }
                        }

                        // The game starts only once both master_uuid and guest_uuid are filled in.
                        // Until then each 800 ms poll repeats the claim, so a claim request that
                        // gets lost is simply sent again. Only the first reply that finds both
                        // builds the board: cancel() succeeds once, so a reply already in flight
                        // does not clear itemList and add a second set of buttons.
                        if((masterUuid.length() > 0) && (guestUuid.length() > 0) && readyTimerTask.cancel()) {
                            readyTimer.cancel();

                            // Cleared before refilling, so the list holds exactly the 24 entries
                            // read from this reply.
                            itemList.clear();
                            // Every one of uuid_0..uuid_23 and cnt_0..cnt_23 must be present. A
                            // missing key throws JSONException, and then this response starts
                            // nothing, with the ready poll already stopped.
                            String s_uuid_0 = jsonObject.getString("uuid_0");
                            String s_uuid_1 = jsonObject.getString("uuid_1");
                            String s_uuid_2 = jsonObject.getString("uuid_2");
                            String s_uuid_3 = jsonObject.getString("uuid_3");
                            String s_uuid_4 = jsonObject.getString("uuid_4");
                            String s_uuid_5 = jsonObject.getString("uuid_5");
                            String s_uuid_6 = jsonObject.getString("uuid_6");
                            String s_uuid_7 = jsonObject.getString("uuid_7");
                            String s_uuid_8 = jsonObject.getString("uuid_8");
                            String s_uuid_9 = jsonObject.getString("uuid_9");
                            String s_uuid_10 = jsonObject.getString("uuid_10");
                            String s_uuid_11 = jsonObject.getString("uuid_11");
                            String s_uuid_12 = jsonObject.getString("uuid_12");
                            String s_uuid_13 = jsonObject.getString("uuid_13");
                            String s_uuid_14 = jsonObject.getString("uuid_14");
                            String s_uuid_15 = jsonObject.getString("uuid_15");
                            String s_uuid_16 = jsonObject.getString("uuid_16");
                            String s_uuid_17 = jsonObject.getString("uuid_17");
                            String s_uuid_18 = jsonObject.getString("uuid_18");
                            String s_uuid_19 = jsonObject.getString("uuid_19");
                            String s_uuid_20 = jsonObject.getString("uuid_20");
                            String s_uuid_21 = jsonObject.getString("uuid_21");
                            String s_uuid_22 = jsonObject.getString("uuid_22");
                            String s_uuid_23 = jsonObject.getString("uuid_23");

                            int cnt_0 = jsonObject.getInt("cnt_0");
                            int cnt_1 = jsonObject.getInt("cnt_1");
                            int cnt_2 = jsonObject.getInt("cnt_2");
                            int cnt_3 = jsonObject.getInt("cnt_3");
                            int cnt_4 = jsonObject.getInt("cnt_4");
                            int cnt_5 = jsonObject.getInt("cnt_5");
                            int cnt_6 = jsonObject.getInt("cnt_6");
                            int cnt_7 = jsonObject.getInt("cnt_7");
                            int cnt_8 = jsonObject.getInt("cnt_8");
                            int cnt_9 = jsonObject.getInt("cnt_9");
                            int cnt_10 = jsonObject.getInt("cnt_10");
                            int cnt_11 = jsonObject.getInt("cnt_11");
                            int cnt_12 = jsonObject.getInt("cnt_12");
                            int cnt_13 = jsonObject.getInt("cnt_13");
                            int cnt_14 = jsonObject.getInt("cnt_14");
                            int cnt_15 = jsonObject.getInt("cnt_15");
                            int cnt_16 = jsonObject.getInt("cnt_16");
                            int cnt_17 = jsonObject.getInt("cnt_17");
                            int cnt_18 = jsonObject.getInt("cnt_18");
                            int cnt_19 = jsonObject.getInt("cnt_19");
                            int cnt_20 = jsonObject.getInt("cnt_20");
                            int cnt_21 = jsonObject.getInt("cnt_21");
                            int cnt_22 = jsonObject.getInt("cnt_22");
                            int cnt_23 = jsonObject.getInt("cnt_23");

                            // Entry i gets index i, so list position and index agree; the click
                            // handler's search by index and getCouple's access by position both
                            // depend on that. Each cnt_i value is passed through as read, and the
                            // last argument is 0 for every entry.
                            itemList.add(new WorldItem(0, s_uuid_0, cnt_0, 0));
                            itemList.add(new WorldItem(1, s_uuid_1, cnt_1, 0));
                            itemList.add(new WorldItem(2, s_uuid_2, cnt_2, 0));
                            itemList.add(new WorldItem(3, s_uuid_3, cnt_3, 0));
                            itemList.add(new WorldItem(4, s_uuid_4, cnt_4, 0));
                            itemList.add(new WorldItem(5, s_uuid_5, cnt_5, 0));
                            itemList.add(new WorldItem(6, s_uuid_6, cnt_6, 0));
                            itemList.add(new WorldItem(7, s_uuid_7, cnt_7, 0));
                            itemList.add(new WorldItem(8, s_uuid_8, cnt_8, 0));
                            itemList.add(new WorldItem(9, s_uuid_9, cnt_9, 0));
                            itemList.add(new WorldItem(10, s_uuid_10, cnt_10, 0));
                            itemList.add(new WorldItem(11, s_uuid_11, cnt_11, 0));
                            itemList.add(new WorldItem(12, s_uuid_12, cnt_12, 0));
                            itemList.add(new WorldItem(13, s_uuid_13, cnt_13, 0));
                            itemList.add(new WorldItem(14, s_uuid_14, cnt_14, 0));
                            itemList.add(new WorldItem(15, s_uuid_15, cnt_15, 0));
                            itemList.add(new WorldItem(16, s_uuid_16, cnt_16, 0));
                            itemList.add(new WorldItem(17, s_uuid_17, cnt_17, 0));
                            itemList.add(new WorldItem(18, s_uuid_18, cnt_18, 0));
                            itemList.add(new WorldItem(19, s_uuid_19, cnt_19, 0));
                            itemList.add(new WorldItem(20, s_uuid_20, cnt_20, 0));
                            itemList.add(new WorldItem(21, s_uuid_21, cnt_21, 0));
                            itemList.add(new WorldItem(22, s_uuid_22, cnt_22, 0));
                            itemList.add(new WorldItem(23, s_uuid_23, cnt_23, 0));

                            // 4 columns by 6 rows uses exactly the 24 entries just added.
                            createButton(4, 6);

                            // Closes the waiting popup opened by readyCheck, which the poll task
                            // passed to this method.
                            popup.dismiss();

                            // The clock starts 800 ms after the board appears and the ownership
                            // poll 300 ms after that. Both run after itemList is full.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playTimerStart(coupleGameStatusTextView);
                                }
                            }, 800);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    buttonTimerStart(coupleGameFrameLayout);
                                }
                            }, 1100);

                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. Before both players are in, the next poll
                    // tries again.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the poll keeps running.
                Log.d(TAG, "getCouple error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", room_id);

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Fetches the room during the round, copies each cell's owner from uuid_0..uuid_23 into the
     * itemList entry at the same position, then refreshes the buttons. It needs itemList to hold
     * 24 entries, which is the case because its only caller is the poll that coupleReadyCheck
     * starts after filling the list.
     */
    private void getCouple(final String room_id) {
        String url = getString(R.string.web_server) + getString(R.string.getCouple);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array leaves the board unchanged until the next poll, and so does
                    // a reply that arrives after the round has ended and been scored.
                    if(jsonArray.length() > 0 && play_time <= game_time) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // The server value replaces any local tap. If a claim from this device did
                        // not reach the server, this resets the cell and the button is re-enabled
                        // below. A missing key throws midway, leaving earlier cells updated but
                        // the buttons unrefreshed until the next good poll.
                        String s_uuid_0 = jsonObject.getString("uuid_0");
                        if(!itemList.get(0).getUuid().equals(s_uuid_0)) {
                            itemList.get(0).setUuid(s_uuid_0);
                        }

                        String s_uuid_1 = jsonObject.getString("uuid_1");
                        if(!itemList.get(1).getUuid().equals(s_uuid_1)) {
                            itemList.get(1).setUuid(s_uuid_1);
                        }

                        String s_uuid_2 = jsonObject.getString("uuid_2");
                        if(!itemList.get(2).getUuid().equals(s_uuid_2)) {
                            itemList.get(2).setUuid(s_uuid_2);
                        }

                        String s_uuid_3 = jsonObject.getString("uuid_3");
                        if(!itemList.get(3).getUuid().equals(s_uuid_3)) {
                            itemList.get(3).setUuid(s_uuid_3);
                        }

                        String s_uuid_4 = jsonObject.getString("uuid_4");
                        if(!itemList.get(4).getUuid().equals(s_uuid_4)) {
                            itemList.get(4).setUuid(s_uuid_4);
                        }

                        String s_uuid_5 = jsonObject.getString("uuid_5");
                        if(!itemList.get(5).getUuid().equals(s_uuid_5)) {
                            itemList.get(5).setUuid(s_uuid_5);
                        }

                        String s_uuid_6 = jsonObject.getString("uuid_6");
                        if(!itemList.get(6).getUuid().equals(s_uuid_6)) {
                            itemList.get(6).setUuid(s_uuid_6);
                        }

                        String s_uuid_7 = jsonObject.getString("uuid_7");
                        if(!itemList.get(7).getUuid().equals(s_uuid_7)) {
                            itemList.get(7).setUuid(s_uuid_7);
                        }

                        String s_uuid_8 = jsonObject.getString("uuid_8");
                        if(!itemList.get(8).getUuid().equals(s_uuid_8)) {
                            itemList.get(8).setUuid(s_uuid_8);
                        }

                        String s_uuid_9 = jsonObject.getString("uuid_9");
                        if(!itemList.get(9).getUuid().equals(s_uuid_9)) {
                            itemList.get(9).setUuid(s_uuid_9);
                        }

                        String s_uuid_10 = jsonObject.getString("uuid_10");
                        if(!itemList.get(10).getUuid().equals(s_uuid_10)) {
                            itemList.get(10).setUuid(s_uuid_10);
                        }

                        String s_uuid_11 = jsonObject.getString("uuid_11");
                        if(!itemList.get(11).getUuid().equals(s_uuid_11)) {
                            itemList.get(11).setUuid(s_uuid_11);
                        }

                        String s_uuid_12 = jsonObject.getString("uuid_12");
                        if(!itemList.get(12).getUuid().equals(s_uuid_12)) {
                            itemList.get(12).setUuid(s_uuid_12);
                        }

                        String s_uuid_13 = jsonObject.getString("uuid_13");
                        if(!itemList.get(13).getUuid().equals(s_uuid_13)) {
                            itemList.get(13).setUuid(s_uuid_13);
                        }

                        String s_uuid_14 = jsonObject.getString("uuid_14");
                        if(!itemList.get(14).getUuid().equals(s_uuid_14)) {
                            itemList.get(14).setUuid(s_uuid_14);
                        }

                        String s_uuid_15 = jsonObject.getString("uuid_15");
                        if(!itemList.get(15).getUuid().equals(s_uuid_15)) {
                            itemList.get(15).setUuid(s_uuid_15);
                        }

                        String s_uuid_16 = jsonObject.getString("uuid_16");
                        if(!itemList.get(16).getUuid().equals(s_uuid_16)) {
                            itemList.get(16).setUuid(s_uuid_16);
                        }

                        String s_uuid_17 = jsonObject.getString("uuid_17");
                        if(!itemList.get(17).getUuid().equals(s_uuid_17)) {
                            itemList.get(17).setUuid(s_uuid_17);
                        }

                        String s_uuid_18 = jsonObject.getString("uuid_18");
                        if(!itemList.get(18).getUuid().equals(s_uuid_18)) {
                            itemList.get(18).setUuid(s_uuid_18);
                        }

                        String s_uuid_19 = jsonObject.getString("uuid_19");
                        if(!itemList.get(19).getUuid().equals(s_uuid_19)) {
                            itemList.get(19).setUuid(s_uuid_19);
                        }

                        String s_uuid_20 = jsonObject.getString("uuid_20");
                        if(!itemList.get(20).getUuid().equals(s_uuid_20)) {
                            itemList.get(20).setUuid(s_uuid_20);
                        }

                        String s_uuid_21 = jsonObject.getString("uuid_21");
                        if(!itemList.get(21).getUuid().equals(s_uuid_21)) {
                            itemList.get(21).setUuid(s_uuid_21);
                        }

                        String s_uuid_22 = jsonObject.getString("uuid_22");
                        if(!itemList.get(22).getUuid().equals(s_uuid_22)) {
                            itemList.get(22).setUuid(s_uuid_22);
                        }

                        String s_uuid_23 = jsonObject.getString("uuid_23");
                        if(!itemList.get(23).getUuid().equals(s_uuid_23)) {
                            itemList.get(23).setUuid(s_uuid_23);
                        }

                        // Applied once after all 24 cells are copied, so the buttons change
                        // together.
                        updateButtonStatus();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the next poll tries again.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "getCouple error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", room_id);

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Writes this device's uuid into the room's master slot, addressed by _id. coupleReadyCheck
     * calls it on every poll while the slot reads empty, so the same request can be sent several
     * times. The reply's result is only logged.
     */
    private void updateMasterCouple(final String _id, final String masterUuid) {
        String url = getString(R.string.web_server) + getString(R.string.updateMasterCouple);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");
                    Log.d(TAG, "updateMasterCouple result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "updateMasterCouple error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("_id", _id);
                params.put("master_uuid", masterUuid);

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Guest-side counterpart of updateMasterCouple, sending guest_uuid for the same _id. It is
     * repeated on each poll while the guest slot reads empty, and its reply is only logged.
     */
    private void updateGuestCouple(final String _id, final String guestUuid) {
        String url = getString(R.string.web_server) + getString(R.string.updateGuestCouple);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");
                    Log.d(TAG, "updateGuestCouple result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "updateGuestCouple error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("_id", _id);
                params.put("guest_uuid", guestUuid);

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Reports a tap on cell index for this device. _id is read from the field when Volley builds
     * the body, so it is the id from the latest ready reply. The reply is only logged, and nothing
     * local is undone on failure; the next getCouple poll restores the server's owner.
     */
    private void updateCouple(final int index) {
        String url = getString(R.string.web_server) + getString(R.string.updateCouple);
        Log.d(TAG, "updateCouple url: " + url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "updateCouple response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");
                    Log.d(TAG, "updateCouple result: " + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "updateCouple error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("_id", _id);
                params.put("uuid", uuid);
                // index goes as a decimal string, 0..23 for the grid built in coupleReadyCheck.
                params.put("index", String.valueOf(index));

                return params;
            }
        };
        requestQueue.add(request);
    }
}
