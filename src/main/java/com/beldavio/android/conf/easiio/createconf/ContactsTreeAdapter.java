/*
 * Builds the rows of a contact tree on top of TreeListViewAdapter, which receives the ListView,
 * the data and the default expand level. One row layout serves two shapes. A node of type 1 shows
 * only a header label with its child count. Any other node shows a contact row with photo, name
 * and contact id, the photo loaded through the ImageLoader. Image paths are recorded so destroy()
 * can clear those cache entries; call it after the last row is bound, because it drops the loader.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.ImageLoader;
import com.bramerio.tree.bean.Node;
import com.bramerio.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Every row holds both the header views and the contact views; getConvertView chooses which
     * are visible.
     */
    private final class ViewHolder {
        ImageView parent_icon;
        TextView parent_label;
        TextView child_label;
        RelativeLayout layoutView;
        TextView contact_id_label; //Phone or Easiio number.
        ImageView phone_img;
        ImageView mSelectedView;
    }

    private ImageLoader mImageLoader;
    private Bitmap defImage;
    private List<String> mKeyList = new ArrayList<String>();
    private int mHeight;

    /**
     * Both checked exceptions come from the base constructor and are passed on to the caller.
     */
    public ContactsTreeAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel, int height) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        mImageLoader = new ImageLoader(context, 2);
        defImage = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_contact_list_default_photo));
        // Applied to the header label only, not the contact row.
        mHeight = height;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.easiio_contacts_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.parent_icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.parent_label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            
            // The cast needs the label's parent in easiio_contacts_list_item to be a
            // RelativeLayout, or it throws ClassCastException. The existing params object is
            // edited and set back so the new height takes effect.
            RelativeLayout.LayoutParams layoutPs = (RelativeLayout.LayoutParams) viewHolder.parent_label.getLayoutParams();
            layoutPs.height = mHeight;
            viewHolder.parent_label.setLayoutParams(layoutPs);
            
            viewHolder.layoutView = (RelativeLayout) convertView
                    .findViewById(R.id.list_item_layout);
            viewHolder.child_label = (TextView) convertView
                    .findViewById(R.id.name_text_view);
            viewHolder.contact_id_label = (TextView) convertView
                    .findViewById(R.id.number_text_view);
            viewHolder.phone_img = (ImageView) convertView
                    .findViewById(R.id.contact_photo);
            viewHolder.mSelectedView = (ImageView) convertView.findViewById(R.id.contact_select_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 hides the icon but keeps its space. Both branches set visibility because a
        // recycled row may come from a node with the other setting.
        if (node.getIcon() == -1) {
            viewHolder.parent_icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.parent_icon.setVisibility(View.VISIBLE);
            viewHolder.parent_icon.setImageResource(node.getIcon());
        }

        // Type 1 nodes are groups and show their child count
        if (1 == node.getType()) {
            // A group "Sales" with 3 children reads "Sales(3)".
            viewHolder.parent_label.setText(node.getName() + "(" + node.getChildren().size() + ")");
            viewHolder.parent_label.setVisibility(View.VISIBLE);
            // The header and contact parts are switched both ways on every bind, since a recycled
            // row may have shown the other shape.
            viewHolder.layoutView.setVisibility(View.GONE);
        } else {
            viewHolder.parent_label.setVisibility(View.GONE);
            viewHolder.layoutView.setVisibility(View.VISIBLE);
            if (node.getType() == 1) {
                viewHolder.child_label.setText(node.getName() + "(" + node.getChildren().size() + ")");
                viewHolder.contact_id_label.setText("ID: " + node.getContactId());
            } else {
                viewHolder.child_label.setText(node.getName());
                viewHolder.contact_id_label.setText(node.getContactId());
            }
            mImageLoader.displayImage(node.gethImage(), viewHolder.phone_img, defImage);
            mKeyList.add(node.gethImage());
        }
        
        // Set both ways each time so a recycled row never keeps the previous node's check mark.
        viewHolder.mSelectedView.setVisibility(node.isSelected ? View.VISIBLE : View.GONE);

        return convertView;
    }
    
    public void destroy() {
    	if (mImageLoader != null && mKeyList != null) {
            mImageLoader.clearCache(mKeyList);
            // A second destroy() then does nothing.
            mImageLoader = null;
        }
    }
}
