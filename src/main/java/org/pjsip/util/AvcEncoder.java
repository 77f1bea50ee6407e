/*
 * Encodes raw frames into H.264 ("video/avc") with a MediaCodec created on the first encode call,
 * at the size given to the constructor. encode queues one frame and then drains output without
 * blocking. Buffers matched by isSpsPps are stored. The first other buffer is returned, prefixed
 * with the stored header when isIFrame matches it. encode and release hold the codec's monitor,
 * and after release the next encode builds a fresh codec.
 */
package org.pjsip.util;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lanvazo.pbx.util.LogUtil;

import java.nio.ByteBuffer;

public class AvcEncoder
{

    // frame rate
    private static final int FRAME_RATE                 = 20;
    /**
     * Seconds between key frames, passed as KEY_I_FRAME_INTERVAL.
     */
    private static final int I_FRAME_INTERVAL           = 1;

    // timeout for dequeueInputBuffer and dequeueOutputBuffer
    private static final int DEQUEUE_BUFFER_TIMEOUT     = 100 * 1000;

    private static final String TAG = "[EasiioPbx]" + AvcEncoder.class.getName();

    private final int mVideoWidth;

    private final int mVideoHeight;

    /**
     * Created lazily by init and set to null by release. It is also the lock object for encode and
     * release.
     */
    private MediaCodec mEncoder;

    // used for get SPS PPS
    private byte[] mSpsPps = new byte[0];

    public AvcEncoder(int videoWidth, int videoHeight)
    {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public int getVideoWidth()
    {
        return mVideoWidth;
    }

    public int getVideoHeight()
    {
        return mVideoHeight;
    }

    /**
     * Returns null when init or input fails or when no non-header output is ready yet. A returned
     * frame may therefore belong to an earlier input.
     */
    public byte[] encode(final byte[] in)
    {
        byte[] out = null;
        if (init() == null)
        {
            LogUtil.i(TAG, "encode failed", "init failed");
        }
        else
        {
            try
            {
                synchronized (mEncoder)
                {
                    if (!input(in))
                    {
                        LogUtil.i(TAG, "encode failed", "input failed");
                    }
                    else
                    {
                        out = output();
                    }
                }
            }
            catch (Throwable e)
            {
                LogUtil.w(TAG, "encode error", e);
            }
        }
        return out;
    }

    private boolean input(final byte[] data)
    {
        boolean result = false;

        // wait up to the timeout for an input buffer
        int index = mEncoder.dequeueInputBuffer(DEQUEUE_BUFFER_TIMEOUT);
        // If no input buffer frees up within 100 ms, the frame is dropped.
        if (index < 0)
        {
            LogUtil.i(TAG, "input failed", "dequeueInputBuffer failed");
        }
        else
        {
            ByteBuffer[] buffers = mEncoder.getInputBuffers();
            buffers[index].clear();
            buffers[index].put(data);
            // Timestamps come from the monotonic clock in microseconds.
            mEncoder.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000L, 0);
            result = true;
        }
        return result;
    }

    private byte[] output()
    {
        byte[] result;
        ByteBuffer[] buffers = mEncoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // don't block to get a output buffer
        int index = mEncoder.dequeueOutputBuffer(bufferInfo, 0L);
        // Header buffers are stored and skipped. Any other output has its buffer released before
        // it is returned.
        while (index >= 0)
        {
            result = new byte[bufferInfo.size];
            buffers[index].get(result);

            // record sps pps
            if (isSpsPps(result))
            {
                mSpsPps = result;
                mEncoder.releaseOutputBuffer(index, false);
                index = mEncoder.dequeueOutputBuffer(bufferInfo, 0L);
            }
            else
            {
                // write sps pps when I frame
                if (isIFrame(result))
                {
                    // Prepends the last stored header to the key frame. Before any header has
                    // arrived, the prefix is empty.
                    byte[] iFrame = new byte[mSpsPps.length + result.length];
                    System.arraycopy(mSpsPps, 0, iFrame, 0, mSpsPps.length);
                    System.arraycopy(result, 0, iFrame, mSpsPps.length, result.length);
                    result = iFrame;
                }
                mEncoder.releaseOutputBuffer(index, false);
                return result;
            }
        }
        LogUtil.i(TAG, "output failed", "encode nothing");
        return null;
    }

    private MediaCodec init()
    {
        try
        {
            if (mEncoder == null)
            {
                mEncoder = MediaCodec.createEncoderByType("video/avc");
                synchronized (mEncoder)
                {
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc", mVideoWidth, mVideoHeight);
                    // The color format comes from MediaCodecUtil, and input frames must already be
                    // in that layout.
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecUtil.getDefaultEncoderColorFormat("video/avc"));
                    // Bit rate scales with pixel count: 640x480 gives 20*640*480/10 = 614400 bits
                    // per second.
                    format.setInteger(MediaFormat.KEY_BIT_RATE, FRAME_RATE * mVideoWidth * mVideoHeight / 10);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
                    mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    mEncoder.start();
                }
            }
        }
        catch (Throwable e)
        {
            LogUtil.w(TAG, "init error", e);
            release();
        }
        return mEncoder;
    }

    public void release()
    {
        if (mEncoder != null)
        {
            synchronized (mEncoder)
            {
                mEncoder.release();
                mEncoder = null;
            }
        }
    }

    private static boolean isSpsPps(byte[] data)
    {
        // Matches the four-byte start code 00 00 00 01 followed by byte 0x67. Null or
        // shorter-than-5-byte arrays never match.
        return !(data == null || data.length < 5)
                && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1 && data[4] == 0x67;
    }

    private static boolean isIFrame(byte[] data)
    {
        // Same start-code test as isSpsPps, but with byte 0x65 after the start code.
        return !(data == null || data.length < 5)
                && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1 && data[4] == 0x65;
    }

}
