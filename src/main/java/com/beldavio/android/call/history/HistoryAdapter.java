/*
 * Fills list rows of the call_history_list_item_layout from a call-history cursor, which the
 * caller sets after construction. newView inflates a row, gives it the configured height and
 * stores its child views in a ViewHolder tag. bindView turns the current row into a HistoryBean
 * with HistoryUtils and shows its time, contact and call-type icon. When the current id passes
 * UserInfoUtil.isEasiioId, it also shows the partner's head image through ImageLoader, with a
 * rounded default placeholder. The keys of all images shown pile up in a list that destroy()
 * passes to the loader to clear its cache.
 */
package com.beldavio.android.call.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.DateTimeUtils;
import com.beldavio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ResourceCursorAdapter {
    private Context mContext;
    private class ViewHolder {
        public ImageView mTypeImageview;
        public TextView mNameTextView;
        public TextView mTimeTextView;
        public ImageView phone;
        public RelativeLayout layoutView;
    }
    /**
     * Height in pixels given to each row built in newView.
     */
    private int mHeight = 0;


    /**
     * Appended to on each bind, duplicates included, and handed to clearCache in destroy.
     */
    private List<String> mKeyList = new ArrayList<String>();
    private ImageLoader mImageLoader;
    private boolean isPbxUser;
    private String mUserId;
    private Bitmap defImage;


    public HistoryAdapter(Context context, int height) {
        // No cursor yet, so the list shows no rows until one is supplied.
        super(context, R.layout.call_history_list_item_layout, null);
        mHeight = height;

        mContext = context;
        mImageLoader = new ImageLoader(context, 2);
        defImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_contact_list_default_photo);
        // Used as the placeholder for all head images, in its rounded form.
        defImage = BitmapUtils.toRoundBitmap(defImage);

        // Read once here; rows bound later use this id and flag even if the account changes.
        mUserId = AppVariables.getCurrentEasiioId();
        if (UserInfoUtil.isEasiioId(mUserId)) {
            isPbxUser = true;
        }
        else {
            isPbxUser = false;
        }
    }

    /**
     * Returns the adapter's cursor positioned at the row, as CursorAdapter does.
     */
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.mTimeTextView = ((TextView) view.findViewById(R.id.time_text_view));
        holder.mNameTextView = ((TextView) view.findViewById(R.id.name_text_view));
        holder.mTypeImageview = ((ImageView) view.findViewById(R.id.type_imageview));
        holder.phone = ((ImageView) view.findViewById(R.id.history_photo));
        holder.layoutView = ((RelativeLayout) view.findViewById(R.id.list_item_layout));
        // The row fills the width and is mHeight tall. These are LinearLayout params, so they suit
        // a LinearLayout parent.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
        holder.layoutView.setLayoutParams(p);
        // Lets bindView reach the children through the tag without searching the view tree again.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // With no usable cursor the recycled view keeps its earlier contents.
        if (cursor == null || cursor.isClosed())
            return;

        // A row that fails to read gives null, and the view is left as it was.
        HistoryBean history = HistoryUtils.getHistoryBeanByCursor(cursor);
        if (history != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (isPbxUser) {
                // The head image is looked up in CompanyDAO on every bind for the current user and
                // this partner.
                String head_image = CompanyDAO.getUserHeadImageByEasiioId(context, mUserId,
                        history.partner_contact);
                mImageLoader.displayImage(head_image, holder.phone, defImage);
                // Recorded so that destroy can remove this image from the cache.
                mKeyList.add(head_image);
            }

            holder.mTimeTextView.setText(DateTimeUtils.getDateTime(history.create_time, "yyyy-MM-dd HH:mm"));
            holder.mNameTextView.setText(history.partner_contact);
            // Types 1 and 21 show missed, 3 and 23 dial-out, and 24 and 25 received. Other types
            // leave the previous icon in place.
            switch (history.type) {
            case 1:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_missed);
            }
            break;
            case 3:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_dialout);
            }
            break;
            case 21:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_missed);
            }
            break;
            case 23:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_dialout);
            }
            break;
            case 24:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_received);
            }
            break;
            case 25:
            {
                holder.mTypeImageview.setImageResource(R.drawable.call_received);
            }
            break;
            default:
                    break;
            }
        }
    }

    /**
     * After the first call the loader is null, so later calls skip clearing.
     */
    public void destroy() {
        if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            mImageLoader = null;
        }
    }

}
