/*
 * Sizes and places four video SurfaceViews (main, local main, slides and local slides) inside a
 * RelativeLayout parent. A dispatcher picks a layout type from the MCU preference and the current
 * call count. A sizing pass then turns that type into pixel sizes from the window size and the
 * aspect ratios of the incoming stream and the local camera. setViewLayout applies each size with
 * a RelativeLayout alignment rule and makes the view visible, and views a layout does not use are
 * shrunk to one pixel in a corner instead of being hidden. Inputs come from PreferenceUtil,
 * PBXProxy and WindowUtil, and the only state kept here is the one-time MCU flag.
 */
package com.beldavio.android.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioDAO;

import java.util.List;

@SuppressWarnings("unused")

public class LayoutUtil {
    /**
     * Layout type codes switched on in the sizing pass; 1 to 10 and 100 each have a case, and the
     * dispatcher only ever picks 1, 8 or 100.
     */
    public static final int LAYOUT_FULL_MAIN = 1;
    public static final int LAYOUT_FULL_LOCAL_MAIN = 2;
    public static final int LAYOUT_FULL_LOCAL_SLIDES = 3;
    public static final int LAYOUT_FULL_SLIDES = 4;//远端PPT全屏
    public static final int LAYOUT_FULL_MAIN_RB_LOCAL_MAIN = 5;
    public static final int LAYOUT_FULL_SLIDES_RB_LOCAL_SLIDES = 6;
    public static final int LAYOUT_FULL_LOCAL_SLIDES_RB_SLIDES = 7;
    public static final int LAYOUT_L_MAIN_R_LOCAL_MAIN = 8;
    public static final int LAYOUT_L_MAIN_R_SLIDES = 9;
    public static final int LAYOUT_L_LOCAL_SLIDES_R_SLIDES = 10;
    public static final int LAYOUT_LT_MAIN_RT_SLIDES_LB_LOCAL_SLIDES_RB_LOCAL_MAIN = 100;
    /**
     * Only types inside this range, or the four-quadrant type 100, are accepted. Anything else is replaced by
     * LAYOUT_FULL_MAIN_RB_LOCAL_MAIN before the switch. Values 11 to 13 pass the check but have no
     * case, so they take the default branch.
     */
    public static final int MIN_LAYOUT_TYPE = 1;
    public static final int MAX_LAYOUT_TYPE = 13;
    private static final String TAG = ConfApp.getTagPrefix() + LayoutUtil.class.getSimpleName();
    /**
     * 宽屏相机的长宽比修正值
     */
    private static final float RATIO_CORRECTION_VALUE = 0.95f;
    /**
     * Placement codes read by setViewLayout, each mapped to one or two RelativeLayout alignment
     * rules.
     */
    public static final int POSITION_FULL = 1;
    public static final int POSITION_LEFT = 2;
    public static final int POSITION_RIGHT = 3;
    public static final int POSITION_LEFT_TOP = 4;
    public static final int POSITION_LEFT_BOTTOM = 5;
    public static final int POSITION_RIGHT_TOP = 6;
    public static final int POSITION_RIGHT_BOTTOM = 7;
    /**
     * Set the first time the MCU branch of the dispatcher runs, so the stored MCU layout mode is
     * pushed to PBXProxy once; nothing in this class clears it, so later dispatches skip the push.
     */
    private static boolean sMcuInited = false;

    /**
     * Returns 0.95 only when the original-aspect-ratio preference is not 1 and the camera is at
     * least 1280 wide, and 1 otherwise. Example: a 1280x720 camera with the flag at 0 gives a
     * local ratio of 0.95 * 1280 / 720, about 1.689 instead of 1.778, so the computed frames come
     * out slightly narrower for their height.
     */
    private static float getRatioCorrectionValue() {
        if (PreferenceUtil.getInt(INT.IS_ORIGINAL_ASPECT_RATIO) != 1 && PreferenceUtil.getInt(INT.CAMERA_WIDTH) >= 1280) {
            return RATIO_CORRECTION_VALUE;
        } else {
            return 1;
        }
    }

    /**
     * Example: 5, 13 and 100 pass; 0, 14 and 50 fail.
     */
    private static boolean isValidLayoutType(int layoutType) {
        return (layoutType >= MIN_LAYOUT_TYPE && layoutType <= MAX_LAYOUT_TYPE)
                || layoutType == LAYOUT_LT_MAIN_RT_SLIDES_LB_LOCAL_SLIDES_RB_LOCAL_MAIN;
    }

    /**
     * Chooses a layout type and hands it to the sizing overload, returning that result unchanged.
     * With MCU enabled it always uses the full-screen main layout. Otherwise, fewer than two calls
     * (or a null call list) give the side-by-side main and local main layout, and two or more give
     * the four-quadrant layout.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static boolean resizeLayout(Activity activity, SurfaceView mainView, SurfaceView localMainView,
                                        SurfaceView slidesView, SurfaceView localSlidesView) {
        final boolean isMcuEnabled = PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 1;
        LogUtil.w(TAG, "resizeLayout isMcuEnabled: " + isMcuEnabled);
        if (isMcuEnabled) {
            boolean result = resizeLayout(LAYOUT_FULL_MAIN, activity, mainView, localMainView, slidesView, localSlidesView);
            // The layout is applied before the one-time MCU mode push, and the push happens even
            // when sizing returned false.
            if (!sMcuInited) {
                sMcuInited = true;
                PBXProxy.getInstance().set_display_layout_mode(PreferenceUtil.getInt(INT.MCU_LAYOUT_MODE));
            }
            return result;
        }
        MarketLog.w(TAG, "refreshStatus getCallInfoList3");
        // The call list is fetched from PBXProxy on every dispatch; nothing is cached here.
        final List<CallInfo> callInfoList = PBXProxy.getInstance().getCallInfoList();
        if (callInfoList == null || callInfoList.size() < 2) {
            return resizeLayout(LAYOUT_L_MAIN_R_LOCAL_MAIN, activity, mainView, localMainView, slidesView, localSlidesView);
        } else {
            return resizeLayout(LAYOUT_LT_MAIN_RT_SLIDES_LB_LOCAL_SLIDES_RB_LOCAL_MAIN, activity, mainView, localMainView, slidesView, localSlidesView);
        }
    }

    /**
     * Turns a layout type into sizes and positions for all four views and applies them through
     * setViewLayout. Returns false when the stream size is not yet known or when any step throws,
     * and true otherwise. Every case lays out all four views, so each ends up VISIBLE, with the
     * unused ones at 1x1.
     */
    private static boolean resizeLayout(int layoutType, Activity activity, SurfaceView mainView, SurfaceView localMainView,
                                        SurfaceView slidesView, SurfaceView localSlidesView) {
        boolean result = true;
        try {
            if (!isValidLayoutType(layoutType)) {
                layoutType = LAYOUT_FULL_MAIN_RB_LOCAL_MAIN;
            }
            VideoAudioBean videoAudio = VideoAudioDAO.getVideoAudio(activity);
            if (videoAudio == null) {
                videoAudio = new VideoAudioBean();
            }

            Point videoSize = new Point();
            videoSize.set(PBXProxy.getInstance().getVideoStreamWidth(), PBXProxy.getInstance().getVideoStreamHeight());
            // A stream width or height below 1 means no usable incoming size yet. The configured
            // camera size is used instead so sizing can go on, but the result is marked false even
            // though the layout is still applied.
            if (videoSize.x < 1 || videoSize.y < 1) {
                result = false;
                videoSize.set(PreferenceUtil.getInt(INT.CAMERA_WIDTH), PreferenceUtil.getInt(INT.CAMERA_HEIGHT));
            }

            // Window width over height as a float; for example, 1920x1080 gives about 1.778.
            float windowAspectRatio = WindowUtil.getWindowSize().x * 1.0f / WindowUtil.getWindowSize().y;
            // The leading float factor promotes the integer preferences, so this is a float
            // division: camera width over height times the correction.
            float localVideoAspectRatio = getRatioCorrectionValue() * PreferenceUtil.getInt(INT.CAMERA_WIDTH) / PreferenceUtil.getInt(INT.CAMERA_HEIGHT);

            float videoAspectRatio;

            // In portrait the stream ratio is x over y; in any other orientation the two are
            // swapped to y over x. Both forms include the camera-based correction factor.
            if (PreferenceUtil.getInt(INT.VIDEO_ORIENTATION) == Configuration.ORIENTATION_PORTRAIT) {
                videoAspectRatio = getRatioCorrectionValue() * videoSize.x / videoSize.y;
            } else {
                videoAspectRatio = getRatioCorrectionValue() * videoSize.y / videoSize.x;
            }

            switch (layoutType) {
                // 左：远端main 右：本地main
                case LAYOUT_L_MAIN_R_LOCAL_MAIN: {
                    final int width = WindowUtil.getWindowSize().x / 2;
                    // Both halves share one height, taken from the larger of the two ratios, which
                    // yields the smaller height. Example: a 1920-wide window gives width 960, and
                    // ratios 1.689 and 1.778 give height 960 / 1.778, about 540.
                    final int height = (int) (width / (videoAspectRatio > localVideoAspectRatio ? videoAspectRatio : localVideoAspectRatio));
                    setViewLayout(mainView, width, height, POSITION_LEFT);
                    setViewLayout(localMainView, width, height, POSITION_RIGHT);

                    // Views not used by this layout get a 1x1 size in a corner, which keeps them
                    // VISIBLE but limits each to a single pixel.
                    setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    break;
                }

                // 左：远端main 右：远端PPT
                case LAYOUT_L_MAIN_R_SLIDES: {
                    final int width = WindowUtil.getWindowSize().x / 2;
                    // Only the stream ratio is used here, since both local views are parked at
                    // 1x1.
                    final int height = (int) (width / videoAspectRatio);
                    setViewLayout(mainView, width, height, POSITION_LEFT);
                    setViewLayout(slidesView, width, height, POSITION_RIGHT);

                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    break;
                }

                // 左：本地PPT 右：远端PPT
                case LAYOUT_L_LOCAL_SLIDES_R_SLIDES: {
                    final int width = WindowUtil.getWindowSize().x / 2;
                    final int height = (int) (width / (videoAspectRatio > localVideoAspectRatio ? videoAspectRatio : localVideoAspectRatio));
                    setViewLayout(localSlidesView, width, height, POSITION_LEFT);
                    setViewLayout(slidesView, width, height, POSITION_RIGHT);

                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);
                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);

                    break;
                }

                // 远端main全屏
                case LAYOUT_FULL_MAIN: {
                    final int width;
                    final int height;
                    // Fit to the window: when the window is wider than the video, height fills the
                    // window and width follows the ratio; otherwise width fills and height
                    // follows. Example: a 1920x1080 window (1.778) and a video ratio of 1.689 give
                    // width about 1824 and height 1080, centered.
                    if (windowAspectRatio > videoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * videoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / videoAspectRatio);
                    }

                    setViewLayout(mainView, width, height, POSITION_FULL);

                    setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);

                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    break;
                }

                // 远端PPT全屏
                case LAYOUT_FULL_SLIDES: {
                    final int width;
                    final int height;
                    // Same fit as the full main case, using the stream ratio for the slides view.
                    if (windowAspectRatio > videoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * videoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / videoAspectRatio);
                    }
                    setViewLayout(slidesView, width, height, POSITION_FULL);

                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);

                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    break;
                }

                // 本地视频全屏 远端main暂时不显示
                case LAYOUT_FULL_LOCAL_MAIN: {
                    final int width;
                    final int height;
                    // Same fit as the full main case, but using the local camera ratio.
                    if (windowAspectRatio > localVideoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * localVideoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / localVideoAspectRatio);
                    }
                    setViewLayout(localMainView, width, height, POSITION_FULL);

                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);

                    setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    break;
                }

                // 本地PPT全屏 远端PPT暂时不显示
                case LAYOUT_FULL_LOCAL_SLIDES: {
                    final int width;
                    final int height;
                    if (windowAspectRatio > localVideoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * localVideoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / localVideoAspectRatio);
                    }
                    setViewLayout(localSlidesView, width, height, POSITION_FULL);

                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);

                    setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);
                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);

                    break;
                }

                // 远端main全屏 本地main 右下小画面（其他布局类型也按此处理）
                case LAYOUT_FULL_MAIN_RB_LOCAL_MAIN:
                // localMainView is laid out as a quarter-width inset in the bottom-right corner.
                // bringToFront only raises it above the full-screen main view.
                default: {
                    final int width;
                    final int height;
                    if (windowAspectRatio > videoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * videoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / videoAspectRatio);
                    }
                    setViewLayout(mainView, width, height, POSITION_FULL);

                    // The inset is a quarter of the window width, with its height from the local
                    // ratio. For example, 1920 wide gives 480 by about 284 at ratio 1.689.
                    final int innerHeight = (int) (WindowUtil.getWindowSize().x / 4 / localVideoAspectRatio);
                    setViewLayout(localMainView, WindowUtil.getWindowSize().x / 4, innerHeight, POSITION_RIGHT_BOTTOM);
                    setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);
                    setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);

                    localMainView.bringToFront();
                    break;
                }

                // 远端PPT 左上全屏 本地PPT右下小画面
                case LAYOUT_FULL_SLIDES_RB_LOCAL_SLIDES: {
                    final int width;
                    final int height;
                    if (windowAspectRatio > videoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * videoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / videoAspectRatio);
                    }
                    setViewLayout(slidesView, width, height, POSITION_FULL);

                    // Inset sized from the local ratio, as in the default case.
                    final int innerHeight = (int) (WindowUtil.getWindowSize().x / 4 / localVideoAspectRatio);
                    setViewLayout(localSlidesView, WindowUtil.getWindowSize().x / 4, innerHeight, POSITION_RIGHT_BOTTOM);
                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);
                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);

                    localSlidesView.bringToFront();
                    break;
                }

                // 本地PPT全屏 远端PPT右下小画面
                case LAYOUT_FULL_LOCAL_SLIDES_RB_SLIDES: {
                    final int width;
                    final int height;
                    if (windowAspectRatio > localVideoAspectRatio) {
                        width = (int) (WindowUtil.getWindowSize().y * localVideoAspectRatio);
                        height = WindowUtil.getWindowSize().y;
                    } else {
                        width = WindowUtil.getWindowSize().x;
                        height = (int) (WindowUtil.getWindowSize().x / localVideoAspectRatio);
                    }
                    setViewLayout(localSlidesView, width, height, POSITION_FULL);

                    // Here the inset holds the slides view, so its height uses the stream ratio
                    // rather than the local one.
                    final int innerHeight = (int) (WindowUtil.getWindowSize().x / 4 / videoAspectRatio);
                    setViewLayout(slidesView, WindowUtil.getWindowSize().x / 4, innerHeight, POSITION_RIGHT_BOTTOM);
                    setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);
                    setViewLayout(localMainView, 1, 1, POSITION_LEFT_BOTTOM);

                    // Raised above the full-screen local slides view that it overlaps.
                    slidesView.bringToFront();
                    break;
                }

                // LayoutActivityGroupDialog 左上：远端main，右上：远端PPT，左下：本地PPT，右下：本地main
                case LAYOUT_LT_MAIN_RT_SLIDES_LB_LOCAL_SLIDES_RB_LOCAL_MAIN: {
                    // Each quadrant is exactly half the window in each dimension, ignoring both
                    // aspect ratios; for example, 1920x1080 gives four 960x540 cells.
                    final int width = WindowUtil.getWindowSize().x / 2;
                    final int height = WindowUtil.getWindowSize().y / 2;
                    setViewLayout(mainView, width, height, POSITION_LEFT_TOP);
                    setViewLayout(localMainView, width, height, POSITION_RIGHT_BOTTOM);

                    setViewLayout(slidesView, width, height, POSITION_RIGHT_TOP);
                    setViewLayout(localSlidesView, width, height, POSITION_LEFT_BOTTOM);

                    break;
                }
            }
        } catch (Throwable t) {
            // Any throwable, such as one from a null view, is logged and turns the result false.
            // Views laid out before the failure keep their new parameters.
            Log.e(TAG, "setupLayout failed: " + t.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Hides all four views, then runs the dispatcher, which makes each laid-out view visible again
     * through setViewLayout. Returns the dispatcher's result, or false if hiding throws.
     */
    private static boolean setLayout(Activity activity, SurfaceView mainView, SurfaceView localMainView,
                                     SurfaceView slidesView, SurfaceView localSlidesView) {
        LogUtil.e(TAG, "LayoutUtils setIncomingVideoSurface setLayout");
        boolean result = false;
        try {
            mainView.setVisibility(View.GONE);
            slidesView.setVisibility(View.GONE);
            localMainView.setVisibility(View.GONE);
            localSlidesView.setVisibility(View.GONE);

            result = resizeLayout(activity, mainView, localMainView, slidesView, localSlidesView);
        } catch (Throwable t) {
            Log.e(TAG, "setupLayout failed: " + t.getMessage());
        }
        return result;
    }

    /**
     * Shows only the local main view, fitted full screen to the local camera ratio, and parks the
     * other three at 1x1. Unlike the sizing pass, it reads no stream size, layout type or MCU
     * state, and it returns nothing.
     */
    private static void resetLayout(Activity activity, SurfaceView mainView, SurfaceView localMainView,
                                    SurfaceView slidesView, SurfaceView localSlidesView) {
        LogUtil.i(TAG, "LayoutUtils setIncomingVideoSurface resetLayout");

        { // 隐藏之前的旧布局，下面会显示新的布局
            mainView.setVisibility(View.GONE);
            slidesView.setVisibility(View.GONE);
            localMainView.setVisibility(View.GONE);
            localSlidesView.setVisibility(View.GONE);
        }

        Point windowSize = WindowUtil.getWindowSize();
        float windowAspectRatio = windowSize.x * 1.0f / windowSize.y;
        float localVideoAspectRatio = getRatioCorrectionValue() * PreferenceUtil.getInt(INT.CAMERA_WIDTH) / PreferenceUtil.getInt(INT.CAMERA_HEIGHT);

        // 本地视频全屏 远端main暂时不显示
        {
            final int width;
            final int height;
            if (windowAspectRatio > localVideoAspectRatio) {
                width = (int) (WindowUtil.getWindowSize().y * localVideoAspectRatio);
                height = WindowUtil.getWindowSize().y;
            } else {
                width = WindowUtil.getWindowSize().x;
                height = (int) (WindowUtil.getWindowSize().x / localVideoAspectRatio);
            }
            setViewLayout(localMainView, width, height, POSITION_FULL);

            setViewLayout(mainView, 1, 1, POSITION_LEFT_TOP);

            setViewLayout(slidesView, 1, 1, POSITION_RIGHT_TOP);
            setViewLayout(localSlidesView, 1, 1, POSITION_RIGHT_BOTTOM);
        }
    }

    /**
     * An unknown position gets only a size and no alignment, so it sits at the parent's top-left.
     * The view is always made VISIBLE, which undoes any GONE set by the callers.
     */
    private static void setViewLayout(View view, int width, int height, int position) {
        // New params are built on every call, so alignment rules from an earlier position never
        // carry over.
        RelativeLayout.LayoutParams sendLayoutParams = new RelativeLayout.LayoutParams(width, height);
        switch (position) {
            case POSITION_FULL: {
                // Centered on both axes, so a fitted frame has equal bars on opposite sides.
                sendLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            }

            case POSITION_LEFT: {
                // Vertically centered against the left edge; used for the half-width side-by-side
                // frames.
                sendLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
            }

            case POSITION_RIGHT: {
                sendLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            }

            case POSITION_LEFT_TOP: {
                // Pinned to the top-left corner; several layouts also park their 1x1 views here.
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            }

            case POSITION_LEFT_BOTTOM: {
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            }

            case POSITION_RIGHT_TOP: {
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            }

            case POSITION_RIGHT_BOTTOM: {
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                sendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            }
        }
        view.setLayoutParams(sendLayoutParams);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fits one view full screen to the local camera ratio and makes it visible, without touching
     * any other view. Example: a 1080x1920 window (about 0.5625) and a 1280x720 camera with
     * correction 0.95 (about 1.689) take the else branch, giving width 1080 and height about 639.
     */
    public static void resetLayout(SurfaceView surfaceView) {
        LogUtil.i(TAG, "LayoutUtils setIncomingVideoSurface resetLayout");
        Point windowSize = WindowUtil.getWindowSize();
        float windowAspectRatio = windowSize.x * 1.0f / windowSize.y;
        float localVideoAspectRatio = getRatioCorrectionValue() * PreferenceUtil.getInt(INT.CAMERA_WIDTH) / PreferenceUtil.getInt(INT.CAMERA_HEIGHT);

        // 本地视频全屏
        final int width;
        final int height;
        if (windowAspectRatio > localVideoAspectRatio) {
            width = (int) (WindowUtil.getWindowSize().y * localVideoAspectRatio);
            height = WindowUtil.getWindowSize().y;
        } else {
            width = WindowUtil.getWindowSize().x;
            height = (int) (WindowUtil.getWindowSize().x / localVideoAspectRatio);
        }
        setViewLayout(surfaceView, width, height, POSITION_FULL);
    }
}
