/*
 * Binds call-history cursor rows to list items, starting with no cursor; the caller supplies one
 * later. newView inflates the item layout, forces every row to the configured height and stores
 * the child views in a ViewHolder tag. bindView reads the row through
 * HistoryUtils.getHistoryBeanByCursor and fills in the time, the contact and the call-type icon.
 * For accounts that pass UserInfoUtil.isEasiioId it also loads the contact's head image through
 * ImageLoader, with a rounded default as placeholder. Every image key shown is collected so that
 * destroy() can clear those entries from the loader cache.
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

public class CallHistoryAdapter extends ResourceCursorAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    private Bitmap defImage;

    private class ViewHolder {
        public ImageView mTypeImageview;
        public TextView mNameTextView;
        public TextView mTimeTextView;
        public ImageView phone;
        public RelativeLayout layoutView;
    }

    /**
     * Row height in pixels, applied to every row created by newView.
     */
    private int mHeight = 0;
    /**
     * Gets an entry on every bind, so rebinding the same row adds the same key again. The whole
     * list is handed to clearCache in destroy.
     */
    private List<String> mKeyList = new ArrayList<String>();
    private boolean isPbxUser;
    private String mUserId;

    public CallHistoryAdapter(Context context, int height) {
        // The null cursor leaves the list empty until a cursor is set on the adapter.
        super(context, R.layout.call_call_history_list_item_layout, null);
        mHeight = height;

        mContext = context;
        mImageLoader = new ImageLoader(context, 2);
        defImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_contact_list_default_photo);
        // The rounded version replaces the decoded resource and is the placeholder for every head
        // image.
        defImage = BitmapUtils.toRoundBitmap(defImage);

        // Decided once at construction; a later change of the current account is not picked up by
        // this adapter.
        mUserId = AppVariables.getCurrentEasiioId();
        if (UserInfoUtil.isEasiioId(mUserId)) {
            isPbxUser = true;
        } else {
            isPbxUser = false;
        }
    }

    /**
     * CursorAdapter returns the cursor moved to the given position, not a HistoryBean.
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
        // Width fills the parent and height is mHeight. LinearLayout params are used, so the
        // item's container is expected to be a LinearLayout.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
        holder.layoutView.setLayoutParams(p);
        // bindView gets the holder back from this tag instead of looking up each child again.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A missing or closed cursor leaves the recycled view showing whatever it showed before.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // Null when the row cannot be read, and then the view is also left unchanged.
        HistoryBean history = HistoryUtils.getHistoryBeanByCursor(cursor);
        if (history != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (isPbxUser) {
                // Looked up through CompanyDAO on every bind, keyed by the current user and the
                // partner's contact.
                String head_image = CompanyDAO.getUserHeadImageByEasiioId(context, mUserId, history.partner_contact);
                mImageLoader.displayImage(head_image, holder.phone, defImage);
                mKeyList.add(head_image);
            }

            holder.mTimeTextView.setText(DateTimeUtils.getDateTime(history.create_time, "yyyy-MM-dd HH:mm"));
            holder.mNameTextView.setText(history.partner_contact);
            // Types 1 and 21 show the missed icon, 3 and 23 dial-out, and 24 and 25 received. Any
            // other value keeps the icon the recycled view already had.
            switch (history.type) {
                case 1: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_missed);
                }
                break;
                case 3: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_dialout);
                }
                break;
                case 21: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_missed);
                }
                break;
                case 23: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_dialout);
                }
                break;
                case 24: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_received);
                }
                break;
                case 25: {
                    holder.mTypeImageview.setImageResource(R.drawable.call_received);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the cached images once and drops the loader, so a second call does nothing.
     */
    public void destroy() {
        if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            mImageLoader = null;
        }
    }

}
