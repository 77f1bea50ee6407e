/*
 * The settings menu home: a column of entry views, each of which opens one settings page when
 * clicked. Each navigation entry posts a ForwardMenuEvent through PBXProxy carrying a pager
 * adapter key and a target fragment key. The quit entry instead stops the daemon service and
 * terminates the application. getFocus reads MenuManager's next bundle and moves focus to the
 * entry whose fragment key it names, so the same keys link clicks and focus. onCreateView must
 * bind the views before initWidgets attaches listeners to them.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.layout.WebFragment;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.adapter.GuidePagerAdapter;
import com.beldavio.android.ui.adapter.SettingPagerAdapter;
import com.beldavio.android.util.DaemonUtil;
import com.beldavio.android.util.MenuManager;

public class SettingHomeFragment extends MenuFragment {
    /**
     * Doubles as the fragment key from getKey; it is built from the prefix plus the fully
     * qualified class name.
     */
    private static final String TAG = ConfApp.getTagPrefix() + SettingHomeFragment.class.getName();
    private View mStatusLayout;
    private View mAccountLayout;
    private View mMonitorLayout;
    private View mVideoFileLayout;
    private View mLockScreenLayout;
    private View mVideoQualityLayout;
    private View mNetParametersLayout;
    private View mAboutLayout;
    private View mGuideLayout;
    private View mQuitLayout;
    private String mAdapterKey;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return getKey();
    }

    /**
     * Stores the adapter key under "EXTRA_FRAGMENT_ADAPTER_KEY"; onCreateView reads it without a
     * null check, so this factory is the required way to build the fragment.
     */
    public static SettingHomeFragment newInstance(String adapterKey) {
        SettingHomeFragment f = new SettingHomeFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");

        // bindWidgets fills the entry fields that initWidgets dereferences, so this order is
        // required; reversing it would throw NullPointerException.
        View view = bindWidgets(inflater, container);
        initWidgets();

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Chooses the entry to focus from the fragment key in MenuManager's next bundle. For example,
     * a bundle whose key equals AboutFragment.getKey() focuses mAboutLayout. A null bundle or an
     * unknown key focuses the status entry.
     */
    @Override
    public void getFocus() {
        try {
            Bundle bundle = MenuManager.getNextBundle();
            if (bundle == null) {
                mStatusLayout.requestFocus();
            } else {
                String fragmentKey = bundle.getString(MenuManager.EXTRA_FRAGMENT_KEY);
                if (TextUtils.equals(fragmentKey, StatusFragment.getKey())) {
                    mStatusLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, VideoQualityFragment.getKey())) {
                    mVideoQualityLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, AccountFragment.getKey())) {
                    mAccountLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, MonitorFragment.getKey())) {
                    mMonitorLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, VideoFileFragment.getKey())) {
                    mVideoFileLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, NetParametersFragment.getKey())) {
                    mNetParametersLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, LockScreenFragment.getKey())) {
                    mLockScreenLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, AboutFragment.getKey())) {
                    mAboutLayout.requestFocus();
                } else if (TextUtils.equals(fragmentKey, WebFragment.getKey())
                        || TextUtils.equals(fragmentKey, GuideFragment.getKey())) {
                    mGuideLayout.requestFocus();
                } else {
                    mStatusLayout.requestFocus();
                }
            }
        } catch (Throwable t) {
            LogUtil.w(TAG, "getFocus error", t);
        }
    }

    /**
     * Inflates without attaching and caches each entry by id; an id absent from the layout leaves
     * its field null, and initWidgets would then fail on it.
     */
    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.setting_home_layout, container, false);
        mStatusLayout = view.findViewById(R.id.setting_status);
        mVideoQualityLayout = view.findViewById(R.id.setting_videoquality);
        mAccountLayout = view.findViewById(R.id.setting_account);
        mMonitorLayout = view.findViewById(R.id.setting_monitor);
        mVideoFileLayout = view.findViewById(R.id.setting_video_file);
        mNetParametersLayout = view.findViewById(R.id.setting_netparameters);
        mAboutLayout = view.findViewById(R.id.setting_about);
        mLockScreenLayout = view.findViewById(R.id.setting_lock_screen);
        mGuideLayout = view.findViewById(R.id.setting_guide);
        mQuitLayout = view.findViewById(R.id.setting_quit);
        return view;
    }

    private void initWidgets() {
        // The quit entry is forced visible whatever its visibility in the layout.
        mQuitLayout.setVisibility(View.VISIBLE);

        // Navigation entries post an event pairing SettingPagerAdapter's key with the target
        // page's key; getFocus matches these same page keys.
        mStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(StatusFragment.getKey())
                );
            }
        });

        mVideoQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(VideoQualityFragment.getKey())
                );
            }
        });

        mAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(AccountFragment.getKey())
                );
            }
        });

        mMonitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(MonitorFragment.getKey())
                );
            }
        });

        mVideoFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(VideoFileFragment.getKey())
                );
            }
        });

        mNetParametersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(NetParametersFragment.getKey())
                );
            }
        });

        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(AboutFragment.getKey())
                );
            }
        });

        // Same guarded sequence as the quit button in QuitFragment: skip if the activity is gone
        // or finishing, else stop the service, then terminate.
        mQuitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DaemonUtil.stopService();
                    getActivity().getApplication().onTerminate();
                }
            }
        });

        mGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only entry that targets GuidePagerAdapter instead of SettingPagerAdapter.
                PBXProxy.getInstance().postEvent(
						new ForwardMenuEvent()
								.setAdapterKey(GuidePagerAdapter.getKey())
								.setFragmentKey(GuideFragment.getKey())
				);
            }
        });

        mLockScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(SettingPagerAdapter.getKey())
                                .setFragmentKey(LockScreenFragment.getKey())
                );
            }
        });
    }
}
