/*
 * Decodes H.264 ("video/avc") access units with a lazily created MediaCodec. decode calls init,
 * which creates and starts the codec on first use or after a release. init uses the width and
 * height stored under INT.CAMERA_WIDTH and INT.CAMERA_HEIGHT and the Surface given to the
 * constructor. decode then queues the input and, without a surface, returns the first decoded
 * frame converted to a YUV byte array by getDataFromImage; with a surface, draw renders every
 * ready output and decode returns null. decode, draw and release hold the codec's monitor, and a
 * failure in init or draw releases the codec so the next decode builds a new one.
 */
package org.pjsip.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;

import java.nio.ByteBuffer;

public class AvcDecoder
{

    // timeout for dequeueInputBuffer and dequeueOutputBuffer
    private static final int DEQUEUE_BUFFER_TIMEOUT     = 100 * 1000;

    private static final String TAG = "[EasiioPbx]" + AvcDecoder.class.getName();

    /**
     * Null makes decode return raw frames as bytes. Non-null makes the codec render into this
     * surface instead.
     */
    private Surface mSurface;

    /**
     * Created lazily by init and set back to null by release. It also serves as the lock object,
     * so its identity changes after each release.
     */
    private MediaCodec mDecoder;

    public AvcDecoder()
    {
        mSurface = null;
    }

    public AvcDecoder(Surface surface)
    {
        mSurface = surface;
    }

    public Surface getSurface()
    {
        return mSurface;
    }

    /**
     * Returns null when init or input fails, when no frame is ready yet, or in surface mode.
     */
    public byte[] decode(final byte[] in)
    {
        byte[] out = null;
        if (init() == null)
        {
            LogUtil.i(TAG, "decode failed", "init failed");
        }
        else
        {
            try
            {
                synchronized (mDecoder)
                {
                    if (!input(in))
                    {
                        LogUtil.i(TAG, "decode failed", "input failed");
                    }
                    else if (mSurface == null)
                    {
                        out = output();
                    }
                    else
                    {
                        draw();
                    }
                }
            }
            catch (Throwable e)
            {
                LogUtil.w(TAG, "decode error", e);
            }
        }
        return out;
    }

    private boolean input(final byte[] data)
    {
        boolean result = false;

        // wait up to the timeout for an input buffer
        int index = mDecoder.dequeueInputBuffer(DEQUEUE_BUFFER_TIMEOUT);
        // A negative index means no input buffer freed up within the 100 ms timeout (MediaCodec
        // counts in microseconds). The data is then dropped and decode returns null.
        if (index < 0)
        {
            LogUtil.i(TAG, "input failed", "dequeueInputBuffer failed", index);
        }
        else
        {
            ByteBuffer[] buffers = mDecoder.getInputBuffers();
            buffers[index].clear();
            buffers[index].put(data);
            // The whole array is queued as one unit with no flags. Its presentation time is the
            // monotonic clock in microseconds.
            mDecoder.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000L, 0);
            result = true;
        }
        return result;
    }

    private byte[] output()
    {
        byte[] result = null;
        // Below API 21 getOutputImage is unavailable, so raw output is never returned there.
        if (Build.VERSION.SDK_INT >= 21) //LOLLIPOP
        {
            int format = MediaCodecUtil.getDefaultDecoderColorFormat("video/avc");
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            // don't block to get a output buffer
            int index = mDecoder.dequeueOutputBuffer(bufferInfo, 0L);
            // Drains ready outputs without waiting, releasing each one after conversion. Buffers
            // that convert to null are skipped, and outputs after the first good frame stay queued
            // for the next call. A negative index, including format-change notices, ends the loop.
            while (index >= 0)
            {
                result = getDataFromImage(mDecoder.getOutputImage(index), format);
                mDecoder.releaseOutputBuffer(index, false);
                if (result != null)
                {
                    break;
                }
                index = mDecoder.dequeueOutputBuffer(bufferInfo, 0L);
            }
            if (result == null)
            {
                LogUtil.i(TAG, "output failed", "decode nothing");
            }
        }
        return result;
    }

    /**
     * Renders every ready output to the surface by releasing it with render set to true. Any
     * failure releases the whole codec.
     */
    public void draw()
    {
        synchronized (mDecoder)
        {
            try
            {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // don't block to get a output buffer
                int index = mDecoder.dequeueOutputBuffer(bufferInfo, 0L);
                while (index >= 0)
                {
                    mDecoder.releaseOutputBuffer(index, true);
                    index = mDecoder.dequeueOutputBuffer(bufferInfo, 0L);
                }
            }
            catch (Throwable e)
            {
                LogUtil.w(TAG, "draw error", e);
                release();
            }
        }
    }

    // copies the cropped planes of a decoded image into a single YUV byte array
    protected static byte[] getDataFromImage(Image image, int colorFormat)
    {
        byte[] result = null;
        if (Build.VERSION.SDK_INT < 21) //LOLLIPOP
        {
            result = null;
        }
        else if (image == null)
        {
            result = null;
        }
        else
        {
            Rect crop = image.getCropRect();
            int format = image.getFormat();
            int width = crop.width();
            int height = crop.height();
            Image.Plane[] planes = image.getPlanes();
            // The output size comes from the image's bits per pixel. For a 640x480 crop in a
            // 12-bit format this is 640*480*12/8 = 460800 bytes.
            result = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];

            // Scratch buffer for one strided row, sized by plane 0's row stride.
            byte[] rowData = new byte[planes[0].getRowStride()];
            int channelOffset = 0;
            int outputStride = 1;
            for (int i = 0; i < planes.length; i++)
            {
                // Plane 0 is luma at offset 0. For a 640x480 planar frame, U lands packed at
                // 307200 and V at 384000. For semi-planar, plane 2 starts at 307200 and plane 1 at
                // 307201, both with stride 2, so the bytes alternate V,U. Other color formats keep
                // the offset where the previous plane ended, which packs the planes in order.
                switch (i)
                {
                    case 0:
                    {
                        channelOffset = 0;
                        outputStride = 1;
                        break;
                    }
                    case 1:
                    {
                        switch (colorFormat)
                        {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                channelOffset = width * height;
                                outputStride = 1;
                                break;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                channelOffset = width * height + 1;
                                outputStride = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case 2: {
                        switch (colorFormat)
                        {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                channelOffset = width * height * 5 / 4;
                                outputStride = 1;
                                break;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                channelOffset = width * height;
                                outputStride = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                ByteBuffer buffer = planes[i].getBuffer();
                int rowStride = planes[i].getRowStride();
                int pixelStride = planes[i].getPixelStride();
                // Chroma planes are halved in each direction, so a 640x480 crop reads 320x240
                // chroma samples, and the crop origin is halved too.
                int shift = (i == 0) ? 0 : 1;
                int w = width >> shift;
                int h = height >> shift;
                buffer.position((crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride);
                for (int row = 0; row < h; row++)
                {
                    int length;
                    // A contiguous source with packed output allows one bulk copy per row.
                    // Otherwise every pixelStride-th byte is picked out.
                    if (pixelStride == 1 && outputStride == 1)
                    {
                        length = w;
                        buffer.get(result, channelOffset, length);
                        channelOffset += length;
                    }
                    else
                    {
                        // Reads only up to the row's last sample, so the final row never reads
                        // past the buffer end. For example, w=320 with pixelStride 2 reads 639
                        // bytes.
                        length = (w - 1) * pixelStride + 1;
                        buffer.get(rowData, 0, length);
                        for (int col = 0; col < w; col++)
                        {
                            result[channelOffset] = rowData[col * pixelStride];
                            channelOffset += outputStride;
                        }
                    }
                    // Skips the row padding to reach the next row's start. This is not done after
                    // the last row.
                    if (row < h - 1)
                    {
                        buffer.position(buffer.position() + rowStride - length);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null if creation, configuration or start throws, after releasing any half-made
     * codec.
     */
    private MediaCodec init()
    {
        try
        {
            // create the decoder if it has not been created yet or was released
            if (mDecoder == null)
            {
                mDecoder = MediaCodec.createDecoderByType("video/avc");
                synchronized (mDecoder)
                {
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc",
                            PreferenceUtil.getInt(INT.CAMERA_WIDTH), PreferenceUtil.getInt(INT.CAMERA_HEIGHT));

                    mDecoder.configure(format, mSurface, null , 0);
                    mDecoder.start();
                }
            }
        }
        catch (Throwable e)
        {
            LogUtil.w(TAG, "init error", e);
            release();
        }
        return mDecoder;
    }

    /**
     * Does nothing when no codec exists. Afterwards, the next decode makes init create a new
     * codec.
     */
    public void release()
    {
        if (mDecoder != null)
        {
            synchronized (mDecoder)
            {
                mDecoder.release();
                mDecoder = null;
            }
        }
    }

}
