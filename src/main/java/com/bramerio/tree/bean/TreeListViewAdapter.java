package com.bramerio.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Shows beans annotated with TreeNode* as a tree in a ListView: a click on a node with children
 * expands or collapses it, and every click is passed on to the OnTreeNodeClickListener. Rows are
 * built by getConvertView and indented by their depth.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Called after a click on a row, with the row's view, its node and its adapter position.
     */
    public interface OnTreeNodeClickListener {
        void onClick(View view, Node node, int position);
    }

    private static final int INDENT_DP = 20;

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** Every node, depth first. */
    protected List<Node> mAllNodes;
    /** The nodes that show now. */
    protected List<Node> mNodes;

    private final int mIndentPx;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * Builds the tree from datas and takes over the list's item clicks.
     *
     * @param defaultExpandLevel nodes above this depth start expanded (0: all start collapsed)
     */
    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIndentPx = (int) (INDENT_DP * context.getResources().getDisplayMetrics().density);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);

        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index < 0 || index >= mNodes.size()) {
                    return;
                }
                Node node = mNodes.get(index);
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(view, node, index);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Opens or closes a node with children and refreshes the rows; a leaf is left as it is.
     */
    public void expandOrCollapse(Node node) {
        if (node == null || node.isLeaf()) {
            return;
        }
        node.setExpand(!node.isExpand());
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        convertView.setPadding(node.getLevel() * mIndentPx, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
