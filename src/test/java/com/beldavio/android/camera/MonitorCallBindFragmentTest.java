/*
 * Checks the monitor bind page by reading its QR code back with ZXing. The image button's bitmap
 * is copied into a pixel array, binarized and decoded, and the decoded text is compared with a
 * fixed prefix, the account number and the bind code the app holds. Native graphics mode gives the
 * bitmap really drawn pixels for the decoder to read.
 */
package com.beldavio.android.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.beldavio.android.AppStart;
import com.beldavio.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Media → Monitor call: the page binds a phone as remote monitor by the QR code of its bind code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MonitorCallBindFragmentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        AppStart.startHost();
    }

    @Test
    public void theQrCodeShowsThePagesBindCode() throws Exception {
        Activity activity = AppStart.launch();
        AppStart.logIn(activity, "ann.lee@lakeside.test", "ann-pass-1");
        AppStart.press(activity, KeyEvent.KEYCODE_F3);
        AppStart.showPage(activity, MonitorCallBindFragment.class);
        ImageButton qr = (ImageButton) activity.findViewById(R.id.qr_image_button);
        // The code image is set after the page shows, so the test waits until the drawable has
        // become a BitmapDrawable.
        AppStart.await("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width fills the array row by row with ARGB ints, the layout
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // QRCodeReader throws NotFoundException when it finds no code, so an unreadable image
        // fails here before the comparison.
        assertEquals("easiio-terminal-connect-7885010001-" + AppStart.bindCode(activity), shown);
    }

    @After
    public void keepProcess() {
        AppStart.keepProcess();
    }
}
