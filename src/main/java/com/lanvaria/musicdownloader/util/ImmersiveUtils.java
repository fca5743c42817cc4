package com.lanvaria.musicdownloader.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar looks of the screens. The activity's layout must already be set.
 */
public class ImmersiveUtils {

    /**
     * Full screen: the status bar is hidden.
     */
    public static void setImmersiveMode(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The layout reaches under a transparent status bar; the screen pads its own views.
     */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Draws drawableRes behind the transparent status bar. With fitSystemWindows the layout starts
     * below the status bar; without it, it reaches under it.
     */
    public static void setStatusBarBackground(Activity activity, int drawableRes, boolean fitSystemWindows) {
        setImmersive(activity);
        View statusBar = new View(activity);
        statusBar.setBackgroundResource(drawableRes);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(statusBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight()));
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }
}
