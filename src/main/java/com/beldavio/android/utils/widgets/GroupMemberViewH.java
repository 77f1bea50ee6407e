/*
 * The same member tile as GroupMemberView, built from the group_member_view_layout_h layout. It
 * has a photo, a remove icon that is hidden at start, and a name that is left invisible at start.
 * The photo setters accept a bitmap, a drawable or a resource id, and the remove icon and the name
 * each have their own setter.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavio.android.R;

public class GroupMemberViewH extends RelativeLayout {

    private ImageView mPhotoView;
    private ImageView mRemoveView;
    private TextView mNameView;

    private Context mContext;

    public GroupMemberViewH(Context context, Bitmap bitmap) {
        super(context);

        mContext = context;
        initView(context);
        // setImageView needs mPhotoView, which initView assigns, so these two calls must stay in
        // this order.
        setImageView(bitmap);
    }

    public GroupMemberViewH(Context context, int resourceId) {
        super(context);

        mContext = context;
        initView(context);
        setImageView(resourceId);
    }

    public GroupMemberViewH(Context context) {
        super(context);

        mContext = context;
        initView(context);
    }

    public GroupMemberViewH(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        // Passing this view as root attaches the layout's children here and returns this view, so
        // the findViewById calls below find them.
        View mainView = inflate(context, R.layout.group_member_view_layout_h, this);

        mPhotoView = (ImageView)mainView.findViewById(R.id.photo_view);

        mRemoveView = (ImageView)mainView.findViewById(R.id.remove_view);
        mRemoveView.setVisibility(View.GONE);

        mNameView = (TextView)mainView.findViewById(R.id.name_view);
        // INVISIBLE, unlike GONE, keeps room for the name in the layout.
        mNameView.setVisibility(View.INVISIBLE);
    }

    public void setImageView(Bitmap bitmap) {
        mPhotoView.setImageBitmap(bitmap);
    }

    public void setImageView(Drawable drawable) {
        mPhotoView.setImageDrawable(drawable);
    }

    public void setImageView(int resourceId) {
        mPhotoView.setImageResource(resourceId);
    }

    public void setRemoveIconVisible(int visible) {
        mRemoveView.setVisibility(visible);
    }

    public void onClickRemoveView() {
        // performClick fires the remove icon's click listener, if any, whether or not the icon is
        // visible.
        mRemoveView.performClick();
    }

    public void setNameView(String displayName) {
        // A null or empty name puts the text back in its hidden starting state while keeping its
        // space.
        if (TextUtils.isEmpty(displayName)) {
            mNameView.setVisibility(View.INVISIBLE);
        } else {
            mNameView.setVisibility(View.VISIBLE);

            mNameView.setText(displayName);
        }
    }

    public ImageView getPhotoView() {
        return mPhotoView;
    }
}
