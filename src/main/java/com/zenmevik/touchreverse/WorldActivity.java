/*
 * Shows the world ranking screen: a digit image for the stored world score, a list of ranked
 * entries fetched from the server, and two buttons leading to MainActivity or WorldGameActivity.
 * onCreate disables both buttons. A 4-second timer and a successful interstitial load each
 * re-enable them, whichever comes first. getPlayWorld posts to the server through a process-wide
 * Volley queue and fills the list from the JSON array reply. A click records its destination in
 * target, then either shows the held ad, whose dismiss or show-failure callback opens that
 * destination, or opens it at once when no ad is held.
 */
package com.zenmevik.touchreverse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldActivity extends AppCompatActivity {

    private String TAG = "WorldActivity";
    
    /**
     * Used for the stored world score and for turning each entry's _id into a date.
     */
    private Utility util = new Utility();

    private TextView worldCloseTextView;
    private TextView worldStartTextView;
    private ImageView worldCountImageView;

    private ListView worldListView;
    /**
     * Receives item_list as its items only after a reply has parsed without error.
     */
    private AloneAdapter adapter;
    private ArrayList<AloneItem> item_list;

    /**
     * Static, so the queue outlives this activity instance and is reused on later visits within
     * the same process.
     */
    private static RequestQueue requestQueue;
    
    /**
     * Null before an ad loads, after a load failure, and after the ad is dismissed or fails to
     * show. That null is what makes a click skip the ad and navigate directly.
     */
    private InterstitialAd fullAd;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Destination read by the ad callbacks: "Main" opens MainActivity and any other value opens
     * WorldGameActivity. Each click sets it before showing the ad.
     */
    String target = "Main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world);
        
        // Creates the queue only on the first onCreate in the process, so recreating the activity
        // keeps a single queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        // score board
        worldCountImageView = findViewById(R.id.worldCountImageView);

        int worldScore = util.getWorldScore(getApplicationContext());

        // Scores 0 through 24 each pick their own digit drawable. Negative scores and anything
        // above 24 fall through to the no_0 image, so 30 shows the same image as 0.
        if (worldScore == 0) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
        } else if (worldScore == 1) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_1));
        } else if (worldScore == 2) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_2));
        } else if (worldScore == 3) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_3));
        } else if (worldScore == 4) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_4));
        } else if (worldScore == 5) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_5));
        } else if (worldScore == 6) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_6));
        } else if (worldScore == 7) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_7));
        } else if (worldScore == 8) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_8));
        } else if (worldScore == 9) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_9));
        } else if (worldScore == 10) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_10));
        } else if (worldScore == 11) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_11));
        } else if (worldScore == 12) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_12));
        } else if (worldScore == 13) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_13));
        } else if (worldScore == 14) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_14));
        } else if (worldScore == 15) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_15));
        } else if (worldScore == 16) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_16));
        } else if (worldScore == 17) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_17));
        } else if (worldScore == 18) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_18));
        } else if (worldScore == 19) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_19));
        } else if (worldScore == 20) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_20));
        } else if (worldScore == 21) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_21));
        } else if (worldScore == 22) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_22));
        } else if (worldScore == 23) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_23));
        } else if (worldScore == 24) {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_24));
        } else {
            worldCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_0));
        }

        // list and bottom menu
        worldListView = findViewById(R.id.worldListView);
        
        worldCloseTextView = findViewById(R.id.worldCloseTextView);
        worldStartTextView = findViewById(R.id.worldStartTextView);

        // Both buttons start disabled. Either the timer below or onAdLoaded re-enables them, and
        // running both just repeats the same settings.
        worldCloseTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
        worldCloseTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
        worldCloseTextView.setEnabled(false);

        worldStartTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
        worldStartTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
        worldStartTextView.setEnabled(false);

        // enable the buttons after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, because the no-argument Handler was created there
                // during onCreate. It fires 4000 ms later whether or not an ad has loaded.
                worldCloseTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                worldCloseTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                worldCloseTextView.setEnabled(true);

                worldStartTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                worldStartTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                worldStartTextView.setEnabled(true);
            }
        }, 4000);

        // listview
        adapter = new AloneAdapter();
        // Both are created before getPlayWorld, whose asynchronous reply fills item_list and
        // attaches adapter; the list appears only when that reply arrives.
        item_list = new ArrayList<AloneItem>();

        // get world play items
        getPlayWorld();

        worldCloseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target = "Main";
                // With an ad held, navigation is deferred to the FullScreenContentCallback.
                // Otherwise MainActivity starts directly; this activity calls no finish, so it
                // stays on the back stack.
                if (fullAd != null) {
                    fullAd.show(WorldActivity.this);
                } else {
                    Intent intent = new Intent(WorldActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        worldStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target = "WorldGame";
                // Same deferral as the close button, except target now routes the callback to
                // WorldGameActivity.
                if (fullAd != null) {
                    fullAd.show(WorldActivity.this);
                } else {
                    Intent intent = new Intent(WorldActivity.this, WorldGameActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The completion listener is empty, and loadAd runs right after without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        loadAd();

    }

    private void loadAd() {
        // Loads one interstitial per onCreate. Nothing calls loadAd again, so once the ad has been
        // dismissed or failed to show, later clicks navigate without an ad.
        InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                fullAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                // Enables the buttons as soon as an ad is ready, which can be earlier than the
                // 4-second timer.
                worldCloseTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                worldCloseTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                worldCloseTextView.setEnabled(true);

                worldStartTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                worldStartTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                worldStartTextView.setEnabled(true);

                // The callback is attached in the same step that stores fullAd, so it is in place
                // by the time any click calls show.
                fullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared first so that a later click takes the direct-navigation branch
                        // instead of reusing a spent ad.
                        fullAd = null;
                        Log.d(TAG, "The ad was dismissed.");
                        if (target.equals("Main")) {
                            Intent intent = new Intent(WorldActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WorldActivity.this, WorldGameActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A show failure routes exactly like a dismissal, so the chosen screen
                        // still opens.
                        fullAd = null;
                        Log.d(TAG, "The ad failed to show.");
                        if (target.equals("Main")) {
                            Intent intent = new Intent(WorldActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WorldActivity.this, WorldGameActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                // The buttons are left to the 4-second timer; clicks then navigate without an ad.
                fullAd = null;

                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.d(TAG, "onAdFailedToLoad error " + error);
            }
        });
    }

    private void getPlayWorld() {
        // The endpoint is two string resources joined with no separator, so any slash between them
        // has to be part of one of the resources.
        String url = getString(R.string.web_server) + getString(R.string.getPlayWorld);

        Log.d(TAG, "getPlayWorld url: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "getPlayWorld response: " + response);

                        try {
                            // Expects a top-level JSON array; any other reply throws
                            // JSONException, and the list is never attached.
                            JSONArray array = new JSONArray(response);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                // count is read as a string and then parsed, so either a JSON
                                // number or a numeric string is accepted. A non-integer value
                                // throws NumberFormatException, which the JSONException catch does
                                // not cover.
                                int count = Integer.parseInt(object.getString("count"));

                                String objectId = object.getString("_id");
                                // The date comes from the leading timestamp in _id and is
                                // formatted in the device's default time zone.
                                Date date = util.ObjectIdToDate(objectId);
                                String dateString = new SimpleDateFormat("MM.dd HH:mm").format(date);

                                String nick = object.getString("nick");

                                Log.d(TAG, "count " + count + ", date " + dateString + ", nick " + nick);

                                // Rank is the 1-based position in the server's array order, e.g.
                                // the third element gets rank 3; nothing is sorted here.
                                AloneItem item = new AloneItem(i+1, count, dateString, nick);
                                item_list.add(item);
                            }

                            // Reached only if every element parsed. An exception partway leaves
                            // the earlier items in item_list but nothing on screen.
                            adapter.items = item_list;
                            worldListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only logged; the list stays empty and the
                        // buttons are unaffected.
                        Log.d(TAG, "getPlayWorld error: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No form fields are added, so the POST body carries no parameters.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        requestQueue.add(stringRequest);
    }
}
