/*
 * Shows the screen for creating a conference, with a button and a list of conference entries. In
 * onCreate, initModel sizes the list rows from the window height. In onCreateView, initView
 * inflates the layout and fills the list, then initController wires the button to the host
 * activity's ConfListener. Each list row is built by ConfAdapter, which reuses rows through
 * ViewHolder. The static mCurrentPage flag decides whether a button press is forwarded to the
 * listener.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.R;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

import java.util.ArrayList;

public class ConferenceFragment extends MenuFragment implements OnKeyDownFragment {
    private static final String TAG = "[EASIIO_CONF]" + ConferenceFragment.class.getSimpleName();
    private Context mContext;
    private View rootView;
    private View mCreateConfButton;
    private ListView mConfListView;
    private int mItemHeight;
    /**
     * Static, so its value is shared by every instance of this fragment and survives the fragment
     * being recreated. This class only ever sets it to 1, so once it is 1 the button does nothing
     * until other code changes it.
     */
    public static int mCurrentPage = 0;

    private ConfListener mOnCreateConfListener;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity does not implement
        // ConfListener, so only such activities can host this fragment.
        mOnCreateConfListener = (ConfListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = initView(inflater, container);
        // Must run after initView, because it uses mCreateConfButton, which initView looks up;
        // reversing the order would cause a NullPointerException.
        initController();
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The row height is 52.8% of the window height, cast to int before the division by five. For a
     * 1920-pixel-tall window: 1920 * 0.528 = 1013.76, cast to 1013, then 1013 / 5 = 202 pixels per
     * row.
     */
    private void initModel(Bundle savedInstanceState) {
        mContext = getActivity();

        // 计算listview中每个item的高度
        mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.528) / 5;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.call_conference_layout, container, false);

        mCreateConfButton = contentView.findViewById(R.id.new_conf_button);
        mConfListView = (ListView) contentView.findViewById(R.id.conf_list_view);

        // Builds seven fixed entries with descending times. Each entry's id text comes from the
        // call_conference_conf_id format string with "0001" as its argument. The first title is
        // very long, so it shows how a long name fits the row.
        ArrayList<Conf> confList = new ArrayList<Conf>();
        confList.add(new Conf("10:00",
                "ConferenceConferenceConferenceConferenceConferenceConferenceConferenceConferenceConference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("09:30", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("09:00", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("08:30", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("08:00", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("07:30", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));
        confList.add(new Conf("07:00", "Conference",
                getResources().getString(R.string.call_conference_conf_id, "0001")));

        mConfListView.setAdapter(new ConfAdapter(confList));
        // The adapter is attached, but the list starts out GONE, so it takes no space until other
        // code makes it visible.
        mConfListView.setVisibility(View.GONE);

        return contentView;
    }

    private void initController() {
        mCreateConfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat presses are ignored while the flag is already 1; this way
                // onCreateConfTo(1, null) is sent at most once per change of the flag.
                if (mCurrentPage != 1) {
                    mCurrentPage = 1;
                    if (mOnCreateConfListener != null) {
                        mOnCreateConfListener.onCreateConfTo(1, null);
                    }
                }
            }
        });
    }

    /**
     * Returns {screenX, screenY, width, height} of the root view. It must be called after
     * onCreateView has set rootView, and the size is only meaningful after layout, before which
     * width and height are 0.
     */
    public int[] getParameters() {
        int[] result = new int[4];
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);

        result[0] = location[0];
        result[1] = location[1];
        result[2] = rootView.getWidth();
        result[3] = rootView.getHeight();

        return result;
    }

    @Override
    public void getFocus() {
        // 获取焦点
        if (mCreateConfButton != null) {
            mCreateConfButton.requestFocus();
        }
    }

    private class Conf {
        public String time;
        public String title;
        public String id;

        public Conf(String time, String title, String id) {
            this.time = time;
            this.title = title;
            this.id = id;
        }
    }

    private class ConfAdapter extends BaseAdapter {

        private ArrayList<Conf> mConfList = null;

        public ConfAdapter(ArrayList<Conf> confList) {
            this.mConfList = confList;
        }

        @Override
        public int getCount() {
            return mConfList == null ? 0 : mConfList.size();
        }

        @Override
        public Object getItem(int i) {
            return mConfList == null ? null : mConfList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when the list has no recycled view to offer. A new row gets its
         * ViewHolder stored as a tag; a recycled row gets it back from the tag. Either way the
         * texts are then overwritten from the entry at this position.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (v == null) {
                mHolder = new ViewHolder();

                v = LayoutInflater.from(getActivity()).inflate(R.layout.call_conference_conf_list_item_layout, null);
                mHolder.time = (TextView) v.findViewById(R.id.time_text_view);
                mHolder.title = (TextView) v.findViewById(R.id.name_text_view);
                mHolder.id = (TextView) v.findViewById(R.id.id_text_view);

                mHolder.layoutView = (RelativeLayout) v.findViewById(R.id.content_layout);
                // AbsListView.LayoutParams is the type a ListView expects for its rows. Setting it
                // here forces every row to the mItemHeight computed in initModel, whatever height
                // the layout file gives.
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                mHolder.layoutView.setLayoutParams(p);

                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }

            mHolder.time.setText(mConfList.get(position).time);
            mHolder.title.setText(mConfList.get(position).title);
            mHolder.id.setText(mConfList.get(position).id);

            return v;
        }
    }

    private class ViewHolder {
        public TextView time;
        public TextView title;
        public TextView id;

        public RelativeLayout layoutView;
    }

}
