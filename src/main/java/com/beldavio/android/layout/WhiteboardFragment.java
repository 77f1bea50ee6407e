/*
 * Hosts a drawing board with a tool strip, and each button forwards to a WhiteBoardView call: pen
 * or eraser mode, undo, redo, clear, zoom steps, and an enable toggle. Pen and eraser buttons swap
 * their selected and normal backgrounds so only the active tool shows as selected. When the board
 * is disabled, the five editing buttons are hidden and only the enable and zoom buttons stay
 * visible. If the inflating container is a MultiViewPager, the board is given a reference to it.
 * getFocus re-selects the pen by simulating a click on its button.
 */
package com.beldavio.android.layout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.widgets.MultiViewPager;
import com.beldavio.android.utils.widgets.WhiteBoardView;

public class WhiteboardFragment extends MenuFragment implements OnKeyDownFragment {

    /**
     * Also returned as the fragment key by getKey and getFragmentKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + WhiteboardFragment.class.getName();

    private ViewGroup mContentLayout;

    private WhiteBoardView mWhiteBoardView;

    /**
     * 关于whiteboardview的工具栏
     */
    private ImageButton penButton;
    private ImageButton eraserButton;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton enableButton;
    private ImageButton deleteButton;
    private ImageButton zoominButton;
    private ImageButton zoomoutButton;

    /**
     * 容器
     */
    private ViewGroup mContainer;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // bindWidgets must run first, because initWidgets uses the bound views and the saved
        // container.
        View view = bindWidgets(inflater, container);

        initWidgets();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener mPenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pen and eraser backgrounds are set as a pair so the two buttons never both show as
            // selected.
            penButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_pen_selected);
            eraserButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_eraser_normal);
            mWhiteBoardView.selectedPen();
        }
    };

    private View.OnClickListener mEraserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eraserButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_eraser_selected);
            penButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_pen_normal);
            mWhiteBoardView.selectedEraser();
        }
    };

    private View.OnClickListener mUndoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWhiteBoardView.undo();
        }
    };

    private View.OnClickListener mRedoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWhiteBoardView.redo();
        }
    };

    private View.OnClickListener mEnableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When disabling, INVISIBLE rather than GONE keeps each hidden button's layout space,
            // so the enable and zoom buttons do not shift.
            if (mWhiteBoardView.isEnable()) {
                mWhiteBoardView.setEnable(false);
                enableButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_undisable);
                penButton.setVisibility(View.INVISIBLE);
                eraserButton.setVisibility(View.INVISIBLE);
                undoButton.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);

            } else {
                mWhiteBoardView.setEnable(true);
                enableButton.setBackgroundResource(R.drawable.bg_whiteboard_tools_disable);
                penButton.setVisibility(View.VISIBLE);
                eraserButton.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWhiteBoardView.clearContent();
        }
    };

    private View.OnClickListener mZoominClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each zoom-in click passes a fixed factor of 1.2, and each zoom-out click passes 0.8.
            mWhiteBoardView.mockScaleAction(1.2f);
        }
    };

    private View.OnClickListener mZoomoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWhiteBoardView.mockScaleAction(0.8f);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes a key, so the back key and others always fall through to the host.
        return false;
    }

    @Override
    public void getFocus() {
        Log.d(TAG, "getFocus");
        // penButton is null until the view is created, so getFocus before onCreateView does
        // nothing; afterwards performClick runs mPenClickListener, resetting the backgrounds and
        // selecting the pen.
        if (penButton != null) {
            penButton.performClick();
        }
    }

    private View bindWidgets(LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_whiteboard_layout, container, false);

        mContentLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        mWhiteBoardView = (WhiteBoardView) view.findViewById(R.id.whiteboard_view);

        penButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_pen);
        eraserButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_eraser);
        undoButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_undo);
        redoButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_redo);
        enableButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_enable);
        deleteButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_delete);
        zoominButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_zoomin);
        zoomoutButton = (ImageButton) view.findViewById(R.id.whiteboard_tools_zoomout);

        mContainer = container;
        return view;
    }

    private void initWidgets() {

        // instanceof is already false for null, so only a MultiViewPager container is passed to
        // the board.
        if (mContainer != null && mContainer instanceof MultiViewPager) {
            mWhiteBoardView.setMultiViewPager((MultiViewPager) mContainer);

        }

        penButton.setOnClickListener(mPenClickListener);
        eraserButton.setOnClickListener(mEraserClickListener);
        undoButton.setOnClickListener(mUndoClickListener);
        redoButton.setOnClickListener(mRedoClickListener);
        enableButton.setOnClickListener(mEnableClickListener);
        deleteButton.setOnClickListener(mDeleteClickListener);
        zoominButton.setOnClickListener(mZoominClickListener);
        zoomoutButton.setOnClickListener(mZoomoutClickListener);

    }

}
