/*
 * Gathers small stateless helpers: typed getters and setters over one private SharedPreferences
 * file (player id, nickname, database name, world score, enemy frequency, elixir), plus view,
 * animation, random-value and conversion helpers. Each preference setter writes with commit, so
 * the value is on disk before the call returns. Each getter returns a fixed default for a key
 * never written. No method depends on another or on call order; the only state they share is the
 * preferences file named by SHARED_NAME.
 */
package com.zenmevik.touchreverse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Date;
import java.util.Random;

public class Utility {

    private String TAG = "Utility";
    /**
     * Name of the single preferences file that every getter and setter here reads and writes;
     * renaming it leaves values already stored under the old name unreachable.
     */
    private String SHARED_NAME       = "TouchReverseConfig";

    /**
     * Returns an empty string until setUUID has stored a value.
     */
    public String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("uuid", "");
    }

    public void setUUID(String uuid, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("uuid", uuid);
        // commit blocks until the write is persisted and returns a success flag that is ignored
        // here; every setter below follows the same pattern.
        editor.commit();
    }

    public String getNick(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("nick", "");
    }

    public void setNick(String nick, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nick", nick);
        editor.commit();
    }

    public String getDBName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("DBName", "");
    }

    public void setDBName(String DBName, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DBName", DBName);
        editor.commit();
    }

    /**
     * Defaults to 0 when unset; WorldActivity turns 0 through 24 into digit images.
     */
    public int getWorldScore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("WorldScore", 0);
    }

    public void setWorldScore(int WorldScore, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WorldScore", WorldScore);
        editor.commit();
    }

    /**
     * Unlike the other int values, an unset frequency reads as 250 rather than 0.
     */
    public int getEnemyFrequency(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EnemyFrequency", 250);
    }

    public void setEnemyFrequency(int Frequency, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("EnemyFrequency", Frequency);
        editor.commit();
    }

    public void setElixir(int elixir, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("elixir", elixir);
        editor.commit();
    }

    /**
     * Reads 0 until setElixir has run.
     */
    public int getElixir(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("elixir", 0);
    }

    /**
     * The popup fills the parent in both directions and is created non-focusable, as set by the
     * false argument.
     */
    public PopupWindow getPopupWindow(View view) {
        return new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
    }

    public ScaleAnimation shrinkAnimation(float scale, long duration) {
        // Both axes scale from full size down to scale. The pivot x is 90% of the view's own
        // width, but the pivot y is 90% of the parent's height. So for scale 0.5 the view shrinks
        // toward a point near its right edge and low in the parent.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_PARENT, 0.9f);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    public GradientDrawable drawCircle(int fillColor, int strokeColor, int borderWidth) {
        // Corner radii only shape rectangles, so these zeros leave the OVAL shape set below
        // unchanged.
        float[] radii = new float[]{0,0,0,0,0,0,0,0};

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(fillColor);
        // borderWidth is taken in pixels; dp values need converting with dpToWidth first.
        gradientDrawable.setStroke(borderWidth, strokeColor);

        return gradientDrawable;
    }

    // returns a value in [0, max - 1]
    public int getRandom(int max){
        Random rand = new Random();
        int min = 0;
        // This reduces to rand.nextInt(max), e.g. max 5 gives results 0 to 4. A max of 0 or less
        // makes nextInt throw IllegalArgumentException.
        int random = rand.nextInt((max - 1) - min + 1) + min;
        return random;
    }

    public Date ObjectIdToDate(String objectId){
        // Reads the first eight hex digits as seconds since the epoch and multiplies by 1000 for
        // the millisecond Date constructor. For example, prefix 5f5e1000 gives 1,600,000,000 s and
        // 1,600,000,000,000 ms, computed in long so it does not overflow. Ids shorter than eight
        // characters throw StringIndexOutOfBoundsException, and non-hex prefixes throw
        // NumberFormatException.
        return new Date(Long.parseLong(objectId.substring(0, 8), 16) * 1000);
    }

    public int dpToWidth(int dp, DisplayMetrics displayMetrics) {
        // Multiplies dp by the display density and truncates toward zero, e.g. 24 dp at density
        // 2.75 gives 66 px, and 5 dp at density 1.5 gives 7.5, which becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public String randomString(int len) {
        // 62 characters, each equally likely at every position.
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rnd = new Random();
        // len 0 yields an empty string; a negative len makes this constructor throw
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }
        return sb.toString();
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view attached to the window works. Flags 0
        // means the keyboard is hidden however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setStatusBarColor(Activity activity, int resId) {
        View decorView = activity.getWindow().getDecorView();
        // Status bar coloring and the light flag need API 23 (M); on older devices the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView != null) {
            // Replaces every system UI visibility flag with just the light-status-bar flag, which
            // draws dark status icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // resId must be a color resource id; it is resolved through the activity's getColor.
            activity.getWindow().setStatusBarColor(activity.getColor(resId));
        }
    }

}
