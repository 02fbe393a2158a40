/*
 * Shows the player's nickname, lets the player change it, and lists up to 20 stored play records.
 * onCreate reads the saved nick through Utility and wires the edit field so the change button is
 * styled and enabled only after ENTER or focus loss. It then loads rows from playTable into
 * MyPageAdapter. A change saves the nick locally first, then registerNickName posts it to the web
 * server through a Volley queue shared by every instance of this activity. An interstitial ad
 * requested at startup is shown if it has loaded, and the reference is cleared once the ad is
 * dismissed or fails to show.
 */
package com.zenmevik.touchreverse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageActivity extends AppCompatActivity {

    private String TAG = "MyPageActivity";
    private Utility util = new Utility();

    /**
     * Static, so every instance of this activity reuses one queue. It is built from the
     * application context in onCreate, so it does not hold on to a destroyed activity.
     */
    private static RequestQueue requestQueue;

    private TextView myPageNickTextView;
    private EditText myPageNickEditText;
    private TextView myPageChangeNickTextView;
    private ListView myPageListView;
    private TextView myPageCloseTextView;

    private MyPageAdapter adapter;
    private ArrayList<MyPageItem> item_list;

    /**
     * Becomes non-null only in loadAd's success callback. It is reset to null on load failure,
     * dismissal or a failed show, and the change button shows an ad only while it is non-null.
     */
    private InterstitialAd fullAd;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        // Volley 설정
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        // The current nick fills both the title and, below, the edit field's hint.
        String nick = util.getNick(getApplicationContext());
        myPageNickTextView = findViewById(R.id.myPageNickTextView);
        myPageNickTextView.setText(nick);

        myPageNickEditText = findViewById(R.id.myPageNickEditText);
        myPageChangeNickTextView = findViewById(R.id.myPageChangeNickTextView);
        myPageListView = findViewById(R.id.myPageListView);
        myPageCloseTextView = findViewById(R.id.myPageCloseTextView);

        adapter = new MyPageAdapter();
        item_list = new ArrayList<>();

        // Starts the field empty with the current nick as hint, so its text length is 0 until the
        // user types.
        myPageNickEditText.setText(null);
        myPageNickEditText.setHint(nick);

        // Pan the window instead of resizing the layout when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        myPageCloseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myPageNickEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only an ENTER key-down is consumed (returns true); other keys return false so
                // typing still reaches the field. The button state is refreshed here and on focus
                // loss, not on every keystroke.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (myPageNickEditText.getText().length() > 0) {
                        myPageChangeNickTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                        myPageChangeNickTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                        myPageChangeNickTextView.setEnabled(true);
                    } else {
                        myPageChangeNickTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
                        myPageChangeNickTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
                        myPageChangeNickTextView.setEnabled(false);
                    }
                    return true;

                }
                return false;
            }
        });

        myPageNickEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs only when focus leaves the field: hide the keyboard, then apply the same
                // length rule as ENTER.
                if (!hasFocus) {
                    util.hideKeyboard(MyPageActivity.this, view);
                    if (myPageNickEditText.getText().length() > 0) {
                        myPageChangeNickTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                        myPageChangeNickTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                        myPageChangeNickTextView.setEnabled(true);
                    } else {
                        myPageChangeNickTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
                        myPageChangeNickTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
                        myPageChangeNickTextView.setEnabled(false);
                    }
                }
            }
        });

        myPageChangeNickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button keeps the state of the last ENTER or focus change, so the field may
                // have been cleared since: an empty nick is never saved.
                if (myPageNickEditText.getText().length() == 0) {
                    return;
                }
                String nick = myPageNickEditText.getText().toString();
                // Save before registerNickName, which reads the nick back from Utility instead of
                // taking it as an argument; swapping the two would post the old nick.
                util.setNick(nick, getApplicationContext());
                myPageNickTextView.setText(nick);
                // The hint follows the new nick, while the typed text stays in the field.
                myPageNickEditText.setHint(nick);
                registerNickName();

                // 전면광고 보여주기
                if (fullAd != null) {
                    // Shown only if loading finished. After dismissal the reference is null and
                    // nothing here loads another, so later changes on this screen show no ad.
                    fullAd.show(MyPageActivity.this);
                }
            }
        });

        // SQLite 에서 데이터 가져오기
        ReverseSQLiteOpenHelper sqLiteOpenHelper = new ReverseSQLiteOpenHelper(this);
        // A readable handle is enough here. The cursor and database are closed right after the
        // loop, before the list is attached.
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        // Newest 20 rows by playTime. playTime is a TEXT column, so ORDER BY compares strings. The
        // column order here fixes the indexes 0, 1 and 2 read below.
        Cursor cursor = db.rawQuery("SELECT count, playTime, nick FROM playTable ORDER BY playTime DESC LIMIT 20", null);

        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String time = cursor.getString(1);
            String name = cursor.getString(2);

            // The constructor takes (nick, date, count), not the SELECT order, so a row (12,
            // playTime, name) becomes MyPageItem(name, playTime, 12).
            MyPageItem item = new MyPageItem(name, time, count);
            item_list.add(item);

            adapter.addItem(item);
        }

        cursor.close();
        db.close();

        // An empty table leaves the adapter empty and the list blank.
        myPageListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 광고 설정
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Called right after initialize without waiting for its empty completion callback, so one
        // ad is requested per onCreate.
        loadAd();
    }

    /**
     * Requests one interstitial. The callback runs later on success or failure, and it is the only
     * place fullAd becomes non-null.
     */
    private void loadAd() {
        InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                fullAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                // Attached before any show, so dismissal or a failed show clears fullAd.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        fullAd = null;
                        Log.d(TAG, "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        fullAd = null;
                        Log.d(TAG, "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(TAG, "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                fullAd = null;

                // Joins domain, integer code and message into one log line, e.g. "domain: X, code:
                // 3, message: ...".
                String error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(),
                        loadAdError.getCode(),
                        loadAdError.getMessage());

                Log.d(TAG, "onAdFailedToLoad error " + error);
            }
        });
    }

    /**
     * Posts the locally saved nick with device details to the web server. The reply is only
     * logged, and nothing on screen changes whichever listener runs.
     */
    private void registerNickName()
    {
        // For example "android_33" on API level 33; the locale below gives forms like "ko_KR".
        final String os = "android_" + Build.VERSION.SDK_INT;
        final String locale = Locale.getDefault().toString();
        final String uuid = util.getUUID(getApplicationContext());
        final String nick = util.getNick(getApplicationContext());

        // Base address and path both come from string resources and are concatenated with no
        // separator added.
        String url = getString(R.string.web_server) + getString(R.string.registerNickName);
        Log.d(TAG, "registerNickName url: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "registerNickName response: " + response);

                        try {
                            // The body is parsed only to log it back as JSON; a non-JSON reply
                            // ends in the catch and is just printed.
                            JSONObject jsonObject = new JSONObject(response);
                            String jsonString = jsonObject.toString();
                            Log.d(TAG, "registerNickName jsonString " + jsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }} , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "registerNickName error: " + error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a form-encoded POST body. The values are the finals
                // captured when the request was built, not read again when it is sent.
                Map<String, String> params = new HashMap<>();
                params.put("os", os);
                params.put("uuid", uuid);
                params.put("nick", nick);
                params.put("locale", locale);
                params.put("version", "1.2");
                return params;
            }
        };

        // Queued and sent asynchronously; this method returns before any response arrives.
        requestQueue.add(stringRequest);
    }
}
