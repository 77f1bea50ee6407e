/*
 * Screen and window helpers that read orientation, rotation and display size from the context
 * returned by PBXApplication.getContextEasiio(), plus two methods that change an Activity's window
 * features. getWindowSize keeps the last size and rotation in static fields and rereads the
 * display only when the rotation changes or no usable size is cached.
 */
package com.lanvazo.pbx.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.lanvazo.pbx.PBXApplication;

@SuppressWarnings("deprecation")
public class WindowUtil {

    private static Point sWindowSize = null;
    /**
     * Starts at -1, which no Surface rotation equals, so the first getWindowSize call always reads
     * the display.
     */
    private static int sWindowRotation = -1;

    /**
     * requestWindowFeature must run before the Activity sets its content view, so call this and
     * enableFullScreen early in onCreate.
     */
    public static void disableTitle(Activity activity){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void enableFullScreen(Activity activity){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isLandscape() {
        return WindowUtil.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Any value other than portrait, including undefined, is reported as landscape, so isLandscape
     * is true whenever the configuration is not portrait.
     */
    public static int getOrientation() {
        int orient;
        int screenOrient = PBXApplication.getContextEasiio().
                getResources().getConfiguration().orientation;
        switch (screenOrient) {
            case Configuration.ORIENTATION_PORTRAIT:
                orient = Configuration.ORIENTATION_PORTRAIT;
                break;
            default:
                orient = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orient;
    }

    /**
     * Unlike getOrientation, returns the raw Configuration value, including ORIENTATION_UNDEFINED.
     */
    public static int getOrientationType() {
        return PBXApplication.getContextEasiio().
                getResources().getConfiguration().orientation;
    }

    /**
     * screenOrient goes to setRequestedOrientation, so it takes ActivityInfo.SCREEN_ORIENTATION_*
     * values, which differ from the Configuration values getOrientation returns (landscape is 0
     * there, 2 here).
     */
    public  static void setOrientation(Activity activity, int screenOrient) {
        activity.setRequestedOrientation(screenOrient);
    }

    /**
     * Any rotation value outside the four Surface constants yields 0.
     */
    public static int getRotationDegree() {
        int degree = 0;
        switch (WindowUtil.getRotation()) {
        case Surface.ROTATION_0:
            degree = 0;
            break;
        case Surface.ROTATION_90:
            degree = 90;
            break;
        case Surface.ROTATION_180:
            degree = 180;
            break;
        case Surface.ROTATION_270:
            degree = 270;
            break;
        }

        return degree;
    }

    public static int getRotation(){
        return ((WindowManager) PBXApplication.
                getContextEasiio().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();
    }

    @SuppressLint("NewApi")
    public static Point getWindowSize(){
        // Cached after the first read with a non-zero width, and read again when the display
        // rotation changes. The same Point instance is returned to every caller, so modifying it
        // changes the cache.
        int rotation = WindowUtil.getRotation();
        if(sWindowSize == null || sWindowSize.x < 1 || sWindowRotation != rotation) {
            sWindowRotation = rotation;
            sWindowSize = new Point();
            if (Build.VERSION.SDK_INT > 17) {
                ((WindowManager) PBXApplication.
                        getContextEasiio().getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay().getRealSize(sWindowSize);
            }else{
                ((WindowManager) PBXApplication.
                        getContextEasiio().getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay().getSize(sWindowSize);
            }
        }

        return sWindowSize;
    }
}
