/*
 * Treats each child view as one password slot: inputCount marks the first count slots as selected,
 * and resetInputState clears them all. When every slot is filled and a listener is set, the layout
 * shakes sideways for 500 ms and calls onCheck when the animation ends.
 */
package com.beldavio.android.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.zhy.android.percent.support.PercentLinearLayout;

public class PasswordLayout extends PercentLinearLayout {

    private onCheckPasswordListener mCheckPasswordListener;

    public interface onCheckPasswordListener {
        void onCheck();
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * get length of password
     */
    public int getPasswordCount() {
        return getChildCount();
    }

    /**
     * reset input state
     */
    public void resetInputState() {
        for (int i = 0;i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    /**
     * refresh interface
     */
    public void inputCount(int count) {
        // Counts outside 0 to the child count are ignored. Slots beyond count are not deselected,
        // so shrinking the input needs resetInputState first.
        if (count < 0 || count > getChildCount()) {
            return;
        }
        for (int i = 0; i < count; i ++) {
            getChildAt(i).setSelected(true);
        }

        if (count == getChildCount() && null != mCheckPasswordListener) {
            // translationX swings between 50 and -50 three times and settles at 0, so the layout
            // ends where it started.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 50, -50, 50, -50, 50, -50, 0);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                                      @Override
                                      public void onAnimationEnd(Animator animation) {
                                          mCheckPasswordListener.onCheck();
                                      }
                                  }
            );
            animator.start();
        }
    }

    /**
     * set check password Listener
     */
    public void setCheckPasswordListener(onCheckPasswordListener listener) {
        this.mCheckPasswordListener = listener;
    }
}
