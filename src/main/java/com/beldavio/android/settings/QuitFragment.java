/*
 * A settings page with a single quit button that stops the daemon service and then calls the
 * application's onTerminate. newInstance stores an adapter key in the argument Bundle, and
 * onCreateView reads it back while inflating the layout and wiring the button. When the view is
 * torn down, the fragment unsubscribes itself from PBXProxy. The fragment key is the class-based
 * TAG.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.util.DaemonUtil;

public class QuitFragment extends MenuFragment {
    /**
     * The tag also serves as the fragment key returned by getKey, so it is unique per class
     * because it ends in the fully qualified class name.
     */
    private static final String TAG = ConfApp.getTagPrefix() + QuitFragment.class.getName();
    private String mAdapterKey;
    private Button mQuitButton;

    private View.OnClickListener mOnClickQuit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when the fragment is detached or its activity is already finishing;
            // otherwise the service is stopped before the application is terminated.
            if (getActivity() != null && !getActivity().isFinishing()) {
                DaemonUtil.stopService();
                getActivity().getApplication().onTerminate();
            }
        }
    };

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return getKey();
    }

    /**
     * The key goes into arguments under "EXTRA_FRAGMENT_ADAPTER_KEY"; onCreateView calls
     * getArguments() without a null check, so instances must come from this factory.
     */
    public static QuitFragment newInstance(String adapterKey) {
        QuitFragment f = new QuitFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i(TAG, "onCreateView");

        // Throws NullPointerException if the fragment was built without arguments, since
        // getArguments() would be null.
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");

        View view = inflater.inflate(R.layout.settings_quit_layout, container, false);

        mQuitButton = (Button) view.findViewById(R.id.quit_button);
        mQuitButton.setOnClickListener(mOnClickQuit);

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        // Removes this fragment from PBXProxy's subscribers before the base class destroys the
        // view.
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }
}
