/*
 * Captures Android camera preview frames and hands them to native code through PushFrame or
 * PushFrameWithRotation, tagged with the userData handle given to the constructor. Start opens the
 * camera at camIdx and attaches the preview to the local SurfaceView's holder when PBXService has
 * one, or else to an offscreen SurfaceTexture. It then applies size, format and rotation and
 * registers onPreviewFrame, and Stop undoes these steps. Orientation state, the frame parameters,
 * userData and the screen-share thread are static, so every instance and the screen-share loop
 * share them. initVideo should run before Start, because Start reads mScreenDegree to compute the
 * display rotation.
 */
package org.pjsip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.utils.ScreenUtils;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PjCameraCopyForStarnet implements Camera.PreviewCallback, SurfaceHolder.Callback {
    
    /**
     * Capture settings copied from the constructor: preview size in pixels, a Camera preview
     * format constant and fps1000. Start and surfaceCreated apply width, height and format, and
     * the screen-share loop scales screenshots to width and height.
     */
    public class Param {
        public int width;
        public int height;
        public int format;
        public int fps1000;
    }
    
    private static final int VIDEO_SOURCE_TYPE_UNKNOWN = 0;
    /**
     * Handle passed back to native code with every pushed frame. It is static, so the most recent
     * constructor call sets it for all instances and for screen share.
     */
    private static long userData; // Java camera record
    private static final String TAG = "PjCamera";
    private int camIdx; // Camera index, can be converted to actual android index.
    /**
     * Static and replaced by each constructor. onPreviewFrame and the screen-share loop skip
     * frames while it is null.
     */
    private static Param param = null;
    /**
     * True while camera holds an opened device. Start and surfaceCreated check it so the device is
     * opened once, and Stop and surfaceDestroyed clear it after release.
     */
    private boolean mCameraHasOpened;
    private Camera camera; // The real native camera.
    
    public ReentrantLock previewBufferLock = new ReentrantLock();
    private boolean isRunning;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    
    private static boolean mDefaultLandscape = false;
    /**
     * Rotation handed to PBXProxy.setOpenGlRotation. setScreenOrientation calls the proxy only
     * when this value changes, and surfaceCreated and surfaceDestroyed reset it to the
     * orientation-0 value without calling the proxy.
     */
    private static int mReceiveOrientation = ScreenUtils.getFormatReceiveOrientation(0);
    /**
     * Display rotation captured by initVideo. Start and surfaceCreated combine it with the sensor
     * orientation to get the preview rotation.
     */
    private static int mScreenDegree = 0;
    private static int mCameraInfoOrientation = 0;
    /**
     * Rotation applied to outgoing frames when not in default landscape. It is the sensor
     * orientation minus the formatted screen orientation, wrapped into 0..359.
     */
    private static int mSendOrientation = 0;
    private static boolean mIsInScreenShare = false;
    private static Activity mScreenShareActivity = null;
    /**
     * Volatile so a running loop sees a newer thread replace it and exits.
     */
    private static volatile Thread mScreenShareThread = null;
    private static final int VIDEO_SOURCE_TYPE_MAIN = 1;
    private static final int VIDEO_SOURCE_TYPE_SLIDES = 2;
    private static final int VIDEO_SOURCE_TYPE_THUMBNAIL = 3;
    private static Object _lock = new Object();
    
    /**
     * Polls every 500 ms while mIsInScreenShare is set. Each screenshot is scaled to param's size
     * and converted to NV21 before it is pushed. A null param or bitmap skips only that round.
     * Exceptions are logged and the loop keeps going. An interrupt does not end the loop; only
     * stopScreenShare or a newer startScreenShare does.
     */
    private static Runnable mScreenShareRunnable = new Runnable() {
        @Override
        public void run() {
            while (mIsInScreenShare && Thread.currentThread() == mScreenShareThread) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    Log.w(TAG, "takeScreenShot");
                    Bitmap bm = ScreenUtils.takeScreenShot(mScreenShareActivity);
                    if (null == param || null == bm) {    
                        if (null == param) {
                            Log.w(TAG, "takeScreenShot, param is null");
                        } else if (null == bm) {
                            Log.w(TAG, "takeScreenShot, bitmap is null");
                        }
                        continue;
                    }
                    // Scales to param's size so screenshots reach native code with the same
                    // dimensions as camera frames.
                    bm = ScreenUtils.zoomImg(bm, param.width, param.height);
                    byte[] nv21Data = ScreenUtils.getNV21(param.width, param.height, bm);
                    PushFrame(nv21Data, nv21Data.length, userData);
                } catch (Exception ex) {
                    Log.e(TAG, "send screen share failed: " + ex.getMessage());
                }
            }
        }
    };
    
    /**
     * Stores the capture settings in static fields and picks the preview target. The camera is not
     * opened until Start or surfaceCreated runs.
     */
    public PjCameraCopyForStarnet(int idx, int w, int h, int fmt, int fps, long java_camera_data, SurfaceView show_surface) {
        Log.i(TAG, "PjCamera...");
        camIdx = idx;
        userData = java_camera_data;
        param = new Param();
        param.width = w;
        param.height = h;
        param.format = fmt;
        param.fps1000 = fps;
        mCameraHasOpened = false;
        SetSurfaceView(show_surface);
    }
    
    /**
     * Must run before Start for the preview rotation to match the display. isLandscape true makes
     * onPreviewFrame push frames without rotation.
     */
    public static void initVideo(Activity activity, boolean isLandscape) {
        mScreenDegree = ScreenUtils.getDisplayRotation(activity);
        mDefaultLandscape = isLandscape;
    }
    
    public static void setScreenOrientation(int activityOrientation) {
        // Example: a sensor orientation of 90 and a formatted orientation of 180 give -90, which
        // wraps to 270.
        int newSendOrientation = mCameraInfoOrientation - ScreenUtils.getFormatOrientation(activityOrientation);
        if (newSendOrientation < 0) {
            newSendOrientation += 360;
        }
        if (newSendOrientation != mSendOrientation) {
            mSendOrientation = newSendOrientation;
            Log.w(TAG, "setScreenOrientation new send orientation = " + mSendOrientation);
        }
        int newReceiveOrientation = ScreenUtils.getFormatReceiveOrientation(activityOrientation);
        if (mReceiveOrientation != newReceiveOrientation) {
            mReceiveOrientation = newReceiveOrientation;
            PBXProxy.getInstance().setOpenGlRotation(mReceiveOrientation);
        }
    }
    
    // Set the surface to use for preview: the local surface view if present, otherwise an offscreen texture.
    public void SetSurfaceView(SurfaceView s) {
        Log.i(TAG, "SetSurfaceView...surface is" + (s == null ? "null" : " not null"));
        // Stop releases the camera, so the following Start reattaches it to the newly chosen
        // target, and the prior running state is restored.
        boolean old_running = isRunning;
        if (isRunning)
            Stop(); // Stop camera while running.
        // The target comes from PBXService's local view rather than from s. The offscreen texture
        // is created once and kept for later calls.
        if (PBXService.getLocalSurfaceView() != null) {
            Log.i(TAG, "SetSurfaceView... local surface view is not null");
            surfaceHolder = PBXService.getLocalSurfaceView().getHolder();
        } else {
            surfaceHolder = null;
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(10);
            }
        }
        if (old_running)
            Start(); // Restart camera if it was running.
    }
    
    public int SetVideoSourceType(int type) {
        return 0;
    }
    
    // Switch camera device to specified index.
    // Camera device may be switched before PjCamera started.
    // Returns 0 if OK, otherwise error.
    public int SwitchDevice(int cam_idx) {
        // If not running, only camIdx changes and 0 is returned. If the restart on the new index
        // fails, the old index is restored and restarted, that second Start's result is ignored,
        // and the first error code is returned.
        boolean old_running = isRunning;
        int old_cam = camIdx;
        if (isRunning)
            Stop();
        camIdx = cam_idx;
        if (old_running) {
            int err = Start();
            if (0 != err) {
                /* Revert back to the old camera */
                Stop();
                camIdx = old_cam;
                Start();
                return err;
            }
        }
        return 0;
    }
    
    // Start PjCamera.
    public int Start() {
        Log.w(TAG, "Start");
        
        try {
            // An open failure leaves mCameraHasOpened false and returns -10. Later failures return
            // -20 (preview target) or -30 (parameters) but leave the camera open, so a retry
            // reuses it.
            if (!mCameraHasOpened) /// already open?
                camera = Camera.open(camIdx);
            mCameraHasOpened = true;
        } catch (Exception e) {
            mCameraHasOpened = false;
            Log.d("IOException", e.getMessage());
            return -10;
        }
        
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
                // Registering this object lets surfaceCreated, surfaceChanged and surfaceDestroyed
                // configure, restart or release the camera as the view's surface comes and goes.
                surfaceHolder.addCallback(this);
            } else {
                camera.setPreviewTexture(surfaceTexture);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return -20;
        }
        
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, info);
            mCameraInfoOrientation = info.orientation;
            // Reset to the unrotated sensor value until setScreenOrientation recomputes it from
            // the activity orientation.
            mSendOrientation = mCameraInfoOrientation;
            int result;

            Camera.Parameters cp = camera.getParameters();
            cp.setPreviewSize(param.width, param.height);
            cp.setPreviewFormat(param.format);
            
            // Example: a front camera with orientation 270 and screen rotation 90 gives
            // (270+90)%360 = 0, mirrored to 0. A back camera with orientation 90 and rotation 0
            // gives 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + mScreenDegree) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else {
                result = (info.orientation - mScreenDegree + 360) % 360;
            }
            camera.setDisplayOrientation(result);
            
            cp.setRotation(result);
            camera.setParameters(cp);
            
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
            return -30;
        }
        
        // Preview starts only after the parameters are applied, so frames arrive at the configured
        // size and format.
        camera.setPreviewCallback(this);
        camera.startPreview();
        
        isRunning = true;
        
        return 0;
    }
    
    // Stop PjCamera.
    public void Stop() {
        Log.i(TAG, "Stop");
        
        // Cleared first so onPreviewFrame drops any frame delivered while the camera is being torn
        // down.
        isRunning = false;
        
        if (camera != null) {
            try {
                if (surfaceHolder != null) {
                    // Removed so later surface events on the shared holder no longer reach this
                    // object.
                    surfaceHolder.removeCallback(this);
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                mCameraHasOpened = false;
            } catch (Exception ex) {
                // failures while releasing the camera are ignored
            }
        }
    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames pass only while running and while param is set. surfaceDestroyed does not clear
        // isRunning, but it does remove the callback.
        if (isRunning && param != null) {
            // In landscape mode the buffer is pushed unchanged. Otherwise native code rotates it
            // by mSendOrientation, with input and output sizes both taken from param.
            if (mDefaultLandscape) {
                // Notify input data into PjCamera.
                PushFrame(data, data.length, userData);
            } else {
                // param is checked again under _lock because the outer check is unsynchronized.
                // Only this block takes _lock in this class.
                synchronized (_lock) {
                    if (null != param) {
                        PushFrameWithRotation(data, data.length, mSendOrientation, param.width, param.height, param.width, param.height, 2, userData);
                    }
                }
                
            }
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceChanged");
        
        try {
            if (null != camera) {
                // Restarts the preview and callback after a surface change. When camera is null
                // nothing happens.
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to set preview surface!", ex);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceCreated");
        
        // Repeats Start's open and parameter steps for a holder that becomes ready later, but does
        // not start the preview; surfaceChanged does that.
        mReceiveOrientation = ScreenUtils.getFormatReceiveOrientation(0);
        mSendOrientation = mCameraInfoOrientation;
        
        try {
            if (!mCameraHasOpened) /// already open?
                camera = Camera.open(camIdx);
            mCameraHasOpened = true;
            camera.setPreviewDisplay(holder);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, info);
            mCameraInfoOrientation = info.orientation;
            mSendOrientation = mCameraInfoOrientation;
            Camera.Parameters cp = camera.getParameters();
            cp.setPreviewSize(param.width, param.height);
            cp.setPreviewFormat(param.format);
            
            try {
                int result;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + mScreenDegree) % 360;
                    result = (360 - result) % 360; // compensate the mirror
                } else { // back-facing;
                    result = (info.orientation - mScreenDegree + 360) % 360;
                }
                camera.setDisplayOrientation(result);
                cp.setRotation(result);
                camera.setParameters(cp);
            } catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
            }
        } catch (IOException e) {
            // A failure to attach the holder releases the device, so a later Start or
            // surfaceCreated opens it again. A RuntimeException, such as one from Camera.open, is
            // only logged.
            camera.release();
            camera = null;
            mCameraHasOpened = false;
            Log.e(TAG, "Failed to set preview surface!", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera!", e);
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceDestroyed");
        
        mReceiveOrientation = ScreenUtils.getFormatReceiveOrientation(0);
        mSendOrientation = mCameraInfoOrientation;
        
        try {
            if (null != camera) {
                // Releases the device whenever the surface goes away and leaves isRunning
                // unchanged. surfaceCreated or Start reopens the camera.
                camera.setPreviewDisplay(null);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release(); // release the camera for other applications
                camera = null;
                mCameraHasOpened = false;
            }
        } catch (IOException ex) {
            Log.e(TAG, "Failed to clear preview surface!", ex);
        } catch (RuntimeException ex) {
            Log.w(TAG, "Clear preview surface useless", ex);
        }
        
    }
    
    /**
     * Native entry points that take frame bytes. PushFrameWithRotation also takes a rotation in
     * degrees plus input and output sizes.
     */
    static native void PushFrame(byte[] cam, int len, long userData);
    static native void PushFrameWithRotation(byte [] srcBuf, int step, int rotation, int width, int height, int outWidth, int outHeight, int pix_format, long user_data);
    
    public static void startScreenShare(Activity activity) {
        Log.w(TAG, "startScreenShare" );
        mIsInScreenShare = true;
        mScreenShareActivity = activity;
        // Each call starts a new thread, which runs until mIsInScreenShare is cleared or a newer
        // thread replaces it.
        Thread screenShareThread = new Thread(mScreenShareRunnable);
        mScreenShareThread = screenShareThread;
        screenShareThread.start();
    }
    
    public static void stopScreenShare() {
        Log.w(TAG, "stopScreenShare" );
        // The loop checks the flag only after its sleep and screenshot round, so it may take one
        // more screenshot, now with a null activity, before exiting.
        mIsInScreenShare = false;
        mScreenShareActivity = null;
    }
    
    public static boolean isInScreenShare() {
        return mIsInScreenShare;
    }
    
}
