package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of the whiteboard page: strokes are drawn with the pen or wiped with the eraser
 * by touch while the board is enabled, can be undone and redone, cleared, and the whole drawing
 * can be zoomed about the centre of the view.
 */
public class WhiteBoardView extends View {

    /** One finished or running stroke: its path in drawing coordinates and its tool. */
    private static class Stroke {
        final Path path = new Path();
        final boolean eraser;

        Stroke(boolean eraser) {
            this.eraser = eraser;
        }
    }

    private final List<Stroke> mStrokes = new ArrayList<Stroke>();
    private final List<Stroke> mUndone = new ArrayList<Stroke>();
    private final Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Stroke mCurrentStroke;
    private boolean mEraserSelected;
    private boolean mEnable = true;
    private float mScale = 1f;

    private MultiViewPager mMultiViewPager;

    public WhiteBoardView(Context context) {
        super(context);
        init();
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenPaint.setColor(Color.BLACK);
        mPenPaint.setStrokeWidth(3 * dp);
        mEraserPaint.set(mPenPaint);
        mEraserPaint.setStrokeWidth(24 * dp);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * The pager that holds the board: while a stroke is drawn it may not take the touch as a swipe.
     */
    public void setMultiViewPager(MultiViewPager multiViewPager) {
        mMultiViewPager = multiViewPager;
    }

    public void selectedPen() {
        mEraserSelected = false;
    }

    public void selectedEraser() {
        mEraserSelected = true;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * A disabled board keeps its drawing but takes no more strokes.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mUndone.add(mStrokes.remove(mStrokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!mUndone.isEmpty()) {
            mStrokes.add(mUndone.remove(mUndone.size() - 1));
            invalidate();
        }
    }

    public void clearContent() {
        mStrokes.clear();
        mUndone.clear();
        mCurrentStroke = null;
        invalidate();
    }

    /**
     * Zooms the drawing by the factor, as a pinch would: above 1 enlarges, below 1 shrinks.
     */
    public void mockScaleAction(float scale) {
        if (scale > 0) {
            mScale *= scale;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        // Touch points are mapped back through the zoom, so strokes stay under the finger.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        inverse.setScale(1 / mScale, 1 / mScale, getWidth() / 2f, getHeight() / 2f);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mMultiViewPager != null) {
                    mMultiViewPager.requestDisallowInterceptTouchEvent(true);
                }
                mCurrentStroke = new Stroke(mEraserSelected);
                mCurrentStroke.path.moveTo(point[0], point[1]);
                mStrokes.add(mCurrentStroke);
                // A new stroke ends the redo history.
                mUndone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke != null) {
                    mCurrentStroke.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentStroke != null) {
                    mCurrentStroke.path.lineTo(point[0], point[1]);
                    mCurrentStroke = null;
                }
                if (mMultiViewPager != null) {
                    mMultiViewPager.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The strokes go to a layer of their own, so the eraser clears pen strokes only and the
        // board's background stays.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.scale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.eraser ? mEraserPaint : mPenPaint);
        }
        canvas.restoreToCount(layer);
    }
}
