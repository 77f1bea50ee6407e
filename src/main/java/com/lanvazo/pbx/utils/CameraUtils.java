/*
 * Mirrors a YUV camera frame left to right in place. It first reverses each luma row, then
 * reverses the interleaved chroma rows two bytes at a time so each chroma pair stays together.
 */
package com.lanvazo.pbx.utils;

import android.graphics.ImageFormat;
import android.util.Log;

public class CameraUtils {
    private static String TAG = "[EASIIO] CameraUtils";

    //mirror image
	public static void flipHorizontal(int YUV_ImageFormat, byte[] videoFrame, int width, int height) {

		// Only NV21 and NV16 are handled. Any other format returns with the frame untouched.
		switch (YUV_ImageFormat) {
		case ImageFormat.NV21:
        case ImageFormat.NV16:
            try {
                // First Y
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width / 2; j++) {
                        int indexOld = i * width + j;
                        // Since j stays below width/2, j*2 % width is just 2j, so this reduces to
                        // row start + width-1-j. For width 8, j=0 swaps with offset 7 and j=3 with
                        // offset 4. An odd width leaves the middle byte in place.
                        int indexNew = i * width + width - j * 2 % width - 1 + j;
                        byte temp = videoFrame[indexOld];
                        videoFrame[indexOld] = videoFrame[indexNew];
                        videoFrame[indexNew] = temp;
                    }
                }
                // Then UV
                int count = videoFrame.length / width;
                for (int i = height; i < count; i++) {
                    for (int j = 0; j < width / 4; j++) {
                        int indexOld = i * width + j * 2;
                        // This reduces to row start + width-2-2j. For width 8, the pair at offsets
                        // 0,1 swaps with 6,7, and the pair at 2,3 swaps with 4,5.
                        int indexNew = i * width + width - j * 4 % width - 2 + j * 2;
                        byte temp1 = videoFrame[indexOld];
                        byte temp2 = videoFrame[indexOld + 1];
                        videoFrame[indexOld] = videoFrame[indexNew];
                        videoFrame[indexOld + 1] = videoFrame[indexNew + 1];
                        videoFrame[indexNew] = temp1;
                        videoFrame[indexNew + 1] = temp2;
                    }
                }
            } catch (Throwable t) {
                // A frame shorter than the rows imply, or a zero width, throws and is only logged,
                // so the frame may be left partly flipped.
                Log.e(TAG, "flipHorizontal failed: " + t.getMessage());
            }

            break;
        default:
            break;

        }

    }
}
