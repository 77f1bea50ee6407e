/*
 * Shows one guide image chosen by the caller, under a fixed key for the menu that hosts it.
 * newInstance stores the adapter key and the image resource id in the arguments, and onCreateView
 * reads them back and applies the image to the inflated layout.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.ui.MenuFragment;

public class GuideFragment extends MenuFragment {
    /**
     * Used both as the log tag and, through getFragmentKey and getKey, as the fragment's key, so
     * every instance shares one key.
     */
    private static final String TAG = ConfApp.getTagPrefix() + GuideFragment.class.getName();
    private static final String EXTRA_IMAGE_RES_ID = GuideFragment.class.getName() + ".EXTRA_IMAGE_RES_ID";

    private String mAdapterKey;

    private ImageView mImageGuide;

    private int mImageId;

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    public static String getKey(){
        return TAG;
    }

    public static GuideFragment newInstance(String adapterKey,int imageId) {
        GuideFragment instance = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        bundle.putInt(EXTRA_IMAGE_RES_ID,imageId);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        LogUtil.i(TAG, "onCreateView");

        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        // Integer.MIN_VALUE marks a missing id, and in that case the layout's own image is left in
        // place.
        mImageId = getArguments().getInt(EXTRA_IMAGE_RES_ID, Integer.MIN_VALUE);

        View view = inflater.inflate(R.layout.menu_guide_layout, container, false);
        mImageGuide = (ImageView) view.findViewById(R.id.image_guide);
        if (mImageId!=Integer.MIN_VALUE){
            mImageGuide.setImageResource(mImageId);
        }
        return view;
    }

}
