/*
 * Static helpers for activities: tinting the status bar, a circular reveal, the screen width and a
 * connectivity check by network type. Each takes the Context or Window it works on, so no state is
 * kept between calls.
 */
package com.ixvolix.subtle.wallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

public class AppUtils {

    public static void setStatusBarColor(int colorRes, Window window, Context context) {
        // The status bar colour shows only when the window draws the system bar backgrounds
        // itself, so the flag is added before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(colorRes, context.getTheme()));
    }

    /**
     * Reveals the view in a circle growing from its centre until it covers the whole view.
     */
    public static void revealView(View view) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // The radius reaches from the centre to a corner. A 200 by 100 view gives cx=100, cy=50
        // and a radius of about 112.
        float radius = (float) Math.hypot(cx, cy);
        ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius).start();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when a network of the given ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...) is
     * connected.
     */
    public static boolean isConnected(Context context, int networkType) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(networkType);
        // When the manager has no entry for that type, the result is false.
        return info != null && info.isConnected();
    }
}
