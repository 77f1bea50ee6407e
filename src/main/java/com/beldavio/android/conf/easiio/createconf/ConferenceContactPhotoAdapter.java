/*
 * Shows a list of tree Nodes as fixed-size tiles, each with a head image and a name. getView
 * reuses recycled rows through a ViewHolder, writes the node's name or contact id, and has the
 * ImageLoader load the node's image with a rounded default avatar. Each image path given to the
 * loader is recorded so destroy() can clear those cache entries. Call destroy after the last
 * getView, since it drops the loader.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.ImageLoader;
import com.bramerio.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class ConferenceContactPhotoAdapter extends BaseAdapter {

    private static final String TAG = "[EASIIO_CONF]ConferenceContactPhotoAdapter";

    /**
     * Holds a row's child views in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public LinearLayout mLayout;
        public ImageView image;
        public TextView text;
    }

    private List<Node> mMemberList;
    private Context mContext;
    private LayoutInflater mLayoutInflater = null;
    private int mPhotoWidth;
    private int mPhotoHeight;

    private ImageLoader mImageLoader;
    private Bitmap defImage;
    /**
     * Image paths handed to the loader, appended on every bind, so a row shown again adds its path
     * again.
     */
    private List<String> mKeyList = new ArrayList<String>();

    public ConferenceContactPhotoAdapter(Context context, ArrayList<Node> list, int width, int height) {
        DevLog.d(TAG, "GroupPhotoAdapter :  width = " + width + ", height = " + height);
        mContext = context;
        mMemberList = list;
        mLayoutInflater = LayoutInflater.from(context);
        mPhotoWidth = width;
        mPhotoHeight = height;

        mImageLoader = new ImageLoader(context, 2);
        // Decoded and rounded once here, then shared by every row as the placeholder.
        defImage = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_contact_list_default_photo));
    }

    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return mMemberList != null ? mMemberList.size() : 0;
    }

    /**
     * Gives no item; getView reads rows straight from mMemberList.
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
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.add_member_conf_item, null);
            holder.mLayout = (LinearLayout) convertView.findViewById(R.id.group_photo_main_layout);
            // Only new rows get this size; a recycled row keeps the size it already has. For
            // example, constructing with 120 and 150 makes each tile 120 by 150.
            AbsListView.LayoutParams layoutPs = new AbsListView.LayoutParams(mPhotoWidth,
                    mPhotoHeight);
            holder.mLayout.setLayoutParams(layoutPs);
            holder.image = (ImageView) convertView.findViewById(R.id.head_image);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Node member = mMemberList.get(position);

        if (member != null) {
            // A null or empty name falls back to the contact id, e.g. name "" with id "1001" shows
            // "1001".
            holder.text.setText(TextUtils.isEmpty(member.getName()) ? member.getContactId()
                    : member.getName());
            mImageLoader.displayImage(member.gethImage(), holder.image, defImage);
            mKeyList.add(member.gethImage());
        }

        return convertView;
    }

    public void destroy() {
        if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            // Nulling the loader makes a second destroy() do nothing.
            mImageLoader = null;
        }
    }

}
