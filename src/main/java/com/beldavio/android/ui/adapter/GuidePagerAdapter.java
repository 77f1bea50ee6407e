/*
 * Pager adapter for the settings guide. It always has nine image pages, plus pages 10 and 11
 * unless the default locale is Simplified Chinese for China. Each page is a GuideFragment given
 * this adapter's key and one drawable, in page order.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.settings.GuideFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuidePagerAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + GuidePagerAdapter.class.getName();

    private List<Fragment> mFragmentList;

    public static String getKey() {
        return TAG;
    }

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The list and the locale check are done only once, so a later locale change does not
        // alter this instance's pages.
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<>();
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_1));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_2));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_3));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_4));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_5));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_6));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_7));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_8));
        mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_9));
        // Both language and country must match zh-CN to skip the extra pages: zh-CN gives 9 pages,
        // while zh-TW (the country differs) or en-US gives 11.
        if (!TextUtils.equals(Locale.getDefault().getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage())
                || !TextUtils.equals(Locale.getDefault().getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
            mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_10));
            mFragmentList.add(GuideFragment.newInstance(getKey(), R.drawable.drawable_settings_guide_page_11));
        }
        return mFragmentList;
    }
}
