/*
 * Drives the settings screen for one app's clone: a switch that adds or removes the clone, an
 * alias entry edited in a text dialog, and an access-mode menu. The fragment is the view side of a
 * presenter contract. User actions call presenter methods, and the presenter calls back the public
 * show* methods to update the preferences, open dialogs and post toasts. Loading dialogs and
 * toasts are delayed on a main-looper handler, and a receiver registered in onCreatePreferences
 * and unregistered in onDestroy reloads or closes the screen on package broadcasts. The presenter
 * must be set through setPresenter before onActivityCreated runs, because that method calls its
 * init.
 */
package com.oplus.multiapp.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.edittext.COUIEditText;
import com.coui.appcompat.preference.COUIJumpPreference;
import com.coui.appcompat.preference.COUIMenuPreference;
import com.coui.appcompat.preference.COUISwitchPreference;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.MultiAppConstants;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppStatistics;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.ui.base.BasePreferenceFragment;
import com.oplus.multiapp.utils.LogUtils;

public class FragmentSettings
	 extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
            ActivitySettingsContract.View {
		
    /**
     * Upper bound on alias length, enforced by an InputFilter.LengthFilter on the dialog's edit
     * text, so pasted text is cut to 32 characters as well.
     */
    private static final int MAX_EDITTEXT_LENGTH = 32;
    /**
     * Window in milliseconds used by isThrottle; a preference change arriving sooner than this
     * after the previous one is rejected.
     */
    private static final long MIN_THROTTLE_TIME = 500L;
    private static final String TAG = "FragmentSettings";
    private static final String LAUNCHER_PACKAGENAME = "com.android.launcher";
    private COUIAlertDialogBuilder couiAlertDialogBuilder;
    private String mCloningTitle;
    private String mDeleteingTitle;
    private AlertDialog mDialogAlias;
    private AlertDialog mDialogRemove;
    /**
     * True only after the user has edited the alias field and left it non-empty; both the save
     * button and the back key check it before saving.
     */
    private boolean mHasInputText;
    private String mTitle;
    private String mPackageName;
    private String mAliasName;
    private String mAccessModeName;
    private String mMultiPostfix;
    private COUISwitchPreference mSwitchPref;
    private COUIJumpPreference mAliasPref;
    private COUIMenuPreference mAccessModePref;
    PreferenceCategory mPrefCategory;
    PreferenceCategory mTipCategory;
    private ShowLoadTask mShowLoadTask;
    private AlertDialog mLoadingDialog;
    private ActivitySettingsContract.Presenter mPresenter;
    /**
     * Delay before a posted ShowLoadTask opens the loading dialog; hideLoading can cancel the task
     * inside this window so quick operations show no dialog.
     */
    private static final long DIALOG_SHOW_DELAY = 300L;
    private COUIEditText mOplusBottomSheetDialogEditText;
    private Button mAliasLeftButton;
    private Button mAliasRightButton;
    /**
     * Mirrors the switch state; it is set on user toggles, on status updates and by the remove
     * dialog's cancel button, and it is returned to the caller in doBack.
     */
    private boolean mIsChecked;
    /**
     * Time of the last preference change in epoch milliseconds; zero means none has happened yet,
     * which isThrottle treats as not throttled.
     */
    private long mLastClickTime;
    private static final String PREFERENCE_CATEGORY_KEY = "multi_app_setting_pref";
    private static final String TIP_PREFERENCE_KEY = "tip_pref_category";
    private static final String SWITCH_PREFERENCE_KEY = "app_cloning_switch_pref";
    private static final String ALIAS_PREFERENCE_KEY = "cloned_app_alias_pref";
    private static final String ACCESS_MODE_PREFERENCE_KEY = "cloned_app_access_mode_pref";
    /**
     * Bound to the main looper, so delayed toasts and loading dialogs run on the UI thread
     * whatever thread posts them.
     */
    private Handler uiHandler;
    private EffectiveAnimationView mAnimationView;
    /**
     * Handles the three actions registered in registerPackageChangeReceiver; intents with a null
     * action are ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if ("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED".equals(action)) {
                    // Acts only while the switch is off, so removals seen while this screen shows
                    // a live clone are skipped.
                    if (!FragmentSettings.this.mIsChecked) {
                        LogUtils.debugD(TAG, "RECEIVE broadcast: " + action + " initView.");
                    	String pkg = "";
						if (intent.getData() != null) {  
  							pkg = intent.getData().getSchemeSpecificPart();
						}
						// A stored alias for the removed package is dropped unless the removal is
						// part of an update (EXTRA_REPLACING), so updating an app keeps its alias.
						if ((pkg != null) && (FragmentSettings.this.mPresenter.getAliasByPackage(pkg)) != null && (!FragmentSettings.this.mPresenter.getAliasByPackage(pkg).equals(""))) {
							if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
								FragmentSettings.this.mPresenter.removeAliasByPackage(pkg);
							} else if (MultiAppConstants.DEBUG) {
            					LogUtils.d(TAG, pkg + " is updating, do not remove the alias.");
            				}
        				}
                        // Reload runs whether or not an alias was removed, so the screen re-reads
                        // the clone state after every such broadcast seen with the switch off.
                        FragmentSettings.this.mPresenter.reLoadData();
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					String pkg = "";
					if (intent.getData() != null) {
						  pkg = intent.getData().getSchemeSpecificPart();
					 }
					// Closes the screen only when the removed package is the one being edited and
					// it is a real uninstall, not the removal step of an update.
					if ((FragmentSettings.this.mPackageName.equals(pkg)) && (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {
        				if (FragmentSettings.this.getActivity() != null) {
        	 				FragmentSettings.this.getActivity().finish();
        				}
        			}
                } else if ("oplus.intent.action.MULTI_APP_CONFIG_CHANGED".equals(action)) {
                    // Any configuration change just triggers a presenter reload; the presenter
                    // then pushes fresh state through the show* methods.
                    FragmentSettings.this.mPresenter.reLoadData();
                }
            }

        }
    };

    public FragmentSettings() {
        this.mPrefCategory = null;
        this.mTipCategory = null;
        this.mHasInputText = false;
        this.mIsChecked = false;
        this.mLastClickTime = 0L;
        this.mTitle = "";
        this.mPackageName = "";
        this.mMultiPostfix = "";
        this.mAliasName = "";
        this.mAccessModeName = "";
        this.mSwitchPref = null;
        this.mAliasPref = null;
        this.mAccessModePref = null;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the launcher's meta-data flag first; only when the launcher declares support is the
     * global setting read, and a value of 0 means drawer mode. The -1 default, a missing launcher
     * or any other value gives false.
     */
    public boolean isInDrawerMode() {
        boolean bIsDraweMode = false;
        try {
            ApplicationInfo appinfo = this.getContext().getPackageManager().getApplicationInfo(LAUNCHER_PACKAGENAME, PackageManager.GET_META_DATA);
            Bundle data = appinfo.metaData;
            boolean supportWorkspaceInDraweMode = data.getBoolean(MultiAppConstants.DRAWER_MODE_SETTING_META_DATA, false);
            if (supportWorkspaceInDraweMode) {
                bIsDraweMode = Settings.Global.getInt(this.requireContext().getContentResolver(), MultiAppConstants.DRAWER_MODE_SETTING_KEY, -1) == 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        return bIsDraweMode;
    }

    /**
     * Routes the switch to add or remove through the presenter and reports the action to
     * statistics. Returning false for an empty or null package makes onPreferenceChange reject the
     * toggle, so the switch keeps its old state.
     */
    private boolean appCloningSwitch(boolean isChecked) {
        if (this.mPackageName != null && !this.mPackageName.equals("")) {
            if (isChecked) {
                this.mPresenter.handleAddMultiApp(this.mPackageName);
            } else {
                this.mPresenter.handleRemoveMultiApp(this.mPackageName);
            }

            MultiAppStatistics.getInstance().uploadActions("multi_app_switch", "multi_app_state_field", isChecked ? "1" : "0", "multi_app_pkg_name_field", this.mPackageName);
            return true;
        } else {
            LogUtils.debugD(TAG, "multi app switch is clicked but pkg is: " + this.mPackageName);
            return false;
        }
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept, so those
     * still count as installed here.
     */
    private boolean isInstallApp(String packageName) {
        try {
            this.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Ignores a click that follows the previous one within 500 ms.
    private boolean isThrottle() {
        long now = System.currentTimeMillis();
        long diff = now - this.mLastClickTime;
        this.mLastClickTime = now;
        // Every call updates mLastClickTime, even a rejected one. On the first call mLastClickTime
        // is 0, so diff equals now and the change passes; with clicks at 1000 ms and 1300 ms the
        // diff is 300, below 500, so the second is rejected.
        return diff != now && diff < MIN_THROTTLE_TIME;
    }

    /**
     * The dialog is shown first and the edit text wired afterwards, because its views exist only
     * once the dialog has been shown.
     */
    private void alertInputDialog() {
        this.initEditText(this.showAlertInputDialog(R.layout.coui_single_edit_bottom_alert_dialog_layout), true);
    }

    private void initEditText(AlertDialog bottomSheetDialog, Boolean isTouch) {

        // Null comes from showAlertInputDialog when an alias dialog is already open, so a second
        // tap wires nothing.
        if(bottomSheetDialog == null)
            return;
        this.mOplusBottomSheetDialogEditText = bottomSheetDialog.findViewById(R.id.normal_bottom_sheet_edit_text);
        if (this.mOplusBottomSheetDialogEditText != null) {
            // The current alias is prefilled before the TextWatcher is attached, so this setText
            // does not set mHasInputText; saving without editing leaves the alias unchanged.
            this.mOplusBottomSheetDialogEditText.setText(this.mAliasName);
            this.mOplusBottomSheetDialogEditText.setSelectAllOnFocus(true);
            this.mOplusBottomSheetDialogEditText.setLongClickable(false);
            this.mOplusBottomSheetDialogEditText.setSingleLine();
            this.mOplusBottomSheetDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDITTEXT_LENGTH)});
            this.mOplusBottomSheetDialogEditText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the scrolling parent from taking the gesture while the finger is down
                    // and releases it on ACTION_UP. Returning false lets the edit text still
                    // handle the touch.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    int action = event.getActionMasked();
                    if (MotionEvent.ACTION_UP == action) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                }
            });
            // Tracks whether the field holds text and drives the save button's enabled state.
            this.mOplusBottomSheetDialogEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    FragmentSettings.this.mHasInputText = !s.toString().isEmpty();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(FragmentSettings.this.mAliasRightButton == null)
                        return;
                    // Deleting the last character (start 0, count 0, empty text) disables save;
                    // typing (count > 0) or an edit after position 0 enables it. Deleting the
                    // first character while other text remains matches neither branch and leaves
                    // the button as it was.
                    if (start + count == 0 && s != null && s.length() == 0) {
                        FragmentSettings.this.mAliasRightButton.setEnabled(false);
                    } else if (start + count > 0) {
                        FragmentSettings.this.mAliasRightButton.setEnabled(true);
                    }

                }
            });
            // Focusing the field and setting SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard
            // together with the dialog.
            if (isTouch) {
                this.mOplusBottomSheetDialogEditText.setFocusable(true);
                this.mOplusBottomSheetDialogEditText.requestFocus();
                this.mDialogAlias.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        }
    }

    /**
     * Builds and shows the alias dialog and stores it in mDialogAlias; the button and key
     * listeners read that field, so it must be assigned before any of them can fire.
     */
    private AlertDialog showAlertInputDialog(int resId) {

        if(this.mDialogAlias != null && this.mDialogAlias.isShowing()) {
            return null;
        }

        this.couiAlertDialogBuilder = (new COUIAlertDialogBuilder(this.getContext(), R.style.COUIAlertDialog_CountEdit));
        this.couiAlertDialogBuilder.setTitle(R.string.cloned_app_alias_I);
        this.couiAlertDialogBuilder.setBlurBackgroundDrawable(true);
        this.couiAlertDialogBuilder.setMessage(R.string.multi_app_alias_dialog_msg_I);
        this.couiAlertDialogBuilder.setPositiveButton(R.string.rename_as_alias_save_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed whether or not anything was saved; saveAliasName also
                // drops text that is blank once trimmed.
                if (FragmentSettings.this.mHasInputText) {
                    FragmentSettings.this.saveAliasName();
                }
                FragmentSettings.this.mDialogAlias.dismiss();
            }
        });
        this.couiAlertDialogBuilder.setNegativeButton(R.string.rename_as_alias_cancel_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentSettings.this.mDialogAlias.dismiss();
            }
        });

        this.couiAlertDialogBuilder.setView(resId);
        this.mDialogAlias = this.couiAlertDialogBuilder.show();
        this.mDialogAlias.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key release saves typed text as the positive button does. Returning false
                // lets the dialog still close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_UP && FragmentSettings.this.mHasInputText) {
                    FragmentSettings.this.saveAliasName();
                }

                return false;
            }
        });
        // button2 and button1 are the platform ids for the negative and positive dialog buttons;
        // the TextWatcher enables and disables the positive one.
        this.mAliasLeftButton = this.mDialogAlias.findViewById(android.R.id.button2);
        this.mAliasRightButton = this.mDialogAlias.findViewById(android.R.id.button1);
        // Resets input tracking for the new dialog, so text typed in an earlier dialog cannot
        // trigger a save here.
        this.mHasInputText = false;

        MultiAppStatistics.getInstance().uploadActions("multi_app_rename", "multi_app_state_field", "1", "multi_app_pkg_name_field", this.mPackageName);
        return this.mDialogAlias;
    }


    /**
     * Trimmed whitespace-only input is ignored; any other text goes to the presenter, which stores
     * it and later reports it back through showMultiAppAlias.
     */
    private void saveAliasName() {
        String aliasFromUser = this.mOplusBottomSheetDialogEditText.getText().toString().trim();
        if (aliasFromUser.equals("")) {
            return;
        }
        this.mPresenter.setAlias(aliasFromUser);
    }

    // In RTL locales the name is prefixed with a right-to-left mark.
    private String getForMatStr(String cloneStr, int rid, boolean isRtl) {
        String rawStr = this.getResources().getString(rid);
        // The resource string is used as a format pattern with cloneStr filled in; the
        // right-to-left mark goes before the name, not the whole sentence.
        return isRtl ?  String.format(rawStr, "\u200F" + cloneStr) : String.format(rawStr, cloneStr);
    }

    /**
     * Runs from ShowLoadTask after the delay and returns early if the activity is already
     * finishing. The dialog cannot be cancelled by the user; only hideLoading, onResume or the
     * activity going away close it.
     */
    private void showLoading(String msg) {

        Activity activity = this.getActivity();
        if(activity.isFinishing())
            return;

        LogUtils.debugV(TAG, "Loading dialog starts showing!");
        COUIAlertDialogBuilder alertDialogBuilder = new COUIAlertDialogBuilder(this.getContext(), R.style.COUIAlertDialog_Loading);
        alertDialogBuilder.setBlurBackgroundDrawable(true);
        this.mLoadingDialog = alertDialogBuilder.setView(R.layout.multi_app_loading_dialog_layout).setCancelable(false).show();
        if (this.mLoadingDialog != null) {
            TextView textView = this.mLoadingDialog.findViewById(R.id.tvLoading);
            if (textView != null) {
                textView.setText(msg);
            }
            addOnWindowAttachListener(this.mLoadingDialog);

        }
    }

    /**
     * Ties the loading animation to the dialog window: it plays when the window attaches and
     * pauses when it detaches, so it does not run while the dialog is gone.
     */
    private void addOnWindowAttachListener(AlertDialog dialog){
        this.mAnimationView = dialog.findViewById(2131296843);
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            public void onWindowAttached() {
                if (mAnimationView != null) {
                    mAnimationView.playAnimation();
                }
            }
            public void onWindowDetached() {
                if (mAnimationView != null) {
                    mAnimationView.pauseAnimation();
                }
            }
        });
    }

    /**
     * Only posts when resumed, then checks again after the 300 ms delay because the fragment may
     * have paused in between; a toast that fails either check is dropped, not queued.
     */
    private void toast(final int rid, final String cloneStr) {
        if (this.isResumed()) {
            this.uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if(!FragmentSettings.this.isResumed())
                        return;
                    Context context = FragmentSettings.this.getContext();
                    Toast.makeText(context, getForMatStr(cloneStr, rid, FragmentSettings.this.isRtl()), Toast.LENGTH_SHORT).show();
                }

            }, 300L);
        }

    }

    public void doBack() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(MultiAppConstants.EXTRA_PKGNAME, this.mPackageName);
		resultIntent.putExtra(MultiAppConstants.EXTRA_PKGSTATUS, this.mIsChecked);
		// The caller receives the package and its final switch state.
		this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
		this.getActivity().finish();
	}

    public String getTitle() {
		return this.mTitle;
	}

    /**
     * Cancels a ShowLoadTask still waiting in its delay, then closes a dialog already showing, so
     * the loading UI ends in both cases.
     */
    public void hideLoading() {

        if(this.uiHandler.hasCallbacks(this.mShowLoadTask))
            this.uiHandler.removeCallbacks(this.mShowLoadTask);

        if(this.mLoadingDialog != null && this.mLoadingDialog.isShowing())
            this.mLoadingDialog.dismiss();

    }

    /**
     * Only these five language codes count as right-to-left; any other locale gets no direction
     * mark from getForMatStr.
     */
    public boolean isRtl() {
		String language = this.getResources().getConfiguration().locale.getLanguage();
		return language.equalsIgnoreCase("ur") || language.equalsIgnoreCase("ar") 
			|| language.equalsIgnoreCase("fa") || language.equalsIgnoreCase("ug") || language.equalsIgnoreCase("iw");
	}

    /**
     * The presenter is started here, after the preferences exist, so its first callbacks can
     * update the switch and entries.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		this.mPresenter.init();
	}

    public void onAttach(Context context) {
        super.onAttach(context);
	}

	/**
	 * Reads the title and package from the arguments, finds each preference by key and hooks the
	 * listeners. Alias, access mode and the tip category start hidden until the presenter reports
	 * a cloned or blocked state.
	 */
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.mTitle = this.getArguments().getString(ActivitySettingsActivity.EXTRA_TITLE);
        this.mPackageName = this.getArguments().getString(ActivitySettingsActivity.EXTRA_PACKAGE_NAME);
        this.addPreferencesFromResource(R.xml.fragment_preference_settings);
        this.mPrefCategory = this.findPreference(PREFERENCE_CATEGORY_KEY);
        this.mPrefCategory.setPersistent(false);
        this.mTipCategory = this.findPreference(TIP_PREFERENCE_KEY);
        this.mTipCategory.setPersistent(false);
        this.mTipCategory.setVisible(false);
        this.mSwitchPref = this.findPreference(SWITCH_PREFERENCE_KEY);
        this.mSwitchPref.setOnPreferenceChangeListener(this);
        this.mAliasPref = this.findPreference(ALIAS_PREFERENCE_KEY);
        this.mAliasPref.setOnPreferenceClickListener(this);
        this.mAliasPref.setVisible(false);
        this.mAccessModePref = this.findPreference(ACCESS_MODE_PREFERENCE_KEY);
        this.mAccessModePref.setOnPreferenceChangeListener(this);
        this.mAccessModePref.setVisible(false);
        this.mMultiPostfix = this.getResources().getString(R.string.multi_name_postfix);
        this.mCloningTitle = this.getResources().getString(R.string.multi_app_cloning_loading_title);
        this.mDeleteingTitle = this.getResources().getString(R.string.multi_app_deleting_loading_title);
        this.mShowLoadTask = new ShowLoadTask();
        // Registered here and unregistered in onDestroy; each pair must stay matched or
        // unregisterReceiver will fail.
        this.registerPackageChangeReceiver();
    }

    public void onDestroy() {
        super.onDestroy();
        this.hideLoading();
        // The loading dialog is closed first so no dialog outlives the fragment.
        this.getContext().unregisterReceiver(this.mBroadcastReceiver);
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returning false rejects the change, so the preference keeps its old value. The throttle
     * applies to the switch and the access-mode menu alike, so changing one within 500 ms of the
     * other is also dropped.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (this.isThrottle()) {
            LogUtils.debugD(TAG, "multi app switch is clicked, throttle return false");
            return false;
        } else if (preference.getKey().equals(SWITCH_PREFERENCE_KEY)) {
            this.mIsChecked = (Boolean)newValue;
            LogUtils.debugD(TAG, "multi app switch is clicked, switch is on? " + this.mIsChecked);
            return this.appCloningSwitch(this.mIsChecked);
        } else if (preference.getKey().equals(ACCESS_MODE_PREFERENCE_KEY)) {
            this.mAccessModePref.setAssignment(newValue.toString());
            // The menu value is the label string set in showMultiAppAccessMode, and the presenter
            // receives that label's index among the menu values rather than the text.
            this.mPresenter.setAccessMode(this.mAccessModePref.findIndexOfValue(newValue.toString()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the alias dialog only when none is showing. Returning false reports the click as
     * unhandled, so the preference's own click handling still runs.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (ALIAS_PREFERENCE_KEY.equals(preference.getKey()) && (this.mDialogAlias == null || !this.mDialogAlias.isShowing())) {
            this.alertInputDialog();
        }

        return false;
    }

    /**
     * A null switch means the preferences were never built, so the screen is closed.
     */
    public void onResume() {
        super.onResume();
        if (this.mSwitchPref == null) {
			this.getActivity().finish();
			LogUtils.d(TAG, "mSwitchPref is null");
			return;
		}
		if (this.mTipCategory != null) {
			this.mTipCategory.isVisible();
        }
		// Covers the app being uninstalled while this screen was in the background.
		if (this.mPackageName != null && !this.isInstallApp(this.mPackageName)) {
            LogUtils.d(TAG, this.mPackageName + " has been uninstalled! finish it!");
            if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.dismiss();
            }
            // Flags the shared data manager for refresh so the next screen reloads the app list.
            MultiAppDataManager.getInstance().setNeedRefresh(true);
            if (!this.getActivity().isFinishing()) {
                this.getActivity().finish();
            }
        }
    }

    /**
     * Dismissing here closes the alias dialog without saving; typed text is lost when the screen
     * stops.
     */
    public void onStop() {
        super.onStop();
        if (this.mDialogAlias != null && this.mDialogAlias.isShowing()) {
            this.mDialogAlias.dismiss();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentSettings.this.doBack();
            }
        });
    }

    /**
     * Registered with the permission argument and RECEIVER_NOT_EXPORTED, so only senders holding
     * that permission reach it and apps outside this one cannot.
     */
    void registerPackageChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
        filter.addAction("oplus.intent.action.MULTI_APP_CONFIG_CHANGED");
        // With a data scheme in the filter, an intent matches only if it carries package: data,
        // which applies to the config-changed action too.
        filter.addDataScheme("package");
		Context context = this.getContext();
        context.registerReceiver(mBroadcastReceiver, filter, MultiAppConstants.OPLUS_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
    }

	/**
	 * Must be called before onActivityCreated and before any broadcast arrives, as both
	 * dereference mPresenter.
	 */
	public void setPresenter(ActivitySettingsContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

	/**
	 * The single ShowLoadTask instance carries the title; posting it delayed lets hideLoading
	 * cancel it if cloning finishes within 300 ms.
	 */
	public void showAddMultiAppLoadingDlg() {
        this.mShowLoadTask.setTitle(this.mCloningTitle);
        this.uiHandler.postDelayed(this.mShowLoadTask, DIALOG_SHOW_DELAY);
    }

    /**
     * Result -3 shows the tip and may lock the switch; 1 toasts that the copy was created, with
     * drawer-mode wording when isInDrawerMode is true; -4 toasts that adding is not allowed. Any
     * other value only hides the tip.
     */
    public void showAddResult(int result) {
        if (result == -3) {
            this.showClearPreCategory(true);
        } else {
            this.showClearPreCategory(false);
            if (result == 1) {
                if (this.isInDrawerMode()) {
                    this.toast(R.string.copy_is_created_in_drawer, this.mTitle);
                } else {
                    this.toast(R.string.copy_is_created, this.mTitle);
                }
            } else if (result == -4) {
                this.toast(R.string.multi_app_disallow_add, this.mTitle);
            }

        }
    }

    /**
     * A checked switch stays enabled so the clone can always be removed. An unchecked switch is
     * disabled while the tip shows: visible true gives enabled false.
     */
    public void showClearPreCategory(boolean visible) {

        if (this.mTipCategory != null) {
            this.mTipCategory.setVisible(visible);
        }

        if (this.mSwitchPref != null) {
            if (this.mSwitchPref.isChecked()) {
                this.mSwitchPref.setEnabled(true);
            } else {
                this.mSwitchPref.setEnabled(!visible);
            }
        }
    }

    public void showDeleteMultiAppLoadingDlg() {
        this.mShowLoadTask.setTitle(this.mDeleteingTitle);
        this.uiHandler.postDelayed(this.mShowLoadTask, DIALOG_SHOW_DELAY);
    }

    /**
     * The label chosen by mode becomes both the menu value and its displayed assignment; hidden
     * entirely when no clone exists.
     */
    public void showMultiAppAccessMode(int accessMode, boolean isCloned) {

        if (isCloned) {
            this.mAccessModePref.setVisible(true);
            if (accessMode == MultiAppInfo.ACCESS_MAIN_APP) {
                this.mAccessModeName = this.getResources().getString(R.string.open_main_app_btn_I_OS14);
            } else if (accessMode == MultiAppInfo.ACCESS_DEFAULT) {
                this.mAccessModeName = this.getResources().getString(R.string.ask_every_time_btn);
            } else {
                this.mAccessModeName = this.getResources().getString(R.string.open_clone_app);
            }
            this.mAccessModePref.setValue(this.mAccessModeName);
            this.mAccessModePref.setAssignment(this.mAccessModeName);
        } else {
            this.mAccessModePref.setVisible(false);
        }

    }

    /**
     * An empty or null alias falls back to the app title followed by the postfix string; the
     * result also prefills the alias dialog's edit text.
     */
    public void showMultiAppAlias(String alias, boolean isCloned) {

        if (isCloned) {
            this.mAliasPref.setVisible(true);
            if (alias != null && !alias.equals("")) {
                this.mAliasName = alias;
            } else {
                this.mAliasName = this.mTitle + this.mMultiPostfix;
            }
            this.mAliasPref.setAssignment(this.mAliasName);
        } else {
            this.mAliasPref.setVisible(false);
        }

    }

    /**
     * Every preference must have been found; otherwise the screen is closed instead of shown
     * half-built.
     */
    public void showMultiAppStatus(int status) {
        if (this.mSwitchPref != null && this.mAliasPref != null && this.mPrefCategory != null && this.mTipCategory != null && this.mAccessModePref != null) {
            // status is a bit set. The CREATED bit wins: it checks the switch. Otherwise the
            // ENABLED bit unchecks it, and a status with neither bit leaves the switch as it is.
            if (MultiAppInfo.STATUS_CREATED == (status & MultiAppInfo.STATUS_CREATED)) {
                if (!this.mSwitchPref.isChecked()) {
                    this.mSwitchPref.setChecked(true);
                }
            } else if (MultiAppInfo.STATUS_ENABLED == (status & MultiAppInfo.STATUS_ENABLED) && this.mSwitchPref.isChecked()) {
                this.mSwitchPref.setChecked(false);
            }

            // Keeps mIsChecked equal to the switch after any status update, since the receiver and
            // doBack read the field.
            this.mIsChecked = this.mSwitchPref.isChecked();
        } else {
            this.getActivity().finish();
			LogUtils.d(TAG, " Error: mSwitchPref and mAliasPref is null");
        }
    }

    /**
     * Non-cancellable, so the user must choose a button. If the package cannot be found, the label
     * stays "Application" and the texts still format.
     */
    public void showRemoveDialog(final String pkg) {
        ApplicationInfo appinfo = null;
		String label = "Application";

        try {
            appinfo = this.getContext().getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            label = (String) this.getContext().getPackageManager().getApplicationLabel(appinfo);

        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        String title = getForMatStr(label, R.string.remove_multi_alert_title, this.isRtl());
        String msg = getForMatStr(label, R.string.remove_multi_alert_msg_I, this.isRtl());
        COUIAlertDialogBuilder alertDialogBuilder = new COUIAlertDialogBuilder(this.getContext());
        alertDialogBuilder.setBlurBackgroundDrawable(true);
        this.mDialogRemove = alertDialogBuilder.setMessage(msg).setTitle(title).setCancelable(false).setNegativeButton(R.string.remove_multi_alert_neg_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling puts the switch and mIsChecked back to on, undoing the off toggle
                // that led here, so the clone is kept.
                FragmentSettings.this.mIsChecked = true;
                FragmentSettings.this.mSwitchPref.setChecked(true);
                MultiAppStatistics.getInstance().uploadActions("multi_app_alert_uninstall", "multi_app_state_field", "0", "multi_app_pkg_name_field", pkg);
            }
        }).setPositiveButton(R.string.remove_multi_alert_pos_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (pkg != null) {
                    LogUtils.debugD(TAG, " dialog pos btn onClicked for removing cloned.");
                    // Starts the removal and schedules the deleting dialog; a removal result then
                    // arrives through showRemoveResult.
                    FragmentSettings.this.mPresenter.doRemoveMultiApp(pkg);
                    MultiAppStatistics.getInstance().uploadActions("multi_app_alert_uninstall", "multi_app_state_field", "1", "multi_app_pkg_name_field", pkg);
                    FragmentSettings.this.showDeleteMultiAppLoadingDlg();
                }

            }
        }).show();
        // The positive button is colored as a warning.
        Button positiveBtn = this.mDialogRemove.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveBtn != null) {
            positiveBtn.setTextColor(this.getResources().getColor(R.color.multi_app_color_button_warning_color, null));
        } else {
            LogUtils.w(TAG, "Can NOT get positivebutton in alertdialog!");
        }
    }

    /**
     * Only result 1 gives feedback, a toast that the copy was removed; any other result shows
     * nothing.
     */
    public void showRemoveResult(int result) {
        if (result == 1) {
            this.toast(R.string.copy_is_removed, this.mTitle);
        }

    }

    /**
     * One instance is reused for both loading dialogs. setTitle must run before each post, and a
     * task still pending runs with whichever title was set last.
     */
    private class ShowLoadTask implements Runnable {
        private String mTitle;

        private ShowLoadTask() {
        }

        public void run() {
            FragmentSettings.this.showLoading(this.mTitle);
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }
    }
}
