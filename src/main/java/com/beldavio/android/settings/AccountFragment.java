/*
 * Hosts two child pages in account_container: AccountTextFragment, which shows the account, and
 * AccountAlterFragment, which edits it. onViewCreated creates both and shows the text page. An
 * AlterAccountEvent from the bus switches to the edit page. A back key press while the edit page
 * is visible switches back and refreshes the text page. Bus registration lasts from onCreateView
 * to onDestroyView.
 */
package com.beldavio.android.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.AlterAccountEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account page
 */
public class AccountFragment extends MenuFragment implements OnKeyDownFragment{
	/**
	 * The tag doubles as the fragment key that getKey and getFragmentKey return.
	 */
	private static final String TAG = ConfApp.getTagPrefix() + AccountFragment.class.getName();
	private String mAdapterKey;
	private AccountTextFragment mAccountTextFragment;
	private AccountAlterFragment mAccountAlterFragment;
	public static int mCurrentPage = 0;
	public static final int TEXT_INDEX = 1;
	public static final int ALTER_INDEX = 2;
	
	public static String getKey() {
		return TAG;
	}

	@Override
	public String getFragmentKey(){
		return getKey();
	}

	/**
	 * The adapter key travels in the arguments bundle and is read back in onCreateView.
	 */
	public static AccountFragment newInstance(String adapterKey){
		AccountFragment f = new AccountFragment();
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
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		mAccountTextFragment = null;
		mAccountAlterFragment = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
		PBXProxy.getInstance().registerSubscriber(this);
		return inflater.inflate(R.layout.settings_account_layout, container, false);
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.i(TAG, "onDestroyView");
		PBXProxy.getInstance().unregisterSubscriber(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onViewCreated");
		// Fresh children are created each time the view is created; onKeyDown, updateAcount and
		// the event handler use these references and need them to be non-null.
		mAccountTextFragment = new AccountTextFragment();
		mAccountAlterFragment = new AccountAlterFragment();
		changeFragment(TEXT_INDEX);
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void updateAcount(){
		mAccountTextFragment.updateAcount();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Only ACTION_DOWN is handled; key-up events and keys other than back return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// When the edit page is showing, back returns to the text page and refreshes
					// it, then reports the key as consumed; otherwise false leaves back handling
					// to the host.
					if(mAccountAlterFragment.isVisible()){
						changeFragment(TEXT_INDEX);
						updateAcount();
					}else{
						return false;
					}
					processed = true;
					break;
			}
		}
    
		return processed;

	}

	public void changeFragment(int fragmentIndex){
		FragmentTransaction trans = this.getChildFragmentManager().beginTransaction();
		
		// Any index other than TEXT_INDEX or ALTER_INDEX commits an empty transaction and the
		// current page stays.
		if(fragmentIndex==TEXT_INDEX){
			trans.replace(R.id.account_container, mAccountTextFragment);
		}else if(fragmentIndex==ALTER_INDEX){
			trans.replace(R.id.account_container, mAccountAlterFragment);
		}
		trans.commit();
	}

	/**
	 * Returns true whenever no exception is thrown, whether or not a keyboard was showing; it
	 * returns false only when an exception occurs, e.g. when no activity is attached.
	 */
	private boolean hideSoftInputFromWindow(){
		boolean processed = false;
		try {
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null && this.getActivity().getCurrentFocus() != null){
				imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			processed = true;
		} catch (Exception e) {

		}
		return processed;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AlterAccountEvent alterAccountEvent){
		// The edit page is swapped in only when it is not already visible, so repeated events do
		// not replace it with itself.
		if (!mAccountAlterFragment.isVisible()){
			changeFragment(ALTER_INDEX);
		}
	}
}
