/*
 * Builds a screen that lists recommended apps for cloning. Each row shows whether that app's clone
 * exists, and fixed instruction, advanced-settings and other-apps entries sit alongside the rows.
 * onCreatePreferences inflates the layout, looks up the categories, registers the result launcher
 * in initPrefForRlm and builds the fixed rows in initPreUI; those rows start hidden until
 * showContent or showEmpty reveals them. updateListIcon pulls the recommended list from
 * MultiAppDataManager, and addPreference splits it into created and not-created apps, sorts each
 * group, then patches rows in place or rebuilds them. onResume reads the parental-control and
 * minor-mode settings and, while either is active, disables the categories and dims the app icons.
 */
package com.oplus.multiapp.ui.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.OplusPackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.coui.appcompat.preference.COUIJumpPreference;
import com.coui.appcompat.preference.COUIPreferenceCategory;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.MultiAppJump;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.ui.other.ActivityOtherAppActivity;
import com.oplus.multiapp.ui.restore.ActivityRestoreActivity;
import com.oplus.multiapp.ui.settings.ActivitySettingsActivity;
import com.oplus.multiapp.utils.CustomHelper;
import com.oplus.multiapp.utils.IconUtils;
import com.oplus.multiapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentMain extends SearchViewSupportedFragment implements
        Preference.OnPreferenceClickListener {

    private static final String TAG = "FragmentMain";
    /**
     * Key of the category that holds the per-app rows; updateListIcon also uses it to check
     * whether that category is still on the screen.
     */
    private static final String PREFERENCE_KEY = "multi_app_pref";
    private static final String MULTI_APP_INSTRUCTIONS = "multi_app_instructions";
    private static final String MULTI_APP_NULL_VIEW = "multi_app_null_view";
    private static final String MULTI_APP_FAMILY_GUARD_DEFEND = "multi_app_family_guard_defend";
    private static final String MULTI_APP_ADVANCED_SETTINGS = "multi_app_advanced_settings";
    private static final String MULTI_APP_OTHERS_APP = "multi_app_others_app";
    // Defend because of parental control
    private static final int FLAG_FAMILY_GUARD_DEFEND_MULTI_APP = 0x100;

    private COUIPreferenceCategory mPrefCategory = null;
    private COUIPreferenceCategory mRecommendCategory = null;
    private COUIPreferenceCategory mOthersAppCategory = null;
    private Preference mInstructionsPreference = null;
    private COUIPreferenceCategory mAdvancedCategory = null;
    private COUIPreferenceCategory mOtherCategory = null;
    private Preference mNullViewCategory = null;
    private Drawable mDefaultAppIcon;
    /**
     * Whether the last clicked app row showed the open assignment. updatePreference compares it
     * with the status returned by the settings screen and skips the refresh when they match.
     */
    private boolean mLastClickStatus = false;
    private MultiAppJump mMultiAppJump = null;
    private boolean mSupportJump = false;
    /**
     * Both flags are refreshed in onResume. Either one being true dims icons, including rows made
     * later by createPreference.
     */
    private boolean mFamilyGuardStatus = false;
    private boolean mMinorStatus = false;
    private MultiAppFamilyGuardDefendTipsPreference mFamilyGuardDefendTipsPreference;

    private COUIBottomSheetDialog mBottomSheetDialog;
    /**
     * Registered during onCreatePreferences through initPrefForRlm and used only for app-row
     * clicks.
     */
    private ActivityResultLauncher<Intent> mStartForResult = null;
    private boolean mShowDialog = true;

    private OplusPackageManager mPackageManager;

    private ActivityMainContract.Presenter mPresenter;

    /**
     * The row is enabled when its clone exists or the app is not disabled; e.g. status false with
     * isDisabled true gives a greyed row labelled closed. An order of -1 keeps the category's
     * default insertion order, which is what the full rebuild uses.
     */
    private void addMultiAppToPreference(COUIPreferenceCategory prefCategory, MultiAppInfo appInfo, boolean status, int order) {
        MultiAppJumpPreference preference = createPreference(appInfo.getPackageName());
        preference.setEnabled(status || !appInfo.isDisabled());
        preference.setAssignment(getResources().getString(status ? R.string.multi_app_open : R.string.multi_app_close_I));
        preference.setTitle(appInfo.getTitle());
        if (order != -1) {
            preference.setOrder(order);
        }
        prefCategory.addPreference(preference);
    }

    /**
     * Open (created) apps are placed before closed ones, each group sorted with
     * MultiAppInfoComparator. A null or empty list leaves the category untouched.
     */
    private void addPreference(List<MultiAppInfo> multiAppInfoList, COUIPreferenceCategory prefCategory) {
        if (multiAppInfoList == null || multiAppInfoList.isEmpty()) {
            return;
        }
        List<MultiAppInfo> enabledList = new ArrayList<>();
        List<MultiAppInfo> disabledList = new ArrayList<>();
        List<MultiAppInfo> tempList = new ArrayList<>();
        tempList.addAll(multiAppInfoList);
        initListData(enabledList, disabledList, tempList);

        if (!enabledList.isEmpty()) {
            Collections.sort(enabledList, new MultiAppInfo.MultiAppInfoComparator());
        }
        if (!disabledList.isEmpty()) {
            Collections.sort(disabledList, new MultiAppInfo.MultiAppInfoComparator());
        }
        // Same count: update the existing items in place instead of rebuilding them
        int countNum = prefCategory.getPreferenceCount();
        // Only the count is compared. In the update path, a package with no row yet is added by
        // updatePrefUI with an explicit order.
        if (countNum > 0 && countNum == tempList.size()) {
            LogUtils.debugD(TAG, "hjs prefCategory.getPreferenceCount()==" + countNum + " prefCategory.title=" + prefCategory.getTitle());
            updatePrefUI(prefCategory, enabledList, disabledList);
        } else {
            // Clearing first keeps rows from a previous list from lingering. createPrefUI then
            // ends by making the content sections visible.
            prefCategory.removeAll();
            createPrefUI(prefCategory, enabledList, disabledList);
        }
    }

    private void createPrefUI(COUIPreferenceCategory prefCategory, List<MultiAppInfo> enabledList, List<MultiAppInfo> disabledList) {
        if (!enabledList.isEmpty()) {
            enabledList.forEach(appInfo -> addMultiAppToPreference(prefCategory, appInfo, true, -1));
        }
        if (!disabledList.isEmpty()) {
            disabledList.forEach(appInfo -> addMultiAppToPreference(prefCategory, appInfo, false, -1));
        }
        showContent();
    }

    /**
     * Reuses a row already keyed by this package in mPrefCategory, otherwise creates one. The icon
     * falls back from the recommended-icon store to the icon cache, then to the generic APK icon.
     */
    private MultiAppJumpPreference createPreference(String pkgName) {
        MultiAppJumpPreference pref = mPrefCategory.findPreference(pkgName);
        if (pref == null) {
            pref = new MultiAppJumpPreference(getContext());
        }
        Drawable iconDrawable = MultiAppDataManager.getInstance().getRecommendIcon(pkgName);
        if (iconDrawable == null) {
            iconDrawable = IconUtils.getIconFromCache(pkgName);
        }
        if (iconDrawable != null) {
            pref.setIcon(iconDrawable);
        } else {
            pref.setIcon(IconUtils.getDrawableForListUse(getContext(),
                    getContext().getDrawable(R.mipmap.file_apk_icon)));
        }
        pref.setKey(pkgName);
        pref.setBorderRectRadius(0);
        pref.setShowDivider(false);
        pref.setOnPreferenceClickListener(this);
        pref.setPersistent(false);
        // Keeps new rows consistent with the dimming that setFamilyGuardIconState applied on
        // resume.
        pref.setFamilyGuardStateForIcon(mFamilyGuardStatus || mMinorStatus);
        return pref;
    }

    @Override
    public String getTitle() {
        // Reads the host activity's title, so the fragment must be attached.
        return getActivity().getTitle().toString();
    }

    public void showApps(List<MultiAppInfo> multiAppInfoList) {

    }

    /**
     * Removes the app rows but leaves the category itself on the screen.
     */
    public void clearUI() {
        if (mPrefCategory != null && mPrefCategory.getPreferenceCount() > 0) {
            mPrefCategory.removeAll();
        }
    }

    /**
     * Hides only the fixed sections and the empty-state view; the app category keeps its
     * visibility.
     */
    private void hidePref() {
        if (mInstructionsPreference != null) {
            mInstructionsPreference.setVisible(false);
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.setVisible(false);
        }
        if (mOthersAppCategory != null) {
            mOthersAppCategory.setVisible(false);
        }
        if (mNullViewCategory != null) {
            mNullViewCategory.setVisible(false);
        }
    }

    /**
     * Created clones go to enabledList and the rest to disabledList, in input order; addPreference
     * sorts them afterwards.
     */
    private void initListData(List<MultiAppInfo> enabledList, List<MultiAppInfo> disabledList, List<MultiAppInfo> tempList) {
        for (MultiAppInfo info : tempList) {
            if (info.isCreated()) {
                enabledList.add(info);
            } else {
                disabledList.add(info);
            }
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, state);
        // With no item animator, the reordering and state changes from updatePrefUI redraw without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(true);
        return recyclerView;
    }

    private void initPreUI() {
        mInstructionsPreference = findPreference(MULTI_APP_INSTRUCTIONS);
        if (mInstructionsPreference != null) {
            String content = getContext().getResources().getString(R.string.multi_app_instructions_content_I_OS14);
            // When CustomHelper.getMaxCreateNum() returns 2, a second paragraph is appended to the
            // instructions summary.
            if (CustomHelper.getMaxCreateNum() == 2) {
                content += getContext().getResources().getString(R.string.multi_app_instructions_content_II);
            }
            mInstructionsPreference.setSummary(content);
        }

        mMultiAppJump = new MultiAppJump();
        mSupportJump = mMultiAppJump.isSupportJump(getContext(), "com.heytap.market");
        LogUtils.debugD(TAG, "MULTI_APP_RECOMMEND mSupportJump==" + mSupportJump);

        // The layout must declare this category and the others-app category; the addPreference
        // calls assume both exist.
        mAdvancedCategory = findPreference(MULTI_APP_ADVANCED_SETTINGS);
        // The advanced-settings and other-apps rows are built in code with this fragment as click
        // listener. Their fixed keys are what onPreferenceClick uses to tell them apart from
        // package rows.
        Preference prefAdvanced = new COUIJumpPreference(getContext());
        prefAdvanced.setTitle(R.string.multi_app_advanced_settings);
        prefAdvanced.setKey(MULTI_APP_ADVANCED_SETTINGS);
        prefAdvanced.setOnPreferenceClickListener(this);
        mAdvancedCategory.addPreference(prefAdvanced);

        mOthersAppCategory = findPreference(MULTI_APP_OTHERS_APP);
        Preference prefOtherApps = new COUIJumpPreference(getContext());
        prefOtherApps.setTitle(R.string.multi_app_title_other_apps);
        prefOtherApps.setKey(MULTI_APP_OTHERS_APP);
        prefOtherApps.setOnPreferenceClickListener(this);
        mOthersAppCategory.addPreference(prefOtherApps);
        // The fixed sections stay hidden until showContent or showEmpty runs.
        hidePref();
    }

    /**
     * If an earlier empty list removed the app category, it is put back before rows are rebuilt or
     * patched. An empty or null recommended list removes it again, and the next non-empty call
     * restores it.
     */
    public void updateListIcon(List<String> updatePkg) {
        List<MultiAppInfo> appInfoList = MultiAppDataManager.getInstance().getRecommendMultiAppInfos();
        COUIPreferenceCategory prefCategory = getPreferenceScreen().findPreference(PREFERENCE_KEY);
        if (prefCategory == null) {
            getPreferenceScreen().addPreference(mPrefCategory);
        }
        if (appInfoList != null && !appInfoList.isEmpty()) {
            LogUtils.debugD(TAG, "showApps appInfoList.size: " + appInfoList.size());
            addPreference(appInfoList, mPrefCategory);
        } else {
            getPreferenceScreen().removePreference(mPrefCategory);
        }
        updateSearchView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPackageManager = new OplusPackageManager(getContext());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Order matters here. The categories must exist before initPrefForRlm and initPreUI use
        // them, and the activity-result launcher must be registered during creation, before the
        // fragment starts.
        addPreferencesFromResource(R.xml.fragment_preference_main);
        mDefaultAppIcon = IconUtils.getDrawableForListUse(getContext(), getContext().getDrawable(R.mipmap.file_apk_icon));
        mPrefCategory = findPreference(PREFERENCE_KEY);
        mPrefCategory.setPersistent(false);

        mNullViewCategory = findPreference(MULTI_APP_NULL_VIEW);
        mNullViewCategory.setVisible(false);

        // The tips row stays hidden until onResume decides whether a restriction applies.
        if (mFamilyGuardDefendTipsPreference == null) {
            mFamilyGuardDefendTipsPreference = findPreference(MULTI_APP_FAMILY_GUARD_DEFEND);
            mFamilyGuardDefendTipsPreference.setVisible(false);
        }
        initPrefForRlm();
        initPreUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reveals the fixed sections together with the empty-state view, whereas showContent hides
     * that view.
     */
    public void showEmpty(boolean showCreateEmpty, boolean showRecommendEmpty) {
        if (mInstructionsPreference != null) {
            mInstructionsPreference.setVisible(true);
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.setVisible(true);
        }
        if (mOthersAppCategory != null) {
            mOthersAppCategory.setVisible(true);
        }
        if (mNullViewCategory != null) {
            mNullViewCategory.setVisible(true);
        }
        updateSearchView();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are ignored while the host ActivityMainActivity shows a dialog; the cast assumes
        // that host.
        if (preference == null || preference.getKey() == null || ((ActivityMainActivity) getActivity()).isDialogShowing()) {
            return false;
        }
        // The two fixed keys open the other-apps and restore screens. Any other key is a package
        // name and opens that app's settings for a result.
        if (preference.getKey().equals(MULTI_APP_OTHERS_APP)) {
            String titleStr = (String)preference.getTitle();
            Intent intent = new Intent(getContext(), ActivityOtherAppActivity.class);
            intent.putExtra("title", titleStr);
            startActivity(intent);
        } else if (preference.getKey().equals(MULTI_APP_ADVANCED_SETTINGS)) {
            String pkgName = preference.getKey();
            String title = (String) preference.getTitle();
            Intent intent = new Intent(getContext(), ActivityRestoreActivity.class);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("title", title);
            intent.putExtra("navigate_title_id", R.string.app_name);
            startActivity(intent);
        }else {
            String pkgName = preference.getKey();
            String title = (String)preference.getTitle();
            Intent intent = new Intent(getContext(), ActivitySettingsActivity.class);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("title", title);
            intent.putExtra("navigate_title_id", R.string.app_name);
            // The cast holds because app rows are MultiAppJumpPreference, a subclass of
            // COUIJumpPreference.
            CharSequence multiAppStatus = ((COUIJumpPreference)preference).getAssignment();
            if (multiAppStatus != null && multiAppStatus.length() > 0) {
                // Records the status shown at click time; e.g. an open row whose settings screen
                // returns pkgStatus true is then skipped by updatePreference.
                mLastClickStatus = getResources().getString(R.string.multi_app_open).equals(multiAppStatus);
            }
            mStartForResult.launch(intent);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFamilyGuardDefendTipsPreference == null) {
            mFamilyGuardDefendTipsPreference = findPreference(MULTI_APP_FAMILY_GUARD_DEFEND);
        }
        // Both restrictions are re-read on every resume, so a change made elsewhere applies when
        // the user returns.
        mFamilyGuardStatus = isInFamilyGuardDefend();
        mMinorStatus = isInMinorDefend();
        // The shared manager learns whether either restriction is active.
        MultiAppDataManager.getInstance().setInFamilyGuard(mFamilyGuardStatus || mMinorStatus);
        if (mFamilyGuardStatus || mMinorStatus) {
            if (mPrefCategory != null) {
                mPrefCategory.setEnabled(false);
            }
            // These two categories are expected to be non-null, having been set in initPreUI.
            mOthersAppCategory.setEnabled(false);
            mAdvancedCategory.setEnabled(false);
            mFamilyGuardDefendTipsPreference.setVisible(true);
            mFamilyGuardDefendTipsPreference.isMinorMode(mMinorStatus);
            setFamilyGuardIconState(true);
            getPreferenceScreen().addPreference(mFamilyGuardDefendTipsPreference);
        } else {
            getPreferenceScreen().removePreference(mFamilyGuardDefendTipsPreference);
            if (mPrefCategory != null) {
                mPrefCategory.setEnabled(true);
            }
            setFamilyGuardIconState(false);
            mAdvancedCategory.setEnabled(true);
            mOthersAppCategory.setEnabled(true);
        }
    }

    public boolean inFamilyGuardDefend() {
        // The setting is a bit field in which the multi-app restriction is the 0x100 bit. For
        // example, 0x101 counts as defended and 0x001 does not; a missing setting reads as 0.
        int sysValue = Settings.System.getInt(requireContext().getContentResolver(), "oplus_system_family_defend", 0);
        return (sysValue & FLAG_FAMILY_GUARD_DEFEND_MULTI_APP) != 0;
    }

    public boolean inMinorDefend() {
        // Only a stored value of exactly 1 counts; a missing setting reads as -1.
        return Settings.Secure.getInt(requireContext().getContentResolver(), "minors_mode_enabled", -1) == 1;
    }

    /**
     * The defend bit alone is not enough: the family-guard app's label must also resolve, because
     * the tips text names that app.
     */
    private boolean isInFamilyGuardDefend() {
        boolean inFamilyGuardDefend = inFamilyGuardDefend();
        if (inFamilyGuardDefend) {
            return mFamilyGuardDefendTipsPreference != null && !mFamilyGuardDefendTipsPreference.isFamilyGuardLabelEmpty();
        }
        return false;
    }

    private boolean isInMinorDefend() {
        // Also requires the tips row, since onResume shows it in this state.
        return inMinorDefend() && mFamilyGuardDefendTipsPreference != null;
    }

    public void showContent() {
        if (mPrefCategory != null) {
            mPrefCategory.setVisible(true);
        }
        if (mInstructionsPreference != null) {
            mInstructionsPreference.setVisible(true);
        }
        if (mOthersAppCategory != null) {
            mOthersAppCategory.setVisible(true);
        }
        if (mAdvancedCategory != null) {
            mAdvancedCategory.setVisible(true);
        }
        if (mNullViewCategory != null) {
            mNullViewCategory.setVisible(false);
        }
    }

    private void initPrefForRlm() {
        // Clears the manager's refresh flag, then registers the launcher that app-row clicks use.
        MultiAppDataManager.getInstance().setNeedRefresh(false);
        mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK is handled. The returned intent carries pkgName and pkgStatus,
                // and pkgStatus defaults to false when absent.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    String pkgName = intent.getStringExtra("pkgName");
                    boolean pkgStatus = intent.getBooleanExtra("pkgStatus", false);
                    LogUtils.e(TAG, "initPrefForRlm-onActivityResult pkgName=" + pkgName + "--pkgStatus=" + pkgStatus + "----mLastClickStatus=" + mLastClickStatus);
                    updatePreference(pkgStatus, pkgName);
                }
            }
        });
    }

    /**
     * Casts every row in the app category, so only MultiAppJumpPreference rows may live there.
     */
    private void setFamilyGuardIconState(boolean isFamilyGuardState) {
        if (mPrefCategory != null) {
            for (int i = 0; i < mPrefCategory.getPreferenceCount(); i++) {
                MultiAppJumpPreference pref = (MultiAppJumpPreference) mPrefCategory.getPreference(i);
                pref.setFamilyGuardStateForIcon(isFamilyGuardState);
            }
        }
    }

    /**
     * Rewrites the state and order of existing rows. Open apps take orders 0 to n-1 and closed
     * apps follow from n; e.g. with 2 open and 3 closed, the closed rows get orders 2, 3 and 4.
     */
    private void updatePrefUI(COUIPreferenceCategory prefCategory, List<MultiAppInfo> enabledList, List<MultiAppInfo> disabledList) {
        int loop = 0;
        if (!enabledList.isEmpty()) {
            loop = enabledList.size();
            for (int i = 0; i < enabledList.size(); i++) {
                MultiAppInfo info = enabledList.get(i);
                COUIJumpPreference pref = prefCategory.findPreference(info.getPackageName());
                if (pref != null) {
                    pref.setEnabled(true);
                    pref.setAssignment(getResources().getString(R.string.multi_app_open));
                    pref.setOrder(i);
                } else {
                    addMultiAppToPreference(prefCategory,  info, true, i);
                }
            }
        }
        if (!disabledList.isEmpty()) {
            for (int i = 0; i < disabledList.size(); i++) {
                MultiAppInfo info = disabledList.get(i);
                COUIJumpPreference pref = prefCategory.findPreference(info.getPackageName());
                if (pref != null) {
                    // Closed rows stay clickable unless the app itself is disabled.
                    pref.setEnabled(!info.isDisabled());
                    pref.setAssignment(getResources().getString(R.string.multi_app_close_I));
                    pref.setOrder(i + loop);
                } else {
                    addMultiAppToPreference(prefCategory, info, false, i + loop);
                }
            }
        }
    }

    /**
     * Skips the refresh when the returned status equals the one shown at click time. Otherwise it
     * refreshes only when the app category has rows and either the package has a row or
     * CustomHelper.isAppLimited() is true.
     */
    private void updatePreference(boolean curStatus, String pkgName) {
        if (curStatus == mLastClickStatus) {
            return;
        }
        LogUtils.d(TAG, "updatePreference");
        List<MultiAppInfo> appInfoList = MultiAppDataManager.getInstance().getRecommendMultiAppInfos();
        int countNum = mPrefCategory.getPreferenceCount();
        LogUtils.debugD(TAG, "appInfoList size==" + appInfoList.size());

        if (!appInfoList.isEmpty() && countNum > 0) {
            COUIJumpPreference pref = mPrefCategory.findPreference(pkgName);
            if (pref != null || CustomHelper.isAppLimited()) {
                addPreference(appInfoList, mPrefCategory);
            }
        }
    }

    public void setPresenter(ActivityMainContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
