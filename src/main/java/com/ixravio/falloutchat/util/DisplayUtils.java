/*
 * Static screen and network helpers: screen size in dp and px, dp to px, scaling of sizes given
 * for a 360x592 dp reference layout, status and navigation bar checks, a letter-spacing fallback
 * for TextViews before API 21, and the tablet check.
 */
package com.ixravio.falloutchat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

import java.lang.reflect.Field;

public class DisplayUtils {

    private static final float REFERENCE_SHORT_SIDE = 360.00f;
    private static final float REFERENCE_LONG_SIDE = 592.00f;

    public static float getScreenWidthinDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }

    public static float getSceenHeightinDp(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getWidthinPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Scales a width given for the reference layout to the current screen, as APXBaseActivity does
    public static int getWidthInDp(int width, boolean isLandscape, Context context) {
        int changedWidth = (int) ((width / (isLandscape ? REFERENCE_LONG_SIDE : REFERENCE_SHORT_SIDE)) * getScreenWidthinDp(context));
        return dpToPx(changedWidth, context);
    }

    public static int getHeightInDp(int height, boolean isLandscape, Context context) {
        int changedHeight = (int) ((height / (isLandscape ? REFERENCE_SHORT_SIDE : REFERENCE_LONG_SIDE)) * getSceenHeightinDp(context));
        return dpToPx(changedHeight, context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean hasNavBar(Context context) {
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return resourceId > 0 && context.getResources().getBoolean(resourceId);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Puts a no-break space, stretched by the spacing, between every two characters
    public static void applyLetterSpacing(TextView textView, float letterSpacing) {
        CharSequence text = textView.getText();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
            }
        }
        SpannableString spaced = new SpannableString(builder);
        for (int i = 1; i < builder.length(); i += 2) {
            spaced.setSpan(new ScaleXSpan(letterSpacing), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spaced, TextView.BufferType.SPANNABLE);
    }

    // Drops the TextLine objects that android.text.TextLine keeps in a static cache, so they do
    // not hold on to the spans of a destroyed activity
    public static void clearTextLineCache() {
        try {
            Field cachedField = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            cachedField.setAccessible(true);
            Object[] cached = (Object[]) cachedField.get(null);
            synchronized (cached) {
                for (int i = 0; i < cached.length; i++) {
                    cached[i] = null;
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
