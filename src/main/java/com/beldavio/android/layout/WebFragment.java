/*
 * Hosts an in-app web browser inside a menu fragment. onCreateView binds the layout views,
 * configures the WebView and loads a start page chosen by resetUrl: first the URL in the current
 * menu bundle, then the stored default-browser URL, then a built-in page picked by the current
 * account type. The URL field shows the page URL while it has focus and the page title otherwise;
 * both the focus listener and onPageFinished apply this rule. A toolbar toggle slides the
 * navigation buttons down onto the hide/show button and fades them out, using offsets measured
 * once on the first toggle. The back key steps back through page history before the host handles
 * it.
 */
package com.beldavio.android.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.MenuManager;

public class WebFragment extends MenuFragment implements OnKeyDownFragment {

    /**
     * Also serves as the fragment key returned by getKey and getFragmentKey, and as the prefix of
     * EXTRA_URL.
     */
    private static final String TAG = ConfApp.getTagPrefix() + WebFragment.class.getSimpleName();

    /**
     * Last-resort start page in resetUrl when neither the menu bundle nor the stored preference
     * supplies a URL; DEFAULT_WEBPAGE_FOREIGN replaces it for foreign accounts.
     */
    private static final String DEFAULT_WEBPAGE = "http://www.baidu.com";
    private static final String DEFAULT_WEBPAGE_FOREIGN = "https://www.google.com";

    /**
     * Bundle key that resetUrl reads from MenuManager's current bundle; a non-empty value outranks
     * the stored default URL.
     */
    public static final String EXTRA_URL = WebFragment.TAG + ".EXTRA_URL";
    /**
     * 设置默认url的按钮
     */
    private Button mSetDefaultUrlButton;

    /**
     * 网页内容视图
     */
    private WebView mWebPageView;

    /**
     * 浏览器的控制button
     */
    private ImageView mHomeButton;
    private ImageView mRefreshButton;
    private ImageView mBackButton;
    private ImageView mForwardButton;
    private ImageView mNavHideButton;
    private ImageView mStopButton;
    /**
     * url的输入框
     */
    private EditText mWebUrlText;
    private ImageView mEnterUrlButton;

    /**
     * 隐藏、显示navtools
     */
    private boolean isNavToolsHide = false;
    /**
     * 是否计算过navtools的distance(控件的左上角距离navhidebutton左上角的绝对值)
     */
    private boolean isCalcuteNavDistance = false;
    /**
     * webviewClient
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        // Loads every link in this same WebView instead of passing it to another app; returning
        // true tells the WebView that the host has handled the navigation.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Applies the same rule as the focus listener, so a page that finishes loading while
            // the user edits the field does not replace the URL with the title.
            if (mWebUrlText.isFocused()) {
                mWebUrlText.setText(mWebPageView.getUrl());
            } else {
                mWebUrlText.setText(mWebPageView.getTitle());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load, so a page whose certificate fails validation is not
            // shown.
            handler.cancel();
        }
    };

    /**
     * Static so callers can get the fragment key without an instance.
     */
    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views must be bound before initWidgets runs, because it uses the fields and also starts
        // the first page load.
        View view = bindWidgets(inflater, container);

        initWidgets();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_web_layout, container, false);

        mSetDefaultUrlButton = (Button) view.findViewById(R.id.set_default_url_button);
        mWebPageView = (WebView) view.findViewById(R.id.web_page_layout);

        mHomeButton = (ImageView) view.findViewById(R.id.nav_tools_home);
        mRefreshButton = (ImageView) view.findViewById(R.id.nav_tools_refresh);
        mBackButton = (ImageView) view.findViewById(R.id.nav_tools_back);
        mForwardButton = (ImageView) view.findViewById(R.id.nav_tools_forward);
        mWebUrlText = (EditText) view.findViewById(R.id.web_page_url_input);
        mEnterUrlButton = (ImageView) view.findViewById(R.id.web_page_url_confirm);
        mNavHideButton = (ImageView) view.findViewById(R.id.nav_tools_hide_or_show);
        mStopButton = (ImageView) view.findViewById(R.id.nav_tools_stop);

        return view;
    }

    /**
     * 设置默认的地址监听
     */
    private View.OnClickListener mOnClickSetDefaultUrl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the field text exactly as shown under DEFAULT_BROWSER_URL, the key resetUrl
            // reads; the text can be a page title if the field lacks focus.
            PreferenceUtil.setString(STRING.DEFAULT_BROWSER_URL, mWebUrlText.getText().toString());
            Toast.makeText(getContext(), R.string.web_set_default_url_success, Toast.LENGTH_SHORT)
                    .show();
        }
    };
    /**
     * 点击nav_tools按钮监听
     */
    private View.OnClickListener mNavToolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every toolbar button and dispatches on the clicked view's id.
            switch (v.getId()) {
                case R.id.nav_tools_home:
                    resetUrl();
                    break;
                case R.id.nav_tools_refresh:
                    mWebPageView.reload();
                    break;
                case R.id.nav_tools_stop:
                    mWebPageView.stopLoading();
                    break;
                case R.id.nav_tools_back:
                    // The canGoBack and canGoForward checks skip navigation when the history has
                    // no entry in that direction.
                    if (mWebPageView.canGoBack()) {
                        mWebPageView.goBack();
                    }
                    break;
                case R.id.nav_tools_forward:
                    if (mWebPageView.canGoForward()) {
                        mWebPageView.goForward();
                    }
                    break;
                case R.id.nav_tools_hide_or_show:
                    // 如果当前是隐藏的，点击后需要显示,并且需要改变按钮图片
                    if (isNavToolsHide) {
                        navToolsAnimation(false);
                        mNavHideButton.setImageResource(R.drawable.ic_arrow_drop_down_white_48dp);
                    } else {
                        navToolsAnimation(true);
                        mNavHideButton.setImageResource(R.drawable.ic_arrow_drop_up_white_48dp);
                    }
                    isNavToolsHide = !isNavToolsHide;
                    break;
                default:
                    break;
            }

        }
    };

    private View.OnFocusChangeListener mWebUrlTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the URL is shown and fully selected, so typing replaces it; on
            // losing focus the title is shown again.
            if (!hasFocus) {
                mWebUrlText.setText(mWebPageView.getTitle());
            } else {
                mWebUrlText.setText(mWebPageView.getUrl());
                mWebUrlText.selectAll();
            }
        }
    };

    private void initWidgets() {

        initWebView();

        mSetDefaultUrlButton.setOnClickListener(mOnClickSetDefaultUrl);

        mHomeButton.setOnClickListener(mNavToolsClickListener);
        mRefreshButton.setOnClickListener(mNavToolsClickListener);
        mBackButton.setOnClickListener(mNavToolsClickListener);
        mForwardButton.setOnClickListener(mNavToolsClickListener);
        mNavHideButton.setOnClickListener(mNavToolsClickListener);
        mStopButton.setOnClickListener(mNavToolsClickListener);

        mWebUrlText.setOnFocusChangeListener(mWebUrlTextFocusListener);
        mWebUrlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action loads the text, but true is returned for every action so the
                // editor always consumes it.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loadUrl(mWebUrlText.getText().toString());
                }
                return true;
            }
        });
        mEnterUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(mWebUrlText.getText().toString());
            }
        });
        // The button is hidden after its listener is set, so the listener stays attached if the
        // button is made visible again.
        mSetDefaultUrlButton.setVisibility(View.GONE);
    }

    /**
     * The settings and client are applied before resetUrl so that the first page load already uses
     * them.
     */
    private void initWebView() {
        // 对webview进行相关设置
        mWebPageView.getSettings().setJavaScriptEnabled(true);
        mWebPageView.getSettings().setSupportZoom(true);
        mWebPageView.getSettings().setDomStorageEnabled(true);
        mWebPageView.getSettings().setAllowFileAccess(true);
        mWebPageView.getSettings().setUseWideViewPort(true);
        mWebPageView.getSettings().setBuiltInZoomControls(true);
        mWebPageView.getSettings().setLoadWithOverviewMode(true);
        mWebPageView.setWebViewClient(mWebViewClient);

        resetUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when there was history to go back to; otherwise false lets the caller
        // handle the back key as usual.
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebPageView.canGoBack()) {
            mWebPageView.goBack();
            handle = true;
        }
        return handle;
    }

    @Override
    public void getFocus() {

    }

    /**
     * webview加载不同的url
     */
    private void loadUrl(String url) {
        // Null or empty input is logged and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            DevLog.e(TAG, "webview load failed, url is empty");
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            mWebPageView.loadUrl("http://" + url);
        } else {
            mWebPageView.loadUrl(url);
        }
    }

    /**
     * 计算距离并播放显示/隐藏动画
     */
    private void navToolsAnimation(boolean go) {
        // 初始化所有控件的distance
        if (!isCalcuteNavDistance) {
            // Only the vertical distance (index 1) is kept; it becomes the translationY target in
            // navToolsHideAnim, stored as a boxed Integer in each button's tag.
            mHomeButton.setTag(calculateWidgetsDistance(mHomeButton, mNavHideButton)[1]);
            mRefreshButton.setTag(calculateWidgetsDistance(mRefreshButton, mNavHideButton)[1]);
            mStopButton.setTag(calculateWidgetsDistance(mStopButton, mNavHideButton)[1]);
            mBackButton.setTag(calculateWidgetsDistance(mBackButton, mNavHideButton)[1]);
            mForwardButton.setTag(calculateWidgetsDistance(mForwardButton, mNavHideButton)[1]);
            isCalcuteNavDistance = true;
        }

        // go == false plays the show animation and go == true the hide animation, matching the
        // toggle in the click listener.
        if (!go) {
            navToolsShowAnim(mHomeButton);
            navToolsShowAnim(mRefreshButton);
            navToolsShowAnim(mStopButton);
            navToolsShowAnim(mBackButton);
            navToolsShowAnim(mForwardButton);
        } else {
            navToolsHideAnim(mHomeButton);
            navToolsHideAnim(mRefreshButton);
            navToolsHideAnim(mStopButton);
            navToolsHideAnim(mBackButton);
            navToolsHideAnim(mForwardButton);
        }
    }

    private void navToolsHideAnim(View view) {
        Log.d(TAG, "  " + view.getTag());
        // Reads the tag set by navToolsAnimation; the tag must be set before this runs. The offset
        // is an absolute value, so the view moves down by that many pixels while fading to fully
        // transparent over 500 ms.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY",
                (int) view.getTag());
        ObjectAnimator alphAnimator = ObjectAnimator.ofFloat(view, "alpha", 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(transAnimator).with(alphAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    private void navToolsShowAnim(View view) {
        // Animating back to a translation of 0 and full opacity undoes any hide offset without
        // needing the stored distance.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", 0);
        ObjectAnimator alphAnimator = ObjectAnimator.ofFloat(view, "alpha", 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(transAnimator).with(alphAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * view1的左上角距离view2的左上角的距离[x,y]
     */
    private int[] calculateWidgetsDistance(View view1, View view2) {
        int[] distances = null;
        if (view1 != null && view2 != null) {
            int[] location1 = new int[2];
            int[] location2 = new int[2];
            distances = new int[2];
            view1.getLocationOnScreen(location1);
            view2.getLocationOnScreen(location2);
            distances[0] = Math.abs(location1[0] - location2[0]);
            distances[1] = Math.abs(location1[1] - location2[1]);
        }

        return distances;
    }

    private void resetUrl() {
        // Precedence: bundle URL, then stored default URL, then the built-in page for the account
        // type; each later step applies only while url is still null or empty.
        String url = null;

        Bundle bundle = MenuManager.getCurrentBundle();
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL);
        }

        if (TextUtils.isEmpty(url)) {
            url = PBXProxy.getInstance().getString(STRING.DEFAULT_BROWSER_URL);
        }

        // The account type decides only which built-in page is used; a URL found earlier is loaded
        // as is.
        if (UserInfoUtil.isForeignEasiioId(AppVariables.getCurrentEasiioId())) {
            mWebPageView.loadUrl(TextUtils.isEmpty(url) ? DEFAULT_WEBPAGE_FOREIGN : url);
        } else {
            mWebPageView.loadUrl(TextUtils.isEmpty(url) ? DEFAULT_WEBPAGE : url);
        }
    }
}
