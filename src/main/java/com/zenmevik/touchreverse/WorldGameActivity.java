/*
 * Runs a 15-second tap game on a 4 by 6 grid against a timed opponent, then saves the player's
 * final cell count on the device and sends it to a web server before opening WorldActivity.
 * onCreate builds 24 WorldItem cells, gives every other one the device uuid, and shuffles their
 * grid positions; after short delays it lays out one Button per cell and shows a 3-2-1-GO popup.
 * When that countdown ends, a 10 ms play clock drives the segmented time bar and the countdown
 * text, and a 400 ms enemy timer frees a random owned cell on each tick. Tapping a free cell
 * claims it for the player, so itemList is the state shared by clicks, the enemy timer and the
 * final scoring, all of which change it only on the UI thread. Once the clock passes game_time,
 * both timers stop, the buttons are disabled and the owned cells are counted and stored.
 */
package com.zenmevik.touchreverse;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldGameActivity extends AppCompatActivity {
    /**
     * Log tag used by the request callbacks in registerPlayWorld.
     */
    private String TAG = "WorldGameActivity";
    /**
     * Static, so one Volley queue is shared by every instance of this activity in the process;
     * onCreate creates it only while it is still null, and builds it from the application context
     * so the long-lived queue holds no reference to a destroyed activity.
     */
    private static RequestQueue requestQueue;
    /**
     * Supplies the device uuid, the nick, the popup window and the stored world score; every call
     * here passes the application context.
     */
    private Utility util = new Utility();
    private FrameLayout worldGameFrameLayout;
    private LinearLayout worldGameMainLinearLayout;
    /**
     * The ten segments of the time bar, filled left to right by timeBarUpdate, with segment 0
     * filling first.
     */
    private View worldGameStatus0View;
    private View worldGameStatus1View;
    private View worldGameStatus2View;
    private View worldGameStatus3View;
    private View worldGameStatus4View;
    private View worldGameStatus5View;
    private View worldGameStatus6View;
    private View worldGameStatus7View;
    private View worldGameStatus8View;
    private View worldGameStatus9View;
    /**
     * Shows the remaining time as seconds and hundredths; playTimerStart writes it on each clock
     * tick.
     */
    private TextView worldGameStatusTextView;
    /**
     * One WorldItem per grid cell, 24 after onCreate. getIndex is the cell's row-major position in
     * the grid and also the tag of its Button; a uuid of "" marks a free cell, and the device uuid
     * marks a cell the player owns.
     */
    private ArrayList<WorldItem> itemList;
    /**
     * Round length in play-clock ticks; playTimerStart divides play_time by it for the bar and
     * ends the round once play_time exceeds it.
     */
    private int game_time = 1500;   // 단위 10ms. 15초
    /**
     * Ticks since the play clock started; it is incremented on the Timer thread and read again on
     * the UI thread inside each posted runnable.
     */
    private int play_time = 0;
    /**
     * Decremented before each popup update, so the first tick shows 3, the fourth shows GO, and
     * the fifth, at -1, closes the popup.
     */
    private int ready_time = 4;  //readyTimer 숫자초 세팅용
    /**
     * Each Timer is created at most once per activity, guarded by null checks in its start method,
     * and is cancelled at the end of the round or in onDestroy.
     */
    private Timer playTimer;
    private TimerTask playTimerTask;
    private Timer readyTimer;
    private TimerTask readyTimerTask;
    private Timer enemyTimer;
    private TimerTask enemyTimerTask;

    /**
     * Builds the cell list with shuffled grid positions, then schedules the grid at 100 ms and the
     * countdown popup at 150 ms, so both run after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_game);
        itemList = new ArrayList<>();

        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        worldGameMainLinearLayout = findViewById(R.id.worldGameMainLinearLayout);
        worldGameStatus0View = findViewById(R.id.worldGameStatus0View);
        worldGameStatus1View = findViewById(R.id.worldGameStatus1View);
        worldGameStatus2View = findViewById(R.id.worldGameStatus2View);
        worldGameStatus3View = findViewById(R.id.worldGameStatus3View);
        worldGameStatus4View = findViewById(R.id.worldGameStatus4View);
        worldGameStatus5View = findViewById(R.id.worldGameStatus5View);
        worldGameStatus6View = findViewById(R.id.worldGameStatus6View);
        worldGameStatus7View = findViewById(R.id.worldGameStatus7View);
        worldGameStatus8View = findViewById(R.id.worldGameStatus8View);
        worldGameStatus9View = findViewById(R.id.worldGameStatus9View);
        worldGameStatusTextView = findViewById(R.id.worldGameStatusTextView);
        worldGameFrameLayout = findViewById(R.id.worldGameFrameLayout);

        // Read once here to mark the starting cells; the click handler and the scoring read it
        // again.
        String uuid = util.getUUID(getApplicationContext());

        // Items alternate between owned by this device and free, 12 of each, so the player begins
        // the round holding 12 of the 24 cells.
        itemList.add(new WorldItem(100, uuid, 1, 0));
        itemList.add(new WorldItem(101, "", 1, 0));
        itemList.add(new WorldItem(102, uuid, 1, 0));
        itemList.add(new WorldItem(103, "", 1, 0));
        itemList.add(new WorldItem(104, uuid, 1, 0));
        itemList.add(new WorldItem(105, "", 1, 0));
        itemList.add(new WorldItem(106, uuid, 1, 0));
        itemList.add(new WorldItem(107, "", 1, 0));
        itemList.add(new WorldItem(108, uuid, 1, 0));
        itemList.add(new WorldItem(109, "", 1, 0));
        itemList.add(new WorldItem(110, uuid, 1, 0));
        itemList.add(new WorldItem(111, "", 1, 0));
        itemList.add(new WorldItem(112, uuid, 1, 0));
        itemList.add(new WorldItem(113, "", 1, 0));
        itemList.add(new WorldItem(114, uuid, 1, 0));
        itemList.add(new WorldItem(115, "", 1, 0));
        itemList.add(new WorldItem(116, uuid, 1, 0));
        itemList.add(new WorldItem(117, "", 1, 0));
        itemList.add(new WorldItem(118, uuid, 1, 0));
        itemList.add(new WorldItem(119, "", 1, 0));
        itemList.add(new WorldItem(120, uuid, 1, 0));
        itemList.add(new WorldItem(121, "", 1, 0));
        itemList.add(new WorldItem(122, uuid, 1, 0));
        itemList.add(new WorldItem(123, "", 1, 0));

        // Builds the list 0..23 and shuffles it, so the loop below gives every item its own grid
        // cell and the owned and free cells end up scattered at random rather than alternating.
        ArrayList<Integer> sqc_index = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            sqc_index.add(i);
        }
        Collections.shuffle(sqc_index); // 0부터 23까지 숫자를 담은  List를 무작위로 섞음.

        // Assigning a permutation keeps the rule createButton and updateButtonStatus rely on: each
        // cell index 0..23 belongs to exactly one item. The 24 here must match createButton(4, 6),
        // since 4 columns times 6 rows is 24.
        for (int i = 0; i < 24; i++) {
            int shuffle_index = sqc_index.get(i);
            itemList.get(i).setIndex(shuffle_index);
        }

        // Deferred so worldGameFrameLayout has been laid out; before layout getWidth and getHeight
        // return 0, and every button would then be sized 0 by 0.
        worldGameFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                createButton(4, 6);
            }
        }, 100);

        // ready popup을 띄워서 READY-STEADY-GO 시퀀스 동작을 함. 150ms 지연 후 팝업 띄우는 함수를 호출.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the 100 ms grid task, so the popup appears over a grid that is
                // already built; a PopupWindow needs the activity window attached before it can be
                // shown, which a call made directly inside onCreate does not have.
                readyPopup(worldGameMainLinearLayout);
            }
        }, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the round unscored: the timers stop, and a clock tick already
        // posted finds playTimerTask cancelled.
        if (readyTimer != null) {
            readyTimer.cancel();
        }
        // playTimer and playTimerTask are assigned together in playTimerStart, so a non-null
        // playTimer means the task exists as well.
        if (playTimer != null) {
            playTimerTask.cancel();
            playTimer.cancel();
        }
        if (enemyTimer != null) {
            enemyTimer.cancel();
        }
    }

    /**
     * Lays out col times row buttons over worldGameFrameLayout in row-major order and gives each
     * one the look, enabled state, tag and click handler of the item whose index matches its cell.
     */
    private void createButton(int col, int row){

        // Integer division, so leftover pixels stay empty along the right and bottom edges.
        // Example: a 1080 by 1450 frame gives 270 by 241 cells, since 1450 / 6 = 241, leaving 4
        // pixels at the bottom.
        int width = worldGameFrameLayout.getWidth() / col;
        int height = worldGameFrameLayout.getHeight() / row;

        // One LayoutParams object is shared by all buttons because every cell has the same size;
        // each button's position comes from setX and setY instead.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, height);

        for(int i = 0; i < row; i++){
            for(int j = 0; j < col; j++){
                final Button button = new Button(getApplicationContext());

                button.setLayoutParams(param);
                button.setX(j * width);
                button.setY(i * height);

                // Row-major cell number. Example: row 2, column 3 with 4 columns gives 2 * 4 + 3 =
                // 11, and that button sits at x = 3 * width, y = 2 * height.
                int cur_index = (i * col) + j;

                // Searches for the item holding this cell; because the indices are a permutation
                // of 0..23, exactly one item matches, so exactly one button is added per cell.
                for (int k = 0; k < itemList.size(); k++) {
                    if (itemList.get(k).getIndex() == cur_index) {
                        WorldItem item = itemList.get(k);

                        // Free cells are tappable; owned cells are drawn disabled and ignore taps
                        // until the enemy timer frees them.
                        if (item.getUuid() == "") {
                            button.setBackground(getResources().getDrawable(R.drawable.game_button_enable));
                            button.setEnabled(true);
                        } else {
                            button.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                            button.setEnabled(false);
                        }
                        // The tag is the cell index boxed as an Integer; the click handler and
                        // updateButtonStatus cast it back to find the matching item.
                        button.setTag(item.getIndex());
                        worldGameFrameLayout.addView(button);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the item by tag when the tap happens; the break stops at
                                // the single match.
                                int index = (int) button.getTag();
                                for (int i = 0; i < itemList.size(); i++) {
                                    WorldItem wi = itemList.get(i);
                                    if (wi.getIndex() == index) {
                                        // Claiming the cell: with the device uuid it now counts
                                        // toward the score and becomes a candidate for the enemy
                                        // timer to free.
                                        wi.setUuid(util.getUUID(getApplicationContext()));
                                        break;
                                    }
                                }
                                // The button is disabled at once rather than at the next
                                // updateButtonStatus call, so a second tap cannot land on a cell
                                // that is already owned.
                                button.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                                button.setEnabled(false);
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Brings every button in line with itemList after the enemy timer has changed it. For each
     * item it scans the frame's children for the Button tagged with that item's index and applies
     * the same free or owned look as createButton; non-Button children are skipped, and the inner
     * break stops at the first match because each tag is unique. With 24 items and 24 buttons that
     * is at most 576 comparisons per call, and it runs on the UI thread because its only caller is
     * a posted runnable.
     */
    private void updateButtonStatus(){
        for (int i = 0; i < itemList.size(); i++) {
            WorldItem wi = itemList.get(i);

            for (int j = 0; j < worldGameFrameLayout.getChildCount(); j++) {
                View v = worldGameFrameLayout.getChildAt(j);
                if (v instanceof Button) {
                    Button btn = (Button) v;
                    int idx = (int) btn.getTag();
                    if (wi.getIndex() == idx) {
                        if (wi.getUuid() == "") {
                            btn.setBackground(getResources().getDrawable(R.drawable.game_button_enable));
                            btn.setEnabled(true);
                        } else {
                            btn.setBackground(getResources().getDrawable(R.drawable.game_button_disable));
                            btn.setEnabled(false);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the countdown popup centred over linear and drives it from a one-second Timer: the
     * image steps through 3, 2, 1 and then GO, hiding the text view, and on the fifth tick the
     * popup closes and the play and enemy timers are scheduled.
     */
    private void readyPopup(LinearLayout linear){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.layout_ready_popup, null);

        final ImageView readyPopupImageView = popupView.findViewById(R.id.readyPopupImageView);
        final TextView readyPopupTextView = popupView.findViewById(R.id.readyPopupTextView);

        final PopupWindow popupWindow = util.getPopupWindow(popupView);
        popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);

        // Only the first call on this instance creates the countdown Timer; a later call would
        // show another popup but start no second countdown.
        if ( this.readyTimer == null ) {
            this.readyTimer = new Timer();
            this.readyTimerTask = new TimerTask() {
                public void run() {
                    // The value changes on the Timer thread, while the image changes happen in the
                    // posted runnable, because views may only be touched on the UI thread.
                    ready_time -= 1;
                    readyPopupImageView.post(new Runnable() {
                        public void run() {
                            if (ready_time == 3) {
                                readyPopupImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_3));
                            } else if (ready_time == 2) {
                                readyPopupImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_2));
                            } else if (ready_time == 1) {
                                readyPopupImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_1));
                            } else if (ready_time == 0) {
                                readyPopupImageView.setImageDrawable(getResources().getDrawable(R.drawable.go_text));
                                readyPopupTextView.setVisibility(View.GONE);
                            } else {
                                // Reached when ready_time is -1, one second after GO appeared;
                                // cancelling the Timer stops further ticks, so this branch runs
                                // once and the timers below are scheduled once.
                                readyTimer.cancel();
                                popupWindow.dismiss();

                                // GO 표시 후 800ms 뒤에 플레이 타이머 시작
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The play clock starts 800 ms after the popup closes.
                                        playTimerStart(worldGameStatusTextView);
                                    }
                                }, 800);

                                // 플레이 타이머 다음에 적 타이머 시작(900ms 지연)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                            // Starts 100 ms after the play clock, so the enemy
                                            // begins only once the clock is running; both start
                                            // methods do nothing if the activity was destroyed
                                            // while the delay was pending.
                                            enemyTimerStart(worldGameFrameLayout);
                                    }
                                }, 900);
                            }
                        }
                    });
                }
            };
            // A delay of 0 makes the first tick fire at once, so the popup shows 3 straight away;
            // ticks then follow every 1000 ms.
            this.readyTimer.schedule(readyTimerTask, 0, 1000);
        }
    }

    /**
     * Starts the 10ms play clock once per activity, unless the screen has closed since GO. Each
     * tick advances play_time, then on the UI thread it updates the time bar and either shows the
     * remaining time or ends the round.
     */
    private void playTimerStart(final TextView playTimeTextView){
        if ( this.playTimer == null && !isDestroyed() ){
            this.playTimer = new Timer();
            this.playTimerTask = new TimerTask() {
                public void run() {
                    play_time += 1;      // 단위 10ms. 1/100초 즉 10m 초
                    // Computed on the Timer thread from this tick's play_time. Example: at
                    // play_time 750, remain_time is 750, or 7.5 seconds.
                    final int remain_time = game_time - play_time;   // 남은 시간

                    playTimeTextView.post(new Runnable() {
                        public void run() {
                            // Fraction of the round elapsed, read when the runnable runs. Example:
                            // play_time 750 over game_time 1500 gives 0.5, which timeBarUpdate
                            // shows as five filled segments.
                            double ratio = (double) play_time / game_time;
                            timeBarUpdate(ratio);
                            // Strictly greater, so the round ends on tick 1501 (ratio about
                            // 1.0007), not on tick 1500. The tick at exactly 1.0 still shows 0:00.
                            // Ticks posted before the end find the task cancelled and only redraw,
                            // so the round is scored once.
                            if (ratio > 1.0 && playTimerTask.cancel()) {
                                // The enemy timer stops together with the clock, so no cell is
                                // freed after the score has been counted.
                                playTimer.cancel();
                                enemyTimer.cancel();

                                // Every Button is disabled so no tap can change itemList between
                                // the count below and leaving the screen.
                                for (int i = 0; i < worldGameFrameLayout.getChildCount(); i++) {
                                    View v = worldGameFrameLayout.getChildAt(i);
                                    if (v instanceof Button) {
                                        Button btn = (Button) v;
                                        btn.setEnabled(false);
                                    }
                                }

                                // 사용자의 판 점수 계산해서 db에 저장
                                ReverseSQLiteOpenHelper reverseDB = new ReverseSQLiteOpenHelper(getApplicationContext());
                                // Opened for this one insert and closed right after it.
                                SQLiteDatabase db = reverseDB.getWritableDatabase();

                                // The timestamp stored with the row is formatted with the device's
                                // default time zone and locale.
                                SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = Calendar.getInstance().getTime();
                                // The score is the number of cells owned when the round ends, from
                                // 0 if the enemy freed every cell up to 24.
                                int myCount = 0;
                                for (int i = 0; i < itemList.size(); i++) {
                                    if (itemList.get(i).getUuid() != "") {
                                        myCount += 1;
                                    }
                                }
                                // The same myCount is passed to Utility, to the local row and to
                                // the server request.
                                util.setWorldScore(myCount, getApplicationContext());
                                String uuid = util.getUUID(getApplicationContext());
                                String nick = util.getNick(getApplicationContext());
                                // Adds one row per finished round holding the device uuid, nick,
                                // score and timestamp.
                                reverseDB.insertData(db, uuid, nick, myCount, dayTime.format(date));
                                db.close();

                                // 서버에 점수 등록 후 1200ms 뒤에 WorldActivity 시작
                                registerPlayWorld(uuid, nick, myCount);
                                // The request runs asynchronously, so the 1200 ms delay is a fixed
                                // wait and WorldActivity opens whether or not the server has
                                // answered by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(WorldGameActivity.this, WorldActivity.class);
                                        startActivity(intent);
                                    }
                                }, 1200);
                            } else {

                                // Splits the remaining ticks into seconds and hundredths. Example:
                                // remain_time 1234 gives 12 and 34, shown as "12:34", and
                                // remain_time 5 gives "0:05".
                                int nMilli = remain_time % 100;         // 단위 1/100초
                                int nSecond = remain_time / 100;        // 단위 초
                                // The clamps matter for ticks that land after the round has ended
                                // and find the task cancelled: remain_time -1 gives -1 / 100 = 0
                                // but -1 % 100 = -1, which would otherwise print as "0:-1".
                                if (nSecond < 0) {
                                    nSecond = 0;
                                }
                                if (nMilli < 0) {
                                    nMilli = 0;
                                }

                                // Seconds are not padded, so the text runs from "14:99" on the
                                // first tick, where remain_time is 1499, down to "0:00" at tick
                                // 1500.
                                String strTemp = String.format("%01d:%02d", nSecond, nMilli);
                                playTimeTextView.setText(strTemp);
                            }
                        }
                    });

                }
            };
            this.playTimer.schedule(this.playTimerTask,0,10);  // 1/1000초 단위
        }
    }

    /**
     * Every 400 ms, starting at once, frees one randomly chosen owned cell and then refreshes all
     * buttons; when the player owns nothing, the tick only refreshes. Over the 15 second round
     * that is about 38 ticks working against the player's taps, which claim cells back.
     */
    private void enemyTimerStart(final FrameLayout worldGameFrameLayout){
        if(this.enemyTimer == null && !isDestroyed()){
            this.enemyTimer = new Timer();
            this.enemyTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // itemList is read and changed inside the posted runnable, so these changes
                    // run on the UI thread one after another with onClick and the scoring.
                    worldGameFrameLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Holds positions in itemList rather than grid indices, so
                            // itemList.get below reaches the item directly.
                            ArrayList<Integer> ownedPositions = new ArrayList<>();

                            for (int i = 0; i < itemList.size(); i++) {
                                if (itemList.get(i).getUuid() != "") {
                                    ownedPositions.add(i);
                                }
                            }

                            // Shuffling and then taking the first element picks every owned cell
                            // with equal chance.
                            Collections.shuffle(ownedPositions);

                            if (ownedPositions.size() > 0) {
                                WorldItem item = itemList.get(ownedPositions.get(0));
                                // Setting "" makes the cell free again: enabled on the next
                                // refresh, tappable, and no longer counted in the score.
                                item.setUuid("");
                            }

                            // Runs even when nothing was freed, which also keeps every button's
                            // look in step with itemList.
                            updateButtonStatus();
                        }
                    });
                }
            };
            this.enemyTimer.schedule(this.enemyTimerTask, 0, 400);  // 1/1000초 단위
        }
    }

    /**
     * Fills the first bar_stat segments with progressBar and clears the rest. ratio is clamped to
     * 0..1 and then truncated to tenths: 0.37 gives 3 segments, 0.999 gives 9, and only 1.0 itself
     * reaches 10, which falls to default and fills all ten. It is called on every play-clock tick,
     * so all ten views are recoloured each time.
     */
    private void timeBarUpdate(double ratio){

        if (ratio < 0.0) {
            ratio = 0.0;
        } else if (ratio > 1.0) {
            ratio = 1.0;
        }

        // Truncation, not rounding: 0.19 gives 1, so a segment fills only once its whole tenth of
        // the round has passed.
        int bar_stat = (int) (ratio * 10);

        switch (bar_stat) {
            case 0:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 1:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 2:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 3:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 4:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 5:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 6:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 7:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 8:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            case 9:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.clear));
                break;

            default:
                worldGameStatus0View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus4View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus5View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus6View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus7View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus8View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                worldGameStatus9View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.progressBar));
                break;
        }
    }

    /**
     * Posts the player's uuid, nick and final count as form parameters to the URL made of the
     * web_server and registerPlayWorld string resources joined together. The response is expected
     * to be a JSON object with a result field; the result and any failure are only logged, so
     * nothing on screen depends on the outcome.
     */
    private void registerPlayWorld(final String uuid, final String nick, final int count){
        String registerPlayWorld = getString(R.string.web_server) + getString(R.string.registerPlayWorld);
        Log.d(TAG, "registerPlayWorld url: " + registerPlayWorld);
        final StringRequest request = new StringRequest(
                Request.Method.POST,
                registerPlayWorld,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "registerPlayWorld response: " + response);
                        try {
                            // A body that is not a JSON object, or one with no result field,
                            // throws JSONException, which is caught and printed.
                            JSONObject jsonObject = new JSONObject(response);

                            String result = jsonObject.getString("result");
                            Log.d(TAG, "registerPlayWorld result: " + result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "registerPlayWorld error: " + error.getMessage());
                    }
                }
        ){
            // Volley calls this while building the POST body and form-encodes the returned map.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uuid", uuid);
                params.put("nick", nick);
                // Plain decimal digits, whatever the device's locale.
                params.put("count", String.valueOf(count));
                return params;
            }
        };
        // Added to the shared static queue; the listeners run later on the main thread, possibly
        // after WorldActivity has already been started.
        requestQueue.add(request);
    }
}
