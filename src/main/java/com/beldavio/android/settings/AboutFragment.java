package com.beldavio.android.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.DownloadNewAppService;
import com.beldavio.android.DownloadNewAppTask;
import com.beldavio.android.R;
import com.beldavio.android.api.GetAppInfoApi;
import com.beldavio.android.api.HttpConstants;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.LogcatFileManager;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.utils.DeviceUtils;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class AboutFragment extends MenuFragment{

	/**
	 * TAG serves both as the log tag and as the key returned by getKey and getFragmentKey, so the
	 * static key and the instance key always match.
	 */
	private static final String TAG = ConfApp.getTagPrefix() + AboutFragment.class.getName();
	public static String getKey(){
		return TAG;
	}
	@Override
	public String getFragmentKey() { 
		return TAG;
	}
	
	private TextView mVersionView; 
	private TextView copyRightTextView; 
	private ImageButton mLogoImageButton;
	
	private View checkUpadte_Btn;
	private View phoneSetting_Btn; 
	private View framework_Btn;
	private View androPHP_Btn;
	private View mUploadLogButton;
	private View mAutoBootButton;
	private ImageView mAutoBootImageView;
	
	/**
	 * Set false at the start of every check and true by the job once the app-info call returns;
	 * the cancel listener reads it to skip cancelling a check that has already answered.
	 */
	private boolean mHasResponse = false;
	/**
	 * Holds the progress dialog of the current check; the job dismisses it and then sets it to
	 * null.
	 */
	private Dialog mProgressDialog = null;
	private String mAdapterKey;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * job posts its dialog and toast code through it instead of touching views from its own
	 * thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The adapter key goes into the arguments bundle, so it survives fragment re-creation;
	 * onCreateView reads it back under the same key string.
	 */
	public static AboutFragment newInstance(String fragmentAdapterKey ){
		AboutFragment f = new AboutFragment();
		Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", fragmentAdapterKey);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		DevLog.i(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		// Requires creation through newInstance, since that is the only shown place where
		// arguments are set.
		mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
		
		View ret = inflater.inflate(R.layout.settings_about_layout, container, false);
		mLogoImageButton = (ImageButton) ret.findViewById(R.id.logo_image_button);
		mVersionView = (TextView)ret.findViewById(R.id.name_version_textview);
		mVersionView.setText(DeviceUtils.getAppVersionName());
		copyRightTextView = (TextView) ret.findViewById(R.id.copyright_text);
		copyRightTextView.setText(R.string.easiio_copyright);
		// Must run after mLogoImageButton is assigned above, because bulidLayout starts by
		// disabling it.
		bulidLayout(ret);
		return ret;
	}
	
	
	private void bulidLayout(View v){

		// The logo is display-only: it is disabled and unfocusable, so it takes neither clicks nor
		// focus.
		mLogoImageButton.setEnabled(false);
		mLogoImageButton.setFocusable(false);
		
		checkUpadte_Btn 		= v.findViewById(R.id.button_check_upadte);
		phoneSetting_Btn 		= v.findViewById(R.id.button_download_phone_setting);
		framework_Btn 			= v.findViewById(R.id.button_download_framework);
		androPHP_Btn 			= v.findViewById(R.id.button_download_androphp);
		mUploadLogButton = v.findViewById(R.id.button_upload_log);
		mAutoBootButton = v.findViewById(R.id.button_auto_boot);
		mAutoBootImageView = (ImageView)v.findViewById(R.id.image_auto_boot);
		
		// These three buttons are set GONE here, whatever the layout declares.
		phoneSetting_Btn.setVisibility(View.GONE);
		framework_Btn.setVisibility(View.GONE);
		androPHP_Btn.setVisibility(View.GONE);
		
		checkUpadte_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkFoUpdates();
			}
		});
		
		phoneSetting_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The download is offered only when the package named here is installed; otherwise
				// a long toast asks the user to download it first.
				if (!DeviceUtils.isSoftwareInstalled(
						getActivity(), "com.ayansoft.androphp")) {
					Toast.makeText(getActivity(), R.string.down_first_msg, Toast.LENGTH_LONG).show(); 
				} else {
					// 电话设置
					downLoad_PhoneSetting();
				} 
			}
		});
		
		framework_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!DeviceUtils.isSoftwareInstalled(
						getActivity(), "com.ayansoft.androphp")) {
					Toast.makeText(getActivity(), R.string.down_first_msg, Toast.LENGTH_LONG).show(); 
				} else {
					downLoad_Framework();
				} 
			}
		});
		
		androPHP_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downLoad_AndroPHP();
			}
		});

		mUploadLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogcatFileManager.getInstance().uploadLog("uploaded by user");
			}
		});

		// The stored int maps to the toggle: any nonzero value shows it as on, and 0 shows it as
		// off.
		mAutoBootImageView.setSelected(AppPreferenceUtil.getInt(IntPreference.IS_AUTO_BOOT) != 0);
		mAutoBootButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the selection and stores it as 1 or 0. For example, selected becomes
				// unselected and stores 0, which the line above reads back as off the next time
				// the view is created.
				boolean v = !mAutoBootImageView.isSelected();
				mAutoBootImageView.setSelected(v);
				AppPreferenceUtil.setInt(IntPreference.IS_AUTO_BOOT, v ? 1 : 0);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DevLog.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		DevLog.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DevLog.i(TAG, "onDestroy");
	}

	/**
	 * 检查更新
	 */
	private void checkFoUpdates() {
		DevLog.d(TAG, "checkFoUpdates...");
		// Reset before the dialog appears, so a cancel during this check is not mistaken for a
		// response from an earlier one.
		mHasResponse = false;
		mProgressDialog = DialogUtils.showProgressDialog(getActivity(), R.string.checking, true,
                new OnProgressDialogCancelListener() {
                    @Override
                    public void onProgressDialogCancel() {
                        // Cancels only while the job has not answered; any exception from
                        // cancelling is ignored, so dismissing the dialog cannot crash.
                        if (!mHasResponse) {
                            try {
                                ConfApp.getQueue().cancelAll("com.beldavio.android.tag.TAG_CHECK_UPDATE");
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
		// The dialog is shown first, so mProgressDialog is already set when the job that dismisses
		// it runs.
		checkNewVersion();
	}

	private void checkNewVersion() {
		LogUtil.d(TAG, "checkNewVersion");
		// Params(1) gives the job priority 1; the anonymous Job captures this fragment, info and
		// the handler.
		ConfApp.getJobManager().addJob(new Job(new Params(1)){
			private static final long serialVersionUID = 1L;

			@Override
			public void onAdded() {
				LogUtil.d(TAG, "checkNewVersion", "onAdded");
			}

			@Override
			protected void onCancel() {
				LogUtil.d(TAG, "checkNewVersion", "onCancel");
			}

			@Override
			public void onRun() throws Throwable {
				LogUtil.d(TAG, "checkNewVersion", "onRun");
				// GetAppInfoApi.execute() blocks this job thread; if it throws, the rest of onRun
				// is skipped and shouldReRunOnThrowable declines any retry.
				final GetAppInfoApi.AppInfo info = GetAppInfoApi.execute();
                mHasResponse = true;
                // Any exception here, including one from a null field, is swallowed, so the
                // version comparison still runs.
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }catch (Exception e){}

				// A positive result from compareAppVersionName against the server's version takes
				// the new-version branch; zero or a negative result shows the up-to-date toast.
				if (DeviceUtils.compareAppVersionName(info.getAppVersion()) > 0) {//有新版本
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The fragment may have been detached while the job ran; with no
							// activity there is nothing to show the dialog on.
							if (getActivity() == null) {
								return;
							}
							DialogUtils.showEasiioAlertDialog(getActivity(), R.string.new_version,
									R.string.new_version_msg_download_optional,
									new DialogUtils.OnClickConfirmButtonListener() {
										public void onClick() {
											if (DownloadNewAppService.isDownloading()) {
												Toast.makeText(getActivity(), R.string.is_updating_now, Toast.LENGTH_SHORT)
														.show();
											} else {
												// The URL is the server base from PbxConstants
												// joined with the relative path from the app info;
												// no second download starts while isDownloading() is
												// true.
												new DownloadNewAppTask(getActivity(), PbxConstants.getServerUrl("https://www.updates.example") + info.getDownloadUrl(),
														0).execute();
											}
										}
									}, null, info.getAppVersion());
						}
					});
				} else {//已经是最新版本
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), R.string.latest_version, Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
				LogUtil.w(TAG, "checkNewVersion", "onThrowable", throwable);
				// RetryConstraint(false) tells the job manager not to run this job again after a
				// failure.
				return new RetryConstraint(false);
			}
		});
	}

	/**
	 * Handles an update result given as an integer version code, where -1 marks a failed check.
	 * With isBackground true, the failure and up-to-date cases stay silent, and only a newer
	 * version produces a dialog. Example: current 5 and version 7 show the dialog; current 7 and
	 * version 7 show the latest-version toast unless the check runs in the background.
	 */
	public void checkForUpdates(int version, final String download_url, boolean isBackground) {
	    if (version == -1) {
	        if (!isBackground)
	            Toast.makeText(getActivity(), R.string.check_update_failed, Toast.LENGTH_LONG).show();
	        return;
	    }
	    
        int currentVersion = DeviceUtils.getAppVersion();
        // A current version of 0 or less fails the first test, so it is treated as up to date and
        // gets no prompt.
        if (currentVersion > 0 && currentVersion < version) { // 有新版本
            DialogUtils.showEasiioAlertDialog(getActivity(), R.string.new_version,
                    R.string.new_version_msg_download_optional,
                    new DialogUtils.OnClickConfirmButtonListener() {
                        public void onClick() {
                            if (DownloadNewAppService.isDownloading()) {
                                Toast.makeText(getActivity(), R.string.is_updating_now, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                new DownloadNewAppTask(getActivity(),
                                        PbxConstants.getServerUrl("https://www.updates.example") + download_url, 0).execute();
                            }
                        }
                    }, null);
        } else {
            if (!isBackground)
                Toast.makeText(getActivity(), R.string.latest_version, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * 下载功能
	 */
	private void downLoad_AndroPHP() {
		// Each of these downloads passes its own int (1, 2 or 3; the update prompts pass 0) to
		// DownloadNewAppTask and starts without consulting DownloadNewAppService.isDownloading().
		DialogUtils.showEasiioAlertDialog(getActivity(), R.string.download_androphp, R.string.down_msg,
				new DialogUtils.OnClickConfirmButtonListener() {
			@Override
			public void onClick() {
				new DownloadNewAppTask(getActivity(), HttpConstants.DownLoadURL.getGetAndroPHPUrl(), 1)
				.execute(); 
			}
		}, null);
	}

	
	private void downLoad_PhoneSetting() {
		DialogUtils.showEasiioAlertDialog(getActivity(), R.string.download_phone_setting, R.string.down_msg,
				new DialogUtils.OnClickConfirmButtonListener() {
			@Override
			public void onClick() {
				new DownloadNewAppTask(getActivity(), HttpConstants.DownLoadURL.getGetPhoneSettingUrl(), 2)
				.execute(); 
			}
		}, null);
	}
	
	private void downLoad_Framework() {
		DialogUtils.showEasiioAlertDialog(getActivity(), R.string.download_framework, R.string.down_msg,
				new DialogUtils.OnClickConfirmButtonListener() {
			@Override
			public void onClick() {
				new DownloadNewAppTask(getActivity(), HttpConstants.DownLoadURL.getGetFrameworkUrl(), 3)
				.execute(); 
			}
		}, null);
	}
	
	 
}
