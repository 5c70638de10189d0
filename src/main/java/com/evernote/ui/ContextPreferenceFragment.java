/*
 * Shows the settings for related-content ("context") sources: an upsell view for accounts that are
 * not eligible, or a checkbox per source, grouped into People and Articles categories, once the
 * sources have been fetched in the background. Each onStart builds a fresh preference screen and
 * shows the loading view. If the user has just come back from the premium purchase flow, it first
 * refreshes user and premium info on a worker thread; otherwise it refreshes at once. Checkbox
 * clicks go to ContextManager, whose success callback records the new state, and onStop compares
 * those records with a snapshot taken after the fetch to log analytics events. The LinkedIn source
 * needs authentication through a result-returning activity, and a flag defers checking it when the
 * source list is not loaded yet.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.context.ContextManager;
import com.evernote.context.ContextSourceNameLocaleHelper;
import com.evernote.context.ContextSubscribeForMoreView;
import com.evernote.context.ContextUpsellView;
import com.evernote.context.GetContextSourcesPrefsAsyncTask;
import com.evernote.context.RelatedResultCache;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.utility.RelatedContentSourcePreference;
import com.evernote.util.ActionTracker;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ImageUtils;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContextPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger("ContextPreferenceFragment");

    /**
     * Recreated on every onStart, so nothing attached in an earlier start carries over; the global
     * category and both source categories hang off it, and it is installed with
     * setPreferenceScreen only after the fetch callback has run.
     */
    public PreferenceScreen mRoot;
    public ListView mPreferencesListView;
    public EvernoteCheckBoxPreference mContextGlobalToggle;
    public GetContextSourcesPrefsAsyncTask.GetContextSourcesPrefsInterface mGetContextPrefsInterface;
    /**
     * Filled by loadPreferences for every fetched source, including article sources that China
     * profiles never see; setPreferenceClickListeners, loadFavicons and
     * setLinkedInPreferenceChecked look checkboxes up here by source id.
     */
    public HashMap<String, EvernoteCheckBoxPreference> mSourceIdToCheckboxMap = new HashMap<>();
    /**
     * Populated alongside mSourceIdToCheckboxMap with the fetched preference object for each
     * source id; a repeated source id keeps the last entry.
     */
    public HashMap<String, RelatedContentSourcePreference> mSourceIdToRelatedContentMap = new HashMap<>();
    public AppAccount mAccount;
    public List<RelatedContentSourcePreference> mRelatedContentSourcePreferenceList;
    public EvernotePreferenceCategory mContextGlobalCategory;
    public EvernotePreferenceCategory mArticlesCategory;
    public EvernotePreferenceCategory mPeopleCategory;
    /**
     * Read from the account on each refresh; when true, article sources are hidden, the subscribe
     * footer is not added and the global toggle uses the alternate summary string.
     */
    public boolean mIsChina;
    public GetContextSourcesPrefsAsyncTask mGetContextPrefsAsyncTask;
    public int mIconSize;
    /**
     * Starts with "profile.", so loadPreferences files this source under the People category.
     */
    public static final String LINKED_IN_SOURCE_ID = "profile.linkedin";
    /**
     * Set when a successful LinkedIn sign-in arrives before the source list is loaded; the fetch
     * callback applies the check and then resets it, so it fires once.
     */
    public boolean mSetLinkedInPreferenceChecked;
    public View mPreferencesView;
    public View mLoadingPreferencesView;
    public View mContextUpsellContainerView;
    public ContextUpsellView mContextUpsellView;
    /**
     * Set when the upsell is clicked and written to the saved state, so a fragment recreated while
     * the purchase flow was open still knows to refresh premium info on its next onStart.
     */
    public boolean mUserLeftFragmentToPurchasePremium;
    /**
     * Snapshot of each source's activation state taken right after a successful fetch; compared
     * with the change map in onStop and cleared there.
     */
    public Map<String, Boolean> mOriginalSourceIdActivatedStateMap = new HashMap<>();
    /**
     * Written only by the success callback of ContextManager, so it holds the latest confirmed
     * state per source since the last snapshot.
     */
    public Map<String, Boolean> mSourceIdActivatedChangeMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the account carried by the hosting activity's intent, or the active account; this
        // one is passed to the fetch task and to every activation request.
        mAccount = Global.accountManager().getAccountOrActive(mActivity.getIntent());

        // Restores the purchase flag saved under the same key in onSaveInstanceState; defaults to
        // false on a first creation.
        if(savedInstanceState != null) {
            mUserLeftFragmentToPurchasePremium = savedInstanceState.getBoolean("mUserLeftFragmentToPurchasePremium", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.context_preference_fragment, container, false);

        mPreferencesView = rootView.findViewById(R.id.preferences_view);
        mContextUpsellContainerView = rootView.findViewById(R.id.context_upsell_container_view);
        mContextUpsellView = (ContextUpsellView) rootView.findViewById(R.id.context_upsell_view);
        mLoadingPreferencesView = rootView.findViewById(R.id.loading_preferences_view);

        // android.R.id.list is the id the platform preference framework looks up for its list, so
        // the preference screen renders into this ListView.
        mPreferencesListView = (ListView) rootView.findViewById(android.R.id.list);
        initListViewPadding(mPreferencesListView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only a task that is still running is cancelled; a pending or finished task is left as
        // is.
        if(mGetContextPrefsAsyncTask != null && mGetContextPrefsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetContextPrefsAsyncTask.cancel(true);
            mGetContextPrefsAsyncTask = null;
        }
        // Drops this fragment's own references to both callback objects; the fetch task keeps the
        // interface it was given in its constructor.
        mSetRelatedContentInterface = null;
        mGetContextPrefsInterface = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mUserLeftFragmentToPurchasePremium", mUserLeftFragmentToPurchasePremium);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // clearPreferenceCategories must follow this, so the category fields are nulled and
        // loadPreferences builds new categories for the new screen instead of taking its
        // duplicate-call path.
        mRoot = getPreferenceManager().createPreferenceScreen(mActivity);
        // The dimension is in pixels and is truncated to an int; it sizes the source checkboxes'
        // icons and the global toggle.
        mIconSize = (int) mActivity.getResources().getDimension(R.dimen.context_settings_favicon_image_size);

        clearPreferenceCategories();

        LOGGER.debug("onStart - mUserLeftFragmentToPurchasePremium = " + mUserLeftFragmentToPurchasePremium);

        // Only the loading view is shown until refreshContextPreferencesView picks either the
        // upsell or the preference list.
        mPreferencesView.setVisibility(View.GONE);
        mContextUpsellContainerView.setVisibility(View.GONE);
        mLoadingPreferencesView.setVisibility(View.VISIBLE);

        // we want to refresh the UI without pulling from the server, unless we know we might be eligible from a premium upgrade; otherwise we refresh data from the server below
        if (mUserLeftFragmentToPurchasePremium) {

            // set back to false; else if the user presses the back button from the premium upsell flow, we'll get into an infinite loop
            mUserLeftFragmentToPurchasePremium = false;

            // The premium refresh calls the service, so it runs on its own thread; an exception is
            // logged and swallowed, and the feature check below then uses whatever account info is
            // stored.
            new Thread() {
                @Override
                public void run() {

                    // trigger sync to refresh user and premium info; this makes it so we can check for CONTEXT feature availability in isEligibleForContext()
                    try {
                        SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(mActivity, getAccount().info()));
                    } catch (Exception exception) {
                        LOGGER.error("onStart/run - exception thrown when calling refreshUserAndPremiumInfo: ", exception);
                    }

                    // verify account is valid (must be done after refresh, since the refresh potentially updates the premium attributes)
                    if(!getAccount().isValid()) {
                        LOGGER.warn("onStart/run - accountInfo is null; returning false");
                    }

                    // Checked after the refresh so a just-completed upgrade counts; the completion
                    // event is tracked only when the feature is now available.
                    final boolean userIsNowPremium = Global.features().isFeatureAvailable(FeatureUtil.FeatureList.CONTEXT, getAccount());
                    LOGGER.debug("onStart - userIsNowPremium = " + userIsNowPremium);
                    if (userIsNowPremium) {
                        GATracker.trackEvent("context", "context_upsell_completed", "context_settings_upsell");
                    }

                    // update views; try to run on UI thread, if there is one
                    if(mActivity != null) {
                        // Views may only be touched on the UI thread, and the fragment can have
                        // been detached during the network call, so the refresh runs only if it is
                        // still added and not being removed.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !isRemoving()) {
                                    refreshContextPreferencesView();
                                }
                            }
                        });
                    }
                    else{
                        LOGGER.warn("onStart/run - attempted to call refreshContextPreferencesView on UI thread, but mActivity is null!");
                    }
                }
            }.start();
        }
        else{
            // No server refresh here; eligibility is judged from the account info already stored.
            refreshContextPreferencesView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Each source whose last confirmed state differs from the snapshot yields one enable or
        // disable event. Example: a source that starts on and is turned off and then on again ends
        // with true in the change map, equal to the snapshot, so no event is logged.
        Iterator<Map.Entry<String, Boolean>> it = mSourceIdActivatedChangeMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, Boolean> pairs = it.next();
            String sourceId = pairs.getKey();
            Boolean newActivatedState = pairs.getValue();

            if(mOriginalSourceIdActivatedStateMap.get(sourceId) != newActivatedState) {
                if (newActivatedState) {
                    GATracker.trackEvent("context", "context_preference_changed", "enable_" + sourceId);
                } else {
                    GATracker.trackEvent("context", "context_preference_changed", "disable_" + sourceId);
                }
            }
        }
        // Both maps are emptied so the next start begins with a fresh snapshot and no stale
        // changes.
        mOriginalSourceIdActivatedStateMap.clear();
        mSourceIdActivatedChangeMap.clear();
    }

    /**
     * Empties each existing category, detaches it from the root and nulls the field, which lets
     * loadPreferences build fresh categories on the next fetch.
     */
    public final void clearPreferenceCategories() {
        // A category is cleared whenever it exists.
        if (mArticlesCategory != null) {
            mArticlesCategory.removeAll();
            mRoot.removePreference(mArticlesCategory);
            mArticlesCategory = null;
        }

        if (mPeopleCategory != null) {
            mPeopleCategory.removeAll();
            mRoot.removePreference(mPeopleCategory);
            mPeopleCategory = null;
        }
    }

    /**
     * Chooses between the upsell and the source list from the account's eligibility, and in the
     * eligible case starts the background fetch whose callbacks build the preference screen.
     */
    public void refreshContextPreferencesView() {
        mIsChina = mActivity.getAccount().info().isChinaProfile();

        boolean isEligibleForContext = ContextManager.getInstance().isEligibleForContext(mActivity.getAccount());

        LOGGER.debug("refreshContextPreferencesView - called; isEligibleForContext = " + isEligibleForContext);

        // Ineligible accounts get the upsell: the preferences container stays visible because the
        // upsell container is shown in it, and the loading view is hidden.
        if (!ContextManager.getInstance().isEligibleForContext(mActivity.getAccount())) {
            mPreferencesView.setVisibility(View.VISIBLE);
            mContextUpsellContainerView.setVisibility(View.VISIBLE);
            mLoadingPreferencesView.setVisibility(View.GONE);

            mContextUpsellView.prepareForShowingInSettings(mActivity);
            mContextUpsellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(getAccount().info()), "accepted_upsell", "perm_context_footer_settings");
                    String action = "action.tracker.upgrade_to_premium";
                    ActionTracker.logEntryPoint(mActivity, "contextSettings", action);

                    // Set before the purchase activity starts, so onSaveInstanceState captures it
                    // and the next onStart refreshes premium info before judging eligibility
                    // again.
                    mUserLeftFragmentToPurchasePremium = true;

                    Intent intent = TierCarouselActivity.generateIntent(getAccount(),
                            mActivity,
                            true,
                            ServiceLevel.PREMIUM,
                            "perm_context_footer_settings");
                    TierCarouselActivity.addHighlightedFeatureToIntent(intent, "CONTEXT");
                    startActivity(intent);
                }
            });

            // Runs each time this branch runs, which is every onStart while the account stays
            // ineligible.
            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(getAccount().info()), "saw_upsell", "perm_context_footer_settings");
        }
        else{
            // Eligible accounts see the loading view until one of the two fetch callbacks below
            // swaps it for the list.
            mPreferencesView.setVisibility(View.GONE);
            mContextUpsellContainerView.setVisibility(View.GONE);
            mLoadingPreferencesView.setVisibility(View.VISIBLE);

            mGetContextPrefsInterface = new GetContextSourcesPrefsAsyncTask.GetContextSourcesPrefsInterface() {
                @Override
                public void contextSourcesPrefsFetched(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList) {
                    // The fetch may finish after the fragment has been detached; in that case
                    // nothing is built and the loading view stays.
                    if (isAdded() && !isRemoving()) {
                        // The toggle is always built enabled here; its checked state then decides
                        // which source categories are shown.
                        setupGlobalContextToggle(true);

                        mRelatedContentSourcePreferenceList = relatedContentSourcePreferenceList;

                        // add this later to ensure that it's added to the bottom of the list view
                        if (!mIsChina) {
                            addSubscribeFooterToListView();
                        }

                        // Builds a checkbox for every source; categories are attached to the root
                        // inside loadPreferences and again when context is enabled. Click
                        // listeners and favicons need the checkbox map this fills, so it must run
                        // first.
                        loadPreferences(ContextManager.getInstance().isContextEnabled(mActivity.getAccount()));
                        loadFavicons();
                        setPreferenceClickListeners();
                        // Aligns the categories with the toggle's checked state: unchecked removes
                        // both categories from the root.
                        setEnabledForContextCategories(mContextGlobalToggle.isChecked());

                        // Installs the fully built root; earlier steps only changed the detached
                        // screen.
                        setPreferenceScreen(mRoot);

                        // cache the "original" map values; we will compare these values to mSourceIdActivatedChangeMap in onStop(), when we'll log context actions
                        mOriginalSourceIdActivatedStateMap = getSourceIdActivatedStateMap();

                        // Applies a LinkedIn check that arrived before the list existed, now that
                        // its checkbox is in the map.
                        if (mSetLinkedInPreferenceChecked) {
                            setLinkedInPreferenceChecked();
                            mSetLinkedInPreferenceChecked = false;
                        }

                        mPreferencesView.setVisibility(View.VISIBLE);
                        mLoadingPreferencesView.setVisibility(View.GONE);
                    } else {
                        LOGGER.warn("refreshContextPreferencesView/contextSourcesPrefsFetched - fragment is not attached; aborting!");
                    }
                }

                @Override
                public void errorFetchingSourcePrefs() {
                    // With no source list, the screen shows only the toggle and an offline
                    // message; mRelatedContentSourcePreferenceList keeps whatever it held before.
                    setupGlobalContextToggle(true);
                    loadPreferencesForOfflineMode();

                    setPreferenceScreen(mRoot);

                    mPreferencesView.setVisibility(View.VISIBLE);
                    mLoadingPreferencesView.setVisibility(View.GONE);
                }
            };
            // Kept in a field so onDestroy can cancel it while it runs.
            mGetContextPrefsAsyncTask = new GetContextSourcesPrefsAsyncTask(mAccount, mGetContextPrefsInterface);
            mGetContextPrefsAsyncTask.execute();
        }
    }

    /**
     * Requires a fetched source list; a null list throws. If two sources share an id, the later
     * one's state wins.
     */
    public Map<String, Boolean> getSourceIdActivatedStateMap() {
        HashMap<String, Boolean> map = new HashMap<>();
        for(RelatedContentSourcePreference pref : mRelatedContentSourcePreferenceList) {
            map.put(pref.getSourceId(), pref.isActivated());
        }
        return map;
    }

    /**
     * Adds, once per ListView, a footer whose click opens the account's context settings page in a
     * web activity.
     */
    public void addSubscribeFooterToListView() {
        if(mActivity == null) {
            LOGGER.error("addSubscribeFooterToListView - mActivity is null; aborting!");
            return;
        }

        // only add the footer once; other calls to addSubscribeFooterToListView are no-ops
        if(mPreferencesListView.getFooterViewsCount() > 0) {
            LOGGER.debug("addSubscribeFooterToListView - footer already added; aborting!");
            return;
        }

        // add the subscribe footer view to the preferences list view
        LayoutInflater inflater = SystemService.layoutInflater(mActivity);
        ContextSubscribeForMoreView subscribeForMoreView = (ContextSubscribeForMoreView) inflater.inflate(R.layout.context_subscribe_for_more_view, mPreferencesListView, false);
        subscribeForMoreView.prepareForShowing(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActivity == null) {
                    LOGGER.error("addSubscribeFooterToListView/onClick - mActivity is null; aborting!");
                    return;
                }

                LOGGER.debug("addSubscribeFooterToListView/onClick - opening webpage to context source preferences");

                // The URL is built only for a valid account; any throwable from building it or
                // starting the activity is logged and swallowed, so the click just does nothing.
                try {
                    if (getAccount().isValid()) {
                        String baseUrl = getAccount().info().getServiceUrl();
                        String contextSystemPrefsUrl = ServiceURLs.getContextSettingsUrl(baseUrl);
                        Intent intent = WebActivity.createWebActivityIntent(mActivity, Uri.parse(contextSystemPrefsUrl));
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LOGGER.warn("Error during open context settings url:", t);
                }
            }
        });
        mPreferencesListView.addFooterView(subscribeForMoreView);
    }

    /**
     * Only detaches the categories; their checkboxes and the fields stay, so
     * addContextSourcesToPreferenceRoot can reattach them unchanged.
     */
    public final void removeContextSourcesFromPreferenceRoot() {
        if (mArticlesCategory != null) {
            mRoot.removePreference(mArticlesCategory);
        }

        if (mPeopleCategory != null) {
            mRoot.removePreference(mPeopleCategory);
        }
    }

    /**
     * Attaches only categories with at least one checkbox, so a China profile, whose Articles
     * category stays empty, never shows an empty Articles header.
     */
    public final void addContextSourcesToPreferenceRoot() {
        if (mArticlesCategory != null && mArticlesCategory.getPreferenceCount() > 0) {
            mRoot.addPreference(mArticlesCategory);
        }

        if (mPeopleCategory != null && mPeopleCategory.getPreferenceCount() > 0) {
            mRoot.addPreference(mPeopleCategory);
        }
    }

    /**
     * Called with the toggle's state after a fetch and on every toggle click.
     */
    public void setEnabledForContextCategories(boolean enabled) {
        if (!enabled) {
            removeContextSourcesFromPreferenceRoot();
        }
        else {
            addContextSourcesToPreferenceRoot();
        }
    }

    /**
     * Gives each source's checkbox a listener; every source must already have a checkbox in
     * mSourceIdToCheckboxMap, which loadPreferences ensures on a fresh build.
     */
    public void setPreferenceClickListeners() {
        for (RelatedContentSourcePreference pref : mRelatedContentSourcePreferenceList) {
            final String sourceId = pref.getSourceId();
            final String sourceName = pref.getSourceName();
            final EvernoteCheckBoxPreference evernoteCheckBoxPreference = mSourceIdToCheckboxMap.get(pref.getSourceId());
            evernoteCheckBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The platform toggles a checkbox before calling this listener, so isChecked()
                    // already holds the new state. For LinkedIn without sign-in, the box is forced
                    // back off and the sign-in dialog is shown instead of sending any request.
                    if (sourceId.equals(LINKED_IN_SOURCE_ID)
                            && !CardscanManagerHelper.create(mActivity.getApplicationContext(), getAccount()).isLinkedInEnabled()) {
                        evernoteCheckBoxPreference.setChecked(false);
                        showLinkedInAuthenticationDialog();
                        return true;
                    }

                    // Sends the checkbox's new state; only the success callback records it for
                    // onStop's analytics comparison.
                    ContextManager.getInstance().setRelatedContentSourceActivated(mAccount,
                            sourceId,
                            sourceName,
                            evernoteCheckBoxPreference.isChecked(),
                            mSetRelatedContentInterface);

                    return false; // let the checkbox handle the click as well
                }
            });
        }
    }

    /**
     * On success it flushes the related-result cache and records the confirmed state per source
     * id, overwriting any earlier change for that source; the error callback does nothing.
     */
    public ContextManager.SetSourceActivatedInterface mSetRelatedContentInterface = new ContextManager.SetSourceActivatedInterface() {
        @Override
        public void successfullySetActivatedStatus(String sourceId, String sourceName, boolean newSourceActivatedState) {
            RelatedResultCache.getInstance().flushCache();

            mSourceIdActivatedChangeMap.put(sourceId, newSourceActivatedState);
        }

        @Override
        public void errorSettingActivatedStatus(String sourceId, String sourceName, boolean newSourceActivatedState) {
        }
    };

    /**
     * Builds a checkbox keyed by the source id, titled with the localized source name and checked
     * from the server's activation state.
     */
    public final EvernoteCheckBoxPreference generateCheckboxPreference(RelatedContentSourcePreference pref) {
        EvernoteCheckBoxPreference evernoteCheckBoxPreference;

        evernoteCheckBoxPreference = new EvernoteCheckBoxPreference(mActivity, false, mIconSize, mIconSize);
        evernoteCheckBoxPreference.setKey(pref.getSourceId());
        evernoteCheckBoxPreference.setTitle(ContextSourceNameLocaleHelper.getSourceName(pref));

        // LinkedIn is shown off while the account has no LinkedIn sign-in, even if the server
        // reports it activated.
        if (pref.getSourceId().equals(LINKED_IN_SOURCE_ID)) {
            boolean linkedInEnabled = CardscanManagerHelper.create(mActivity.getApplicationContext(), getAccount()).isLinkedInEnabled();

            if(linkedInEnabled) {
                LOGGER.debug("generateCheckboxPreference - LinkedIn is enabled");
                evernoteCheckBoxPreference.setChecked(pref.isActivated());
            }
            else{
                LOGGER.debug("generateCheckboxPreference - LinkedIn is not enabled; overriding setting to be off");
                evernoteCheckBoxPreference.setChecked(false);
            }
        }
        else{
            evernoteCheckBoxPreference.setChecked(pref.isActivated());

        }

        return evernoteCheckBoxPreference;
    }

    /**
     * Needs the fetched list and an attached fragment, and returns early without either; it
     * creates the People and Articles categories only when both fields are null.
     */
    public void loadPreferences(boolean isContextEnabled) {
        if(mRelatedContentSourcePreferenceList == null) {
            LOGGER.warn("loadPreferences - mRelatedContentSourcePreferenceList is null; aborting!");
            return;
        }

        if (!isAdded() || isRemoving()) {
            LOGGER.warn("loadPreferences - fragment is not attached; aborting!");
            return;
        }

        boolean showArticlesInPrefs = true;
        // China profiles never get article sources; their checkboxes are still built and mapped
        // below, only not attached to a category.
        if (mIsChina) {
            showArticlesInPrefs = false;
        }

        // Categories that survived an earlier build are kept as they are and only reattached
        // below; clearPreferenceCategories in onStart normally keeps this branch from running.
        if (mArticlesCategory != null || mPeopleCategory != null) {
            LOGGER.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery");
        }
        else{
            mArticlesCategory = new EvernotePreferenceCategory(mActivity);
            mArticlesCategory.setKey(getString(R.string.articles_category_header));
            mArticlesCategory.setTitle(R.string.articles_category_header);

            mPeopleCategory = new EvernotePreferenceCategory(mActivity);
            mPeopleCategory.setKey(getString(R.string.people_category_header));
            mPeopleCategory.setTitle(R.string.people_category_header);

            boolean hasAddedPeopleCategory = false;
            boolean hasAddedArticlesCategory = false;
            for (RelatedContentSourcePreference pref : mRelatedContentSourcePreferenceList) {

                EvernoteCheckBoxPreference evernoteCheckBoxPreference = generateCheckboxPreference(pref);

                // Separate "Articles" Category from "People" Category
                if (pref.getSourceId().startsWith("profile.")) {
                    // Each category is attached to the root on its first member, so a category
                    // with no sources is not attached here.
                    if (!hasAddedPeopleCategory) {
                        mRoot.addPreference(mPeopleCategory);
                        hasAddedPeopleCategory = true;
                    }
                    mPeopleCategory.addPreference(evernoteCheckBoxPreference);
                }
                else if (showArticlesInPrefs) {
                    if (!hasAddedArticlesCategory) {
                        mRoot.addPreference(mArticlesCategory);
                        hasAddedArticlesCategory = true;
                    }
                    mArticlesCategory.addPreference(evernoteCheckBoxPreference);
                }

                // Every source is mapped, including hidden article sources, so lookups by source
                // id in the listener and favicon loops find a checkbox.
                mSourceIdToCheckboxMap.put(pref.getSourceId(), evernoteCheckBoxPreference);
                mSourceIdToRelatedContentMap.put(pref.getSourceId(), pref);
            }
        }

        // only add context sources if context is enabled
        if(isContextEnabled) {
            addContextSourcesToPreferenceRoot();
        }
    }

    /**
     * Adds a single message-only preference to the root, shown when the source fetch fails.
     */
    public void loadPreferencesForOfflineMode() {
        Preference offlinePreference = new Preference(mActivity);
        offlinePreference.setSummary(R.string.context_offline_no_sources);

        mRoot.addPreference(offlinePreference);
    }

    /**
     * Starts one favicon load per source; each callback holds only a weak reference, so a pending
     * load does not keep a checkbox alive, and a cleared reference or a detached fragment skips
     * the icon.
     */
    public void loadFavicons() {
        for (final RelatedContentSourcePreference pref : mRelatedContentSourcePreferenceList) {
            final WeakReference<EvernoteCheckBoxPreference> checkBoxWeakReference = new WeakReference<>(mSourceIdToCheckboxMap.get(pref.getSourceId()));
            ImageUtils.loadImage(pref.getFaviconUrl(), null, new ImageUtils.LoadedBitmapInterface() {
                @Override
                public void onLoadingComplete(String imageUri, ImageView view,
                                              Bitmap loadedBitmap, int loadedFrom) {
                    EvernoteCheckBoxPreference evernoteCheckBoxPreference = checkBoxWeakReference.get();
                    if (evernoteCheckBoxPreference != null && isAdded()) {
                        // The bitmap is scaled to the settings favicon size and its corners
                        // rounded with the configured radius before it becomes the checkbox icon.
                        int roundingRadius = (int) mActivity.getResources().getDimension(R.dimen.context_favicon_corner_radius);
                        int faviconSize = (int) mActivity.getResources().getDimension(R.dimen.context_settings_favicon_image_size);
                        Bitmap bitmap = ImageUtils.roundBitmapCorners(loadedBitmap, faviconSize, faviconSize, roundingRadius);
                        BitmapDrawable theDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);

                        evernoteCheckBoxPreference.setIcon(theDrawable);
                    }
                }

                @Override
                public void errorLoadingBitmap(String imageUri, ImageView view, int failReason) {
                }
            });
        }
    }

    /**
     * Creates a new category holding a new toggle each call and appends it to the root; the
     * parameter sets whether the toggle can be used at all.
     */
    public void setupGlobalContextToggle(boolean contextIsEnabled) {
        mContextGlobalCategory = new EvernotePreferenceCategory(mActivity);
        mContextGlobalCategory.setTitle(R.string.context_all_caps);
        mRoot.addPreference(mContextGlobalCategory);

        // The disabled form is forced unchecked under its own key; the enabled form sets only a
        // default of true, so its checked state is not set here.
        if(!contextIsEnabled) {
            mContextGlobalToggle = new EvernoteCheckBoxPreference(mActivity, false);
            mContextGlobalToggle.setKey("CONTEXT_DISABLED");
            mContextGlobalToggle.setChecked(false);
            mContextGlobalToggle.setDefaultValue(false);
        }
        else{
            mContextGlobalToggle = new EvernoteCheckBoxPreference(mActivity, true, mIconSize, mIconSize);
            mContextGlobalToggle.setKey("CONTEXT_ENABLED");
            mContextGlobalToggle.setDefaultValue(true);
        }

        mContextGlobalToggle.setTitle(R.string.show_context);
        if (mIsChina) {
            mContextGlobalToggle.setSummary(R.string.context_explanation_yxbj);
        } else {
            mContextGlobalToggle.setSummary(R.string.context_explanation);
        }
        mContextGlobalToggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Read after the platform has already flipped the box, so this is the state the
                // user just chose.
                boolean enabled = mContextGlobalToggle.isChecked();
                GATracker.trackEvent("context", "context_preference_changed", enabled ? "enable_context" : "disable_context");

                // Shows or hides the source categories immediately, without any server call.
                setEnabledForContextCategories(enabled);

                return false;
            }
        });

        // A toggle built with false is greyed out and cannot be clicked, so it never reaches the
        // listener above.
        mContextGlobalToggle.setEnabled(contextIsEnabled);
        mContextGlobalToggle.setSelectable(contextIsEnabled);

        mContextGlobalCategory.addPreference(mContextGlobalToggle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult - called with requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Request code 9 matches the LinkedIn sign-in started from the dialog; a successful result
        // checks LinkedIn, and other codes go to the superclass.
        switch (requestCode) {
            case 9: // LinkedIn authentication
                if (resultCode == Activity.RESULT_OK) {
                    setLinkedInPreferenceChecked();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Before the list is fetched, it only sets the deferral flag. Afterwards it checks the
     * LinkedIn box, which must already be in mSourceIdToCheckboxMap, and asks ContextManager to
     * activate that source, so the success callback records the change for onStop.
     */
    public void setLinkedInPreferenceChecked() {
        LOGGER.debug("setLinkedInPreferenceChecked - called");

        // Set LinkedIn to be checked
        if(mRelatedContentSourcePreferenceList == null) {
            LOGGER.warn("setLinkedInPreferenceChecked - mRelatedContentSourcePreferenceList is null; returning now and deferring this call to later");
            mSetLinkedInPreferenceChecked = true;
            return;
        }

        for (RelatedContentSourcePreference pref : mRelatedContentSourcePreferenceList) {
            if (pref.getSourceId().equals(LINKED_IN_SOURCE_ID)) {
                EvernoteCheckBoxPreference evernoteCheckbox = mSourceIdToCheckboxMap.get(pref.getSourceId());
                evernoteCheckbox.setChecked(true);

                // tell ContextManager to activate LinkedIn as a context source
                ContextManager.getInstance().setRelatedContentSourceActivated(mAccount,
                        pref.getSourceId(),
                        pref.getSourceName(),
                        evernoteCheckbox.isChecked(),
                        mSetRelatedContentInterface);
            }
        }
    }

    /**
     * Continue starts the LinkedIn sign-in with request code 9; Cancel only logs, so the checkbox
     * stays off as the click listener left it.
     */
    public void showLinkedInAuthenticationDialog() {
        LOGGER.debug("showLinkedInAuthenticationDialog - called");

        new AlertDialog.Builder(mActivity)
            .setTitle(R.string.linked_in_pref_title_sign_in)
            .setMessage(R.string.linked_in_log_in_context_prompt)
            .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    LOGGER.debug("showLinkedInAuthenticationDialog - onClick called");

                    if(mActivity == null) {
                        LOGGER.error("showLinkedInAuthenticationDialog - getActivity() returned null; aborting");
                        return;
                    }

                    final Intent intent = LinkedInAuthActivity.createIntent(getAccount());
                    startActivityForResult(intent, 9);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked cancel */
                    LOGGER.debug("showLinkedInAuthenticationDialog - onClick for cancel button called");
                }
            })
            .create()
            .show();
    }
}
