/*
 * Lists ConferenceMember rows at full width and a fixed height, each with a photo, a display name
 * and the contact id beneath it. getView recycles rows through a ViewHolder, fills the texts from
 * the member and has the ImageLoader load head_image, with a rounded default avatar meanwhile.
 * Each image path is recorded so destroy() can clear those entries from the loader's cache. Call
 * destroy after the last getView, since it drops the loader.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConferenceMemberListAdapter extends BaseAdapter {

    private static final String TAG = "[EASIIO_CONF]ConferenceContactPhotoAdapter";

    /**
     * Keeps a row's child views in its tag so a recycled row is filled without new lookups.
     */
    private class ViewHolder {
        public RelativeLayout layoutView;
        public ImageView head_image;
        public TextView mNameTextView;
        public TextView mNumberTextView;
    }

    private List<ConferenceMember> mMemberList;
    private Context mContext;
    private LayoutInflater mLayoutInflater = null;
    private int mPhotoHeight;

    private ImageLoader mImageLoader;
    private Bitmap defImage;
    /**
     * Appended on every bind, so a path recurs whenever its row is shown again.
     */
    private List<String> mKeyList = new ArrayList<String>();

    public ConferenceMemberListAdapter(Context context, ArrayList<ConferenceMember> list, int height) {
        DevLog.d(TAG, "ConferenceMemberListAdapter :  height = " + height);
        mContext = context;
        // Kept by reference, so edits to the caller's list appear after notifyDataSetChanged.
        mMemberList = list;
        mLayoutInflater = LayoutInflater.from(context);
        mPhotoHeight = height;

        mImageLoader = new ImageLoader(context, 2);
        defImage = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_contact_list_default_photo));
    }

    public int getCount() {
        // A null list counts as empty.
        return mMemberList != null ? mMemberList.size() : 0;
    }

    /**
     * Returns no item; rows are read from mMemberList in getView.
     */
    public String getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.easiio_member_list_item, null);
            holder = new ViewHolder();
            holder.head_image = (ImageView) convertView.findViewById(R.id.member_photo);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.mNumberTextView = (TextView) convertView.findViewById(R.id.number_text_view);
            holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
            // Width fills the list and height comes from the constructor; a height of 96 gives
            // 96-pixel rows. This is applied only when the row is first inflated.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mPhotoHeight);
            holder.layoutView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConferenceMember member = mMemberList.get(position);

        if (member != null) {
            // A null or empty display name shows the contact id instead, so the id then appears on
            // both lines.
            holder.mNameTextView.setText(TextUtils.isEmpty(member.display_name) ? member.contact_id : member.display_name);
            holder.mNumberTextView.setText(member.contact_id);
            mImageLoader.displayImage(member.head_image, holder.head_image, defImage);
            mKeyList.add(member.head_image);
        }

        return convertView;
    }

    public void destroy() {
        if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            // With the loader gone, a later destroy() does nothing.
            mImageLoader = null;
        }
    }

}
