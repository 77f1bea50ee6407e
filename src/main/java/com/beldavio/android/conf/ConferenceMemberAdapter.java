/*
 * Binds a list of ConferenceMember entries to fixed-height list rows. Each row shows a photo, a
 * name, a host or guest label and a status icon chosen from the member's host flag and state. Rows
 * are recycled through a ViewHolder stored as the view tag. Photos load through an ImageLoader,
 * with a rounded default bitmap as the placeholder, and every photo key shown is recorded so
 * destroy can clear those cache entries. destroy is meant to be the last call, because getView
 * uses the loader it discards.
 */
package com.beldavio.android.conf;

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
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConferenceMemberAdapter extends BaseAdapter {

    private static final String TAG = "[EASIIO_CONF]ConferenceMemberAdapter";

    private LayoutInflater mLayoutInflater = null;

    private Context mContext;
    private ImageLoader mImageLoader;
    private List<ConferenceMember> mMemberList;
    /**
     * Row height in pixels, applied to every newly inflated row.
     */
    private int mPhotoHeight;
    /**
     * Rounded default contact photo, decoded once in the constructor and shared as the placeholder
     * for every row.
     */
    private Bitmap defImage;

    /**
     * Photo keys passed to the loader, one entry per bind, so a key repeats when its row is bound
     * again; destroy hands the whole list to clearCache.
     */
    private List<String> mKeyList = new ArrayList<String>();

    public ConferenceMemberAdapter(Context context, ArrayList<ConferenceMember> memberList,
                                   int height) {
        DevLog.d(TAG, "ConferenceMemberAdapter :  height = " + height);
        mContext = context;
        mMemberList = memberList;
        mLayoutInflater = LayoutInflater.from(context);
        mPhotoHeight = height;
        mImageLoader = new ImageLoader(context, 2);
        defImage = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_contact_list_default_photo));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (mMemberList != null) {
            return mMemberList.size();
        }
        return 0;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so its height is set explicitly below rather
            // than taken from the layout file.
            convertView = mLayoutInflater.inflate(R.layout.conf_member_list_item, null);
            holder = new ViewHolder();
            holder.head_image = (ImageView) convertView.findViewById(R.id.member_photo);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.mNumberTextView = (TextView) convertView.findViewById(R.id.number_text_view);
            holder.mMemberType = (ImageView) convertView.findViewById(R.id.type_icon_img);
            holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mPhotoHeight);
            holder.layoutView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            // Recycled rows already carry their holder, so the findViewById lookups happen once
            // per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        ConferenceMember member = mMemberList.get(position);
        if (member != null) {
            // An empty or null display name falls back to contact_id, e.g. display_name "" with
            // contact_id "8001" shows "8001".
            holder.mNameTextView.setText(TextUtils.isEmpty(member.display_name) ?
                    member.contact_id : member.display_name);
            mImageLoader.displayImage(member.head_image, holder.head_image, defImage);
            mKeyList.add(member.head_image);
            // Hosts get the admin icon only in state 2, guests get the member icon in state 1 or
            // 2, and every other state shows the offline icon. The second text line shows the host
            // or guest label, not a number.
            if (member.is_host_user) {
                if (member.state == 2) {
                    holder.mMemberType.setImageResource(R.drawable.icon_conf_admin);
                } else {
                    holder.mMemberType.setImageResource(R.drawable.icon_group_member_offline);
                }
                holder.mNumberTextView.setText(mContext
                        .getString(R.string.conference_host_user));
            } else {
                if (member.state == 2 ||
                        member.state == 1) {
                    holder.mMemberType.setImageResource(R.drawable.icon_conf_member);
                } else {
                    holder.mMemberType.setImageResource(R.drawable.icon_group_member_offline);
                }
                holder.mNumberTextView.setText(mContext
                        .getString(R.string.conference_guest_user));
            }
        }
        return convertView;
    }

    public void destroy() {
        // The loader is set to null after clearing, so a second destroy call does nothing.
        if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            mImageLoader = null;
        }
    }

    private class ViewHolder {
        public RelativeLayout layoutView;
        public TextView mNameTextView;
        public TextView mNumberTextView;
        public ImageView mMemberType;
        public ImageView head_image;
    }


}
