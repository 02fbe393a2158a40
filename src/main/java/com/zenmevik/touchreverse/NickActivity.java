/*
 * Asks for a nickname, stores it through Utility, posts it to the web server and then opens
 * MainActivity. The button colors follow the text only after ENTER or focus loss, and a click
 * saves and registers whatever is typed. When an interstitial ad has loaded, navigation waits for
 * it: MainActivity starts from the ad's dismissal or failed-show callback, otherwise straight from
 * the click. The Volley queue is static, built once from the application context and shared by
 * every instance of this activity.
 */
package com.zenmevik.touchreverse;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NickActivity extends AppCompatActivity {

    private String TAG = "NickActivity";
    private Utility util = new Utility();

    /**
     * Static and created once from the application context, so later instances of this activity
     * reuse the same queue.
     */
    private static RequestQueue requestQueue;

    private EditText nickEditText;
    private TextView nickButtonTextView;
    /**
     * Non-null only between a successful load and the ad's dismissal or failed show. It decides
     * whether a click waits for the ad.
     */
    private InterstitialAd fullAd;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick);

        // Volley 설정
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        nickButtonTextView = findViewById(R.id.nickButtonTextView);
        nickEditText = findViewById(R.id.nickEditText);

        nickEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes only an ENTER key-down; other keys return false so typing continues.
                // Only the colors change here and setEnabled is not called, so the button stays
                // clickable whatever the text.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (nickEditText.getText().length() > 0) {
                        nickButtonTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                        nickButtonTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                    } else {
                        nickButtonTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
                        nickButtonTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
                    }
                    return true;
                }
                return false;
            }
        });

        nickEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss: hide the keyboard, then restyle the button by the same length
                // rule.
                if (!hasFocus) {
                    util.hideKeyboard(NickActivity.this, view);
                    if (nickEditText.getText().length() > 0) {
                        nickButtonTextView.setBackground(getResources().getDrawable(R.drawable.enable_border));
                        nickButtonTextView.setTextColor(getResources().getColor(R.color.enableTextColor));
                    } else {
                        nickButtonTextView.setBackground(getResources().getDrawable(R.drawable.disable_border));
                        nickButtonTextView.setTextColor(getResources().getColor(R.color.disableTextColor));
                    }
                }
            }
        });

        nickButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before registerNickName, which reads the nick back from Utility. An empty
                // field is saved as the empty string.
                util.setNick(nickEditText.getText().toString(), getApplicationContext());
                registerNickName();

                // 전면광고 보여주기
                if (fullAd != null) {
                    // MainActivity is not started here; the ad's dismissal or failed-show callback
                    // starts it.
                    fullAd.show(NickActivity.this);
                }
                else {
                    // 광고가 없으면 바로 넘어가기
                    Intent intent = new Intent(NickActivity.this, MainActivity.class);
                    // No ad loaded yet, or loading failed: go on straight away.
                    startActivity(intent);
                }
            }
        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Requested once per onCreate, right after initialize, without waiting for its empty
        // completion callback.
        loadAd();
    }

    /**
     * Loads one interstitial. On success it stores the ad in fullAd and attaches callbacks that
     * both clear the reference and move on to MainActivity.
     */
    private void loadAd() {
        InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                fullAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        fullAd = null;
                        Log.d(TAG, "The ad was dismissed.");

                        // 광고 보여줬으면 이동
                        Intent intent = new Intent(NickActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        fullAd = null;
                        Log.d(TAG, "The ad failed to show.");

                        // 광고 표시에 실패해도 이동
                        Intent intent = new Intent(NickActivity.this, MainActivity.class);
                        startActivity(intent);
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
                // Leaves fullAd null, so a click takes the direct route to MainActivity.
                fullAd = null;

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
     * The same request as on the my-page screen: a POST of os, uuid, nick, locale and version
     * whose reply is only logged. The ad and the navigation do not wait for it.
     */
    private void registerNickName()
    {
        // For example "android_34"; the locale below gives forms like "en_US".
        final String os = "android_" + Build.VERSION.SDK_INT;
        final String locale = Locale.getDefault().toString();
        final String uuid = util.getUUID(getApplicationContext());
        final String nick = util.getNick(getApplicationContext());

        String url = getString(R.string.web_server) + getString(R.string.registerNickName);
        Log.d(TAG, "registerNickName url: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "registerNickName response: " + response);

                        try {
                            // Parsed only to log it; non-JSON replies land in the catch.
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
                // Sent as a form-encoded body, using the values captured when the request was
                // built.
                Map<String, String> params = new HashMap<>();
                params.put("os", os);
                params.put("uuid", uuid);
                params.put("nick", nick);
                params.put("locale", locale);
                params.put("version", "1.2");
                return params;
            }
        };

        // Asynchronous; the click handler goes on to the ad or MainActivity without waiting for a
        // response.
        requestQueue.add(stringRequest);
    }
}
