/*
 * Builds the notebook settings screen: it picks the default personal and business notebooks and
 * shows a count-and-size summary of offline notebooks. onCreate loads one of three preference
 * layouts by account type and wires the default-notebook rows to a notebook picker. The picker's
 * result comes back through onActivityResult, which saves the chosen notebook and may start a
 * sync. onResume calls refreshOfflineNotebookViews, which either shows offline sizes gathered in
 * the background with RxJava or turns the personal row into an upgrade prompt when the offline
 * feature is unavailable. Background work hands results to the main thread through mHandler or
 * observeOn, and mIsDestroyed stops late results from touching rows.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.notebookstack.NotebookStackActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger(NotebooksPreferenceFragment.class);
    /**
     * Used as the label argument of the "internal_android_click" analytics events sent by both
     * default-notebook click listeners.
     */
    public static final String GA_NAME = "NotebooksPreferenceFragment";

    /**
     * Assigned in onCreate before any early return; getSummary needs it to format the notebook
     * count.
     */
    public Plurr mPlurr;
    public Context mApplicationContext;

    /**
     * Null for business-only accounts, and also when onCreate finishes early, so every use is
     * null-checked.
     */
    public EvernotePreference mPersonalOfflineNbPref;
    /**
     * Set only for business users; its non-null state is what makes refresh and update show the
     * business offline row.
     */
    public EvernotePreference mBusinessOfflineNbPref;

    /**
     * Stays null for business-only accounts, whose layout is never searched for the personal row.
     */
    public Preference mDefaultNotebook;
    public Preference mDefaultBusinessNotebook;

    /**
     * Set in onDestroy(), so that notebook titles loaded in the background thread started in onCreate()
     * are no longer applied to mDefaultNotebook or mDefaultBusinessNotebook.
     */
    public boolean mIsDestroyed = false;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment; the
     * title loader in onCreate posts its results here.
     */
    public Handler mHandler = new Handler();

    /**
     * Emits one size per offline notebook GUID of the account. isLinked picks linked or local
     * notebooks, and the last flag is passed to the GUID query. Each size is read in its own
     * fromCallable on the io scheduler. flatMap runs at most 4 lookups at once, with delayErrors
     * false, so sizes come in completion order rather than GUID order, and the first failed lookup
     * ends the stream.
     */
    public static Observable<Long> getOfflineNotebookSizes(
            @NonNull AppAccount account,
            final boolean isLinked,
            boolean explicitlyMarkedForOfflineOnly) {
        return account.notebooks()
                .getOfflineNotebookGuids(isLinked, explicitlyMarkedForOfflineOnly)
                .flatMap(new Function<String, ObservableSource<? extends Long>>() {
                    @Override
                    public ObservableSource<? extends Long> apply(final String nbGuid) throws Exception {
                        return Observable.fromCallable(new Callable<Long>() {
                            @Override
                            public Long call() throws Exception {
                                return account.notebooks().getNotebookSize(nbGuid, isLinked);
                            }
                        }).subscribeOn(Schedulers.io());
                    }
                }, false, 4);
    }

    /**
     * Joins the business name and the account name with an en dash; used as the title of both
     * business rows.
     */
    public final String getBusinessContextTitle() {
        return getAccount().info().getBusinessName() + "–" + getAccount().info().getName();
    }

    /**
     * Used as the personal row title only when business rows are also shown, to tell the two
     * contexts apart.
     */
    public final String getPersonalContextTitle() {
        return getAccount().info().getDisplayUsername();
    }

    /**
     * Maps list of total notebook sizes to a single summary string
     * Example:
     * The list is: (0, 500, 100, 20000)
     * The summary String is: 4 notebooks · 20.6 KB
     */
    public final Function<List<Long>, String> getSummary() {
        return new Function<List<Long>, String>() {
            @Override
            public String apply(List<Long> nbSizes) {
                // Sums every size with no overflow check; an empty list gives 0 and a count of
                // "0".
                long totalNotesInNotabooksSize = 0;
                for (long notebookContentSize : nbSizes) {
                    totalNotesInNotabooksSize += notebookContentSize;
                }

                // The "N" placeholder in the plural resource gets the list size, so the count is
                // one per emitted size, not one per distinct notebook.
                String notebooksCount = mPlurr.format(R.string.plural_notebooks, "N", String.valueOf(nbSizes.size()));
                String contentSize = Utils.getFriendlySize(totalNotesInNotabooksSize);
                return notebooksCount + " · " + contentSize;
            }
        };
    }

    /**
     * Opens NotebookStackActivity on the notebooks fragment for the given account. The request
     * timestamp comes from System.currentTimeMillis at launch time.
     */
    public final void launchOfflineNotebookScreen(@NonNull AppAccount account) {
        Intent mainIntent = new Intent();
        mainIntent.putExtra("FRAGMENT_ID", FragmentIDs.NOTEBOOKS);
        mainIntent.putExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME", System.currentTimeMillis());
        // True when the target account is not the account manager's current one, for example when
        // a legacy personal account is swapped for its business account; the extra tells the stack
        // activity to restore the user context after multi-select.
        mainIntent.putExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", !account.equals(Global.accountManager().getAccount()));
        Global.accountManager().putAccount(mainIntent, account);
        mainIntent.setClass(mActivity, NotebookStackActivity.class);
        mActivity.startActivity(mainIntent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes match the listeners in onCreate: 1 is the business default-notebook picker
        // and 2 is the personal one. Every other code falls through to super unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String guid = data.getStringExtra("EXTRA_NB_GUID");
                    final String title = data.getStringExtra("EXTRA_NB_TITLE");
                    // A cancelled pick, a missing extra or an empty title leaves settings and
                    // summaries as they were.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(guid)) {
                        break;
                    }
                    mDefaultBusinessNotebook.setSummary(title);
                    AppAccount account = getAccount();
                    AppAccountInfo info = account.info();
                    // Both the local default and the account default are set to the same GUID
                    // before any sync decision.
                    info.setLocalDefaultBusinessNotebook(guid);
                    info.setDefaultBusinessNotebook(guid);

                    // For business only user, this triggers syncing
                    if (info.isUserBusinessOnlyAccount() && account.notebooks().markDirty(guid, true)) {
                        SyncService.startSync(mActivity, null, "Default biz notebook," + getClass().getName());
                    } else {
                        info.setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String guid = data.getStringExtra("EXTRA_NB_GUID");
                    final String title = data.getStringExtra("EXTRA_NB_TITLE");
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(guid)) {
                        break;
                    }
                    // The summary is updated at once on the main thread, while the store writes
                    // below run on a new thread.
                    if (mDefaultNotebook != null) {
                        mDefaultNotebook.setSummary(title);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppAccount account = getAccount();
                            AppAccountInfo info = account.info();
                            info.setLocalDefaultNotebook(guid);
                            info.setDefaultNotebookGuid(guid);
                            // notebook must be at least marked dirty in order to trigger upsync
                            final boolean doSync = account.notebooks().markDirty(guid, false);
                            if (doSync) {
                                SyncService.startSync(mActivity, null, "Default notebook," + getClass().getName());
                            }
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
        // Runs for every request code, including the early breaks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used to look up the Plurr
        // component.
        mApplicationContext = mActivity.getApplicationContext();
        PlurrComponent plurrComponent = Components.INSTANCE.find(mApplicationContext, PlurrComponent.class);
        mPlurr = plurrComponent.plurr();

        // With no valid account the activity finishes before any layout loads, so every preference
        // field stays null.
        if (!getAccount().isValid()) {
            ToastUtils.showToast(R.string.active_account_not_found, Toast.LENGTH_SHORT);
            mActivity.finish();
            return;
        }

        AppAccountInfo accountInfo = getAccount().info();
        // Checked on its own: a business user who cannot access business still gets the business
        // row and title but no picker listener.
        boolean userIsBusiness = accountInfo.canAccessBusiness();
        int xmlId = R.xml.notebooks_preferences;
        // The business-only check comes first, so such accounts get the _bo layout even if
        // isUserBusiness is also true.
        if (accountInfo.isUserBusinessOnlyAccount()) {
            xmlId = R.xml.notebooks_preferences_bo;
        } else if (accountInfo.isUserBusiness()) {
            xmlId = R.xml.notebooks_preferences_business;
        }

        addPreferencesFromResource(xmlId);

        if (!accountInfo.isUserBusinessOnlyAccount()) {
            mPersonalOfflineNbPref = (EvernotePreference) findPreference("OFFLINE_NOTEBOOKS_PERSONAL");
        }
        if (accountInfo.isUserBusiness()) {
            mBusinessOfflineNbPref = (EvernotePreference) findPreference("OFFLINE_NOTEBOOKS_BUSINESS");
            mDefaultBusinessNotebook = findPreference("DEFAULT_BUSINESS_NOTEBOOK");
            // Requires both isUserBusiness (the outer test) and canAccessBusiness.
            if (userIsBusiness) {
                mDefaultBusinessNotebook
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Intent mNotebookPickerIntent = new Intent();
                                mNotebookPickerIntent.setClass(mActivity, NotebookPickerActivity.class);
                                mNotebookPickerIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                                mNotebookPickerIntent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                                mNotebookPickerIntent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                                // Puts the legacy business account into the intent when one is
                                // available, so the picker lists that account's notebooks.
                                Global.accountManager().putAccount(mNotebookPickerIntent,
                                        AppAccountManagerUtil.getLegacyBusinessAccountIfAvailable(getAccount()));

                                String eventName = "change_default_business_notebook";
                                String gaAction = "changeDefaultBusinessNotebookClicked";
                                GATracker.trackEvent("settings", "notebooks", eventName, 0L);
                                // The current default preselects it in the picker; when none is
                                // set the event is logged as a "set" click instead of a "change"
                                // click.
                                String defaultNBGuid = accountInfo.getDefaultBusinessNotebook();
                                if (!TextUtils.isEmpty(defaultNBGuid)) {
                                    mNotebookPickerIntent.putExtra("EXTRA_SELECTED_NB_GUID", defaultNBGuid);
                                } else {
                                    gaAction = "setDefaultBusinessNotebookClicked";
                                }
                                GATracker.trackEvent("internal_android_click", GA_NAME, gaAction, 0L);
                                // Request code 1 sends the result to the business branch of
                                // onActivityResult.
                                startActivityForResult(mNotebookPickerIntent, 1);
                                return true;
                            }
                        });
            }
            mDefaultBusinessNotebook.setTitle(getBusinessContextTitle());
            // Cleared here and later filled by the background title lookup, so no stale summary
            // shows while it loads.
            mDefaultBusinessNotebook.setSummary(null);
        }

        if (!accountInfo.isUserBusinessOnlyAccount()) {
            mDefaultNotebook = findPreference("DEFAULT_PERSONAL_NOTEBOOK");
            mDefaultNotebook
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent mNotebookPickerIntent = new Intent();
                            mNotebookPickerIntent.setClass(mActivity, NotebookPickerActivity.class);
                            mNotebookPickerIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                            mNotebookPickerIntent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                            Global.accountManager().putAccount(mNotebookPickerIntent,
                                    AppAccountManagerUtil.getLegacyPersonalAccountIfAvailable(getAccount()));
                            String eventName = "change_default_personal_notebook";
                            String gaAction = "changeDefaultNotebookClicked";
                            GATracker.trackEvent("settings", "notebooks", eventName, 0L);
                            String defaultNBGuid = accountInfo.getDefaultPersonalNotebook();
                            if (!TextUtils.isEmpty(defaultNBGuid)) {
                                mNotebookPickerIntent.putExtra("EXTRA_SELECTED_NB_GUID", defaultNBGuid);
                            } else {
                                gaAction = "setDefaultNotebookClicked";
                            }
                            GATracker.trackEvent("internal_android_click", GA_NAME, gaAction, 0L);
                            // Request code 2 sends the result to the personal branch of
                            // onActivityResult.
                            startActivityForResult(mNotebookPickerIntent, 2);
                            return true;
                        }
                    });

            // Only business users see the account's display name as the title; others see the
            // generic resource string.
            if (userIsBusiness) {
                mDefaultNotebook.setTitle(getPersonalContextTitle());
            } else {
                mDefaultNotebook.setTitle(R.string.default_personal_notebook);
            }
            mDefaultNotebook.setSummary(null);
        }

        // Non-business users never look up a business notebook, even if one is stored.
        final String defaultBNb = accountInfo.isUserBusiness() ? accountInfo.getDefaultBusinessNotebook()
                : null;
        final String defaultPNb = accountInfo.getDefaultPersonalNotebook();
        // The thread starts only if at least one default GUID is set; each title is looked up and
        // posted on its own.
        if (!TextUtils.isEmpty(defaultBNb) || !TextUtils.isEmpty(defaultPNb)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(defaultBNb)) {
                        // A null info, such as for an unknown GUID, leaves the summary blank.
                        NotebookUtil.LinkedNotebookInfo nbInfo = getAccount().notebooks().getNotebookInfo(defaultBNb);
                        if (nbInfo != null) {
                            final String title = nbInfo.mTitle;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The post may run after onDestroy, so the flag and null check
                                    // keep it from writing to a destroyed screen's rows.
                                    if (!mIsDestroyed && mDefaultBusinessNotebook != null) {
                                        mDefaultBusinessNotebook.setSummary(title);
                                    }
                                }
                            });
                        }
                    }
                    if (!TextUtils.isEmpty(defaultPNb)) {
                        // Personal titles come from notebook meta info, while business titles come
                        // from linked-notebook info above.
                        NotebookUtil.NotebookMetaInfo nbMetaInfo = getAccount().notebooks()
                                .getNotebookMetaInfo(defaultPNb);
                        if (nbMetaInfo != null) {
                            final String title = nbMetaInfo.mNotebookName;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mIsDestroyed && mDefaultNotebook != null) {
                                        mDefaultNotebook.setSummary(title);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so any post that runs later already sees the fragment as destroyed.
        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/notebooksSettings");
        // Called on every resume, so sizes and listeners are rebuilt each time the screen becomes
        // visible again.
        refreshOfflineNotebookViews();
    }

    public void refreshOfflineNotebookViews() {
        final AppAccount account = getAccount();
        // The feature check decides between live offline summaries and the upgrade prompt on the
        // personal row.
        if (Global.features().isFeatureAvailable(mActivity, FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, account)) {
            updateOfflineNotebookViews();

            if (mBusinessOfflineNbPref != null) {
                mBusinessOfflineNbPref.setTitle(getBusinessContextTitle());
                mBusinessOfflineNbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppAccount accountToLaunch = null;
                        // For a legacy business user in personal context, the business row opens
                        // the linked legacy business account; otherwise, or if none is found, it
                        // opens the current account.
                        if (account.info().isUserLegacyBusinessAccount() && account.isPersonalContext()) {
                            accountToLaunch = AppAccountManagerUtil.getLegacyBusinessAccountIfAvailable(account);
                        }
                        launchOfflineNotebookScreen((accountToLaunch == null) ? account : accountToLaunch);
                        return true;
                    }
                });
                // The personal row shows the account display name only when a business row sits
                // beside it; otherwise it gets the generic offline title.
                if (mPersonalOfflineNbPref != null) {
                    mPersonalOfflineNbPref.setTitle(getPersonalContextTitle());
                }
            } else if (mPersonalOfflineNbPref != null) {
                mPersonalOfflineNbPref.setTitle(R.string.offline_notebooks_pref_title);
            }

            if (mPersonalOfflineNbPref != null) {
                // Removes any upgrade badge added by an earlier resume when the feature was
                // unavailable.
                mPersonalOfflineNbPref.disableUpsellBadge();
                mPersonalOfflineNbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppAccount accountToLaunch = null;
                        // The mirror case: a legacy business user in business context has the
                        // personal row open the legacy personal account.
                        if (account.info().isUserLegacyBusinessAccount() && account.isBusinessContext()) {
                            accountToLaunch = AppAccountManagerUtil.getLegacyPersonalAccountIfAvailable(account);
                        }
                        launchOfflineNotebookScreen((accountToLaunch == null) ? account : accountToLaunch);
                        return true;
                    }
                });
            }
        } else {
            // The upgrade target is the account's next service level; the same value goes to the
            // badge and to the upgrade activity.
            final ServiceLevel targetServiceLevel = account.info().getNextServiceLevel();
            // Only the personal row gets the upsell; the business row's title and listener are
            // left untouched in this branch.
            if (mPersonalOfflineNbPref != null) {
                mPersonalOfflineNbPref.setTitle(R.string.offline_notebooks_pref_title);
                mPersonalOfflineNbPref.setSummary(R.string.offline_notebooks_pref_message);
                mPersonalOfflineNbPref.enableUpsellBadge(mActivity, targetServiceLevel,
                        "perm_offline_button_settings", "OFFLINE");
                mPersonalOfflineNbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mActivity.startUpgradeActivity(targetServiceLevel,
                                "perm_offline_button_settings", "OFFLINE");
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Runs two independent pipelines, each collecting sizes into a list, turning the list into a
     * summary string and delivering it on the main thread while the activity is visible. For
     * example, sizes 1024 and 2048 give a total of 3072, so the text reads "2 notebooks · "
     * followed by Utils.getFriendlySize(3072).
     */
    public final void updateOfflineNotebookViews() {
        final Function<List<Long>, String> getSummary = getSummary();
        // The personal summary merges local and linked notebooks, both with the explicit-only flag
        // false, so its count covers both sets.
        Observable<Long> localNotebookSizes = getOfflineNotebookSizes(getAccount(), false, false);
        Observable<Long> linkedNotebookSizes = getOfflineNotebookSizes(getAccount(), true, false);
        // merge lets both sources run at once; toList waits for both to complete before a single
        // summary is built.
        Observable.merge(localNotebookSizes, linkedNotebookSizes)
                .toList()
                .map(getSummary)
                .compose(Transformers.<String>bindSingleWhileVisible(mActivity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String nbSummary) throws Exception {
                        if (mPersonalOfflineNbPref != null) {
                            mPersonalOfflineNbPref.setSummary(nbSummary);
                        }
                    }
                });

        if (mBusinessOfflineNbPref != null) {
            // The business summary counts only linked notebooks, with the explicit-only flag set
            // to true.
            Observable<Long> linkedNotebookSizesWhychecksAlsoForSingleNoteOffline = getOfflineNotebookSizes(getAccount(), true, true);
            linkedNotebookSizesWhychecksAlsoForSingleNoteOffline
                    .toList()
                    .map(getSummary)
                    .compose(Transformers.<String>bindSingleWhileVisible(mActivity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String nbSummary) {
                            mBusinessOfflineNbPref.setSummary(nbSummary);
                        }
                    });
        }
    }
}
