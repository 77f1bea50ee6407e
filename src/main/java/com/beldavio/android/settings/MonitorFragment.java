/*
 * Shows the RTSP cameras found by ONVIF discovery and lets the user switch each one on or off.
 * onResume loads the stored rows through MonitorDAO. The callback fills mMonitorList and then
 * sends one discovery request tagged with a random UUID. The matching GetOnvifDeviceInfoListResult
 * arrives while the view is registered with PBXProxy. It merges the discovered devices into the
 * list and the database, updates availability, and drops duplicates and rows that are both
 * unavailable and disabled. A row click stores the toggled enable flag, then resets the service's
 * RTSP cameras and re-adds each enabled one.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.GetOnvifDeviceInfoListResult;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.provider.dao.IAsynQueryCallback;
import com.beldavio.android.provider.dao.MonitorBean;
import com.beldavio.android.provider.dao.MonitorDAO;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.utils.widgets.AvailableMarkView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorFragment extends MenuFragment {
    /**
     * The same string serves as the log tag and as the value of both getKey and getFragmentKey, so
     * all three come from the class name.
     */
    private static final String TAG = ConfApp.getTagPrefix() + MonitorFragment.class.getName();

    private RecyclerView mMonitorRecyclerView;
    private View mEmptyView;

    private String mAdapterKey;
    /**
     * Backing list for MonitorAdapter. The query callback, the discovery event, clearDisableOnvif
     * and the row click handler all edit it in place, and each of them ends with an adapter
     * notify.
     */
    private List<MonitorBean> mMonitorList = new ArrayList<>();
    /**
     * Tag of the pending discovery request; results carrying any other UUID are ignored. It is set
     * once and never cleared in this class, so discovery is requested at most once per fragment
     * instance, even though onResume reloads the list each time.
     */
    private String mGetOnvifInfoListUuid;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    /**
     * The adapter key travels in the arguments bundle, so it is still there when the fragment is
     * re-created, and onCreateView reads it back from there.
     */
    public static MonitorFragment newInstance(String adapterKey) {
        MonitorFragment instance = new MonitorFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        View view = inflater.inflate(R.layout.settings_monitor_layout, container, false);
        mMonitorRecyclerView = (RecyclerView) view.findViewById(R.id.monitor_recycler_view);
        mEmptyView = view.findViewById(R.id.empty_view);

        mMonitorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mMonitorRecyclerView.setAdapter(new MonitorAdapter());
        // Paired with the unregister call in onDestroyView. Discovery results therefore reach
        // onEvent only while the RecyclerView it edits exists.
        PBXProxy.getInstance().registerSubscriber(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Each resume starts again from the database; the reply arrives in mLoaderCallback.
        MonitorDAO.getMonitorList(getActivity(), mLoaderCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Replaces the list with the stored rows and then issues the ONVIF discovery request. The
     * request sits in finally, so it still goes out when the refresh throws and the catch returns.
     * A null result skips the refresh but sends the same request, so discovery follows the first
     * load on every path.
     */
    private IAsynQueryCallback<MonitorBean> mLoaderCallback = new IAsynQueryCallback<MonitorBean>() {
        @Override
        public void onQueryComplete(List<MonitorBean> beanList) {
            if (mMonitorList == null) {
                mMonitorList = new ArrayList<>();
            }
            if (beanList == null) {
                if (TextUtils.isEmpty(mGetOnvifInfoListUuid)) {
                    mGetOnvifInfoListUuid = UUID.randomUUID().toString();
                    PBXProxy.getInstance().getService().getOnvifDeviceInfoList(mGetOnvifInfoListUuid);
                }
                return;
            }
            try {
                mMonitorList.clear();
                mMonitorList.addAll(beanList);
                mMonitorRecyclerView.getAdapter().notifyDataSetChanged();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            } finally {
                if (TextUtils.isEmpty(mGetOnvifInfoListUuid)) {
                    mGetOnvifInfoListUuid = UUID.randomUUID().toString();
                    PBXProxy.getInstance().getService().getOnvifDeviceInfoList(mGetOnvifInfoListUuid);
                }
            }
        }
    };

    /**
     * Re-binds every row and moves focus into the list; it does nothing while no adapter is set.
     */
    public void refreshData() {
        if (mMonitorRecyclerView.getAdapter() != null) {
            mMonitorRecyclerView.getAdapter().notifyDataSetChanged();
            mMonitorRecyclerView.requestFocus();
        }
    }

    /**
     * 清除不可用并且未选中的OnvifUrl
     *
     * @param position 某一位置的OnvifUrl；若为空，则将所有不可用的OnvifUrl进行ui和数据清除
     * @return 该监控条是否被清除
     */
    public boolean clearDisableOnvif(int... position) {
        // With a position, only that row is tested: it is dropped when it is both unavailable and
        // disabled, and the return value says whether it was. Without a position, every such row
        // is dropped. The finally block calls MonitorDAO.clearDisabledMonitor on every path,
        // including the early return false.
        try {
            MonitorBean bean;
            if (position.length > 0) {
                bean = mMonitorList.get(position[0]);
                if (bean.available == 0 && bean.enable == 0) {
                    mMonitorList.remove(position[0]);
                    mMonitorRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    return false;
                }
                return true;
            }

            for (Iterator<MonitorBean> iterator = mMonitorList.iterator(); iterator.hasNext(); ) {
                bean = iterator.next();
                if (bean.available == 0 && bean.enable == 0) {
                    iterator.remove();
                }
            }
            mMonitorRecyclerView.getAdapter().notifyDataSetChanged();
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "clearDisableOnvif() error\n" + e.getMessage());
            return false;
        } finally {
            MonitorDAO.clearDisabledMonitor(getActivity());
        }
        return true;
    }

    /**
     * Runs on the main thread, so the list and the views can be edited directly. The first pass
     * merges each discovered device into the list and the database. The second pass walks the list
     * backwards, marks missing devices unavailable and drops duplicates. Then the unavailable
     * disabled rows are removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetOnvifDeviceInfoListResult event) {
        try {
            if (TextUtils.equals(event.getUuid(), mGetOnvifInfoListUuid)) {

                // 获取RTSP摄像头列表
                List<String> infoList = event.getInfoList();
                LogUtil.d(TAG, "GetOnvifDeviceInfoListResult", "onvif count: " + infoList.size());
                boolean isExist;
                for (String info : infoList) {
                    // Infos that yield no RTSP URL are ignored in the merge.
                    if (!TextUtils.isEmpty(OnvifCameraUtil.getRtspUrl(info))) {
                        // 整合数据库不存在和已存在
                        MonitorBean bean = new MonitorBean();
                        bean.setInfo(info);
                        bean.setEnable(0);
                        bean.setUrl(OnvifCameraUtil.getRtspUrl(info));
                        bean.setAvailable(1);

                        isExist = false;
                        long updateId = -1;
                        // A match on info is tried before a match on URL, and the first match ends
                        // the scan. Example: a row has info A, URL U and enable 1, and a
                        // discovered info B also yields URL U. The row is removed from the list,
                        // its id goes into updateId, and the new bean inherits enable 1.
                        for (Iterator<MonitorBean> iterator = mMonitorList.iterator(); iterator.hasNext(); ) {
                            // 检查是否已存在Info相同的URL
                            MonitorBean b = iterator.next();
                            if (TextUtils.equals(b.info, info)) {
                                // 已存在相同则检查是否Available已被更改
                                if (b.available == 0) {
                                    // The stored row and the in-memory entry are marked available here.
                                    MonitorDAO.setMonitorAvailable(getActivity(), b._id, 1);
                                    b.setAvailable(1);
                                }
                                isExist = true;
                                break;
                            } else if (TextUtils.equals(b.url, bean.url)) {
                                updateId = b._id;
                                // 已存在，保留之前的Enable状态
                                bean.setEnable(b.enable);
                                iterator.remove();
                                break;
                            }
                        }
                        // A URL match rewrites the existing database row and reuses its id.
                        // Otherwise a new row is inserted; a negative id means the insert failed,
                        // and that bean is not added to the list.
                        if (!isExist) {
                            if (updateId >= 0) {
                                MonitorDAO.updateMonitor(getActivity(), updateId, bean);
                                bean.setId(updateId);
                            } else {
                                bean.setId(MonitorDAO.addMonitor(getActivity(), bean));
                                if (bean._id < 0) continue;
                            }
                            mMonitorList.add(bean);
                        }
                    }
                }

                // 检查数据库不可用状态；去除重复条目
                MonitorBean bean;
                List<MonitorBean> uniqueList = new ArrayList<>();
                // Walking from the end lets remove(i) drop an entry without shifting the indices
                // still to visit. The copy seen first from the end is the one kept, and contains
                // relies on MonitorBean's equality.
                for (int i = mMonitorList.size() - 1; i >= 0; i--) {
                    bean = mMonitorList.get(i);
                    // 去除重复条目
                    if (!uniqueList.contains(bean)) {
                        uniqueList.add(bean);
                        isExist = false;
                        for (String info : infoList) {
                            if (TextUtils.equals(bean.url, OnvifCameraUtil.getRtspUrl(info))) {
                                isExist = true;
                                break;
                            }
                        }
                        // A row whose URL matches no discovered device loses its available flag in
                        // both the database and memory. Rows that are already unavailable are left
                        // as they are.
                        if (!isExist && bean.available == 1) {
                            MonitorDAO.setMonitorAvailable(getActivity(), bean._id, 0);
                            bean.setAvailable(0);
                        }
                        // ui的显示更新
                        Holder holder = (Holder) mMonitorRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.getAvailableImageView().setAvailable(bean.available);
                        }
                    } else {
                        mMonitorList.remove(i);
                    }
                }

                // Rows just marked unavailable that are still disabled are removed here, and
                // MonitorDAO.clearDisabledMonitor is called.
                clearDisableOnvif();
                mMonitorRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Throwable t) {
            LogUtil.w(TAG, "GetOnvifDeviceInfoListResult error", t);
        }
    }

    /**
     * Binds each mMonitorList row to its URL text, enable mark and availability mark.
     */
    public class MonitorAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemCount() {
            return mMonitorList == null ? 0 : mMonitorList.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            MonitorBean bean = mMonitorList.get(position);

            // The listener captures the bind-time position and re-reads the bean at click time.
            // The switch flips 0 and 1; any other value is kept as it is but is still written
            // back.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MonitorBean bean = mMonitorList.get(position);
                        int enable;
                        switch (bean.enable) {
                            case 0:
                                enable = 1;
                                break;
                            case 1:
                                enable = 0;
                                break;
                            default:
                                enable = bean.enable;
                                break;
                        }
                        // If the database update changes no row, a toast is shown and the
                        // in-memory flag stays as it was.
                        if (MonitorDAO.setMonitorEnable(getActivity(), bean._id, enable) < 1) {
                            Toast.makeText(getActivity(), R.string.prompt_set_monitor_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            bean.enable = enable;

                            // Whether or not the click removed the row, the service is reset and
                            // every enabled entry is re-added, so the service matches the list.
                            boolean removed = clearDisableOnvif(position);
                            PBXProxy.getInstance().getService().resetRtspCamera();

                            int count = 0;
                            for (MonitorBean rtspBean : mMonitorList) {
                                if (rtspBean.enable == 1) {
                                    LogUtil.w(TAG, "onClickMonitor addRtspCamera", ++count);
                                    PBXProxy.getInstance().getService().addRtspCamera(rtspBean.info);
                                }
                            }

                            // A removed row was already refreshed by the adapter notify, so the
                            // holder is updated directly only when the row stays.
                            if (!removed) {
                                holder.getEnableImageView().setSelected(bean.enable == 1);
                            }
                            PBXProxy.getInstance().pausePreview();
                        }
                    } catch (Throwable t) {
                        LogUtil.w(TAG, "onClickMonitor error", t);
                    }
                }
            });

            holder.getUrlTextView().setText(OnvifCameraUtil.getRtspUrl(bean.info));
            holder.getEnableImageView().setSelected(bean.enable == 1);
            holder.getAvailableImageView().setAvailable(bean.available);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int type) {
            Holder holder = new Holder(LayoutInflater.from(getActivity()).inflate(R.layout.settings_monitor_list_item_layout, parent, false));
            return holder;
        }
    }

    /**
     * Looks up the item views once per holder, so binding does no view lookups. The click listener
     * goes on the view with id list_item_layout.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private View mItemView;
        private TextView mUrlTextView;
        private ImageView mEnableImageView;
        private AvailableMarkView mAvailableImageView;

        public Holder(View v) {
            super(v);
            mItemView = v.findViewById(R.id.list_item_layout);
            mUrlTextView = (TextView) v.findViewById(R.id.url_text_view);
            mEnableImageView = (ImageView) v.findViewById(R.id.enable_image_view);
            mAvailableImageView = (AvailableMarkView) v.findViewById(R.id.img_available_mark);
        }

        public View getItemView() {
            return mItemView;
        }

        public TextView getUrlTextView() {
            return mUrlTextView;
        }

        public ImageView getEnableImageView() {
            return mEnableImageView;
        }

        public AvailableMarkView getAvailableImageView() {
            return mAvailableImageView;
        }
    }
}
