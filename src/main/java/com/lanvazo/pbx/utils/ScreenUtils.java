package com.lanvazo.pbx.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Surface;
import android.view.View;

import com.lanvazo.pbx.log.MarketLog;

/**
 * Screen rotation helpers and the screen capture used for screen sharing.
 */
public class ScreenUtils {

    private static final String TAG = "[EASIIO]ScreenUtils";

    /**
     * Snaps an orientation angle to the nearest of 0, 90, 180 and 270 degrees, e.g. 80 gives 90
     * and 350 gives 0. A negative angle (OrientationEventListener.ORIENTATION_UNKNOWN) gives 0.
     */
    public static int getFormatOrientation(int orientation) {
        if (orientation < 0) {
            return 0;
        }
        return (((orientation % 360) + 45) / 90 * 90) % 360;
    }

    /**
     * The rotation to give received video so that it stays upright when the screen is turned by
     * the given angle: the snapped angle taken the other way round, e.g. 90 gives 270.
     */
    public static int getFormatReceiveOrientation(int orientation) {
        return (360 - getFormatOrientation(orientation)) % 360;
    }

    /**
     * The activity's display rotation in degrees (0, 90, 180 or 270).
     */
    public static int getDisplayRotation(Activity activity) {
        if (activity == null) {
            return 0;
        }
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Draws the activity's window into a new bitmap; null when there is no window or it has no
     * size yet.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        try {
            View view = activity.getWindow().getDecorView();
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable t) {
            MarketLog.e(TAG, "takeScreenShot failed", t);
            return null;
        }
    }

    /**
     * Scales the bitmap to exactly newWidth x newHeight.
     */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Converts the top-left width x height pixels of the bitmap to NV21 (a full-size Y plane
     * followed by interleaved V and U samples for each 2x2 block), with BT.601 limited-range
     * coefficients. The returned array is width * height * 3 / 2 bytes.
     */
    public static byte[] getNV21(int width, int height, Bitmap bitmap) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];

        int yIndex = 0;
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;

                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[yIndex++] = (byte) clamp(y);
                if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
