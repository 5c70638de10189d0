/*
 * Preference screen for clearing the local cache and the search history, with a footer that
 * suggests upgrading. onCreate wires the two click handlers and starts a background check. That
 * check disables the clear-history entry when nothing is stored. onCreateView adds the upsell
 * footer, and onResume shows or hides it by account level and sets the upgrade button's action.
 * isExited keeps the posted UI update from running after onDestroy.
 */
package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class SearchAndStoragePreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger(SearchAndStoragePreferenceFragment.class);

    /**
     * Created during construction, so posts run on the looper of the thread that builds the
     * fragment.
     */
    public Handler mHandler = new Handler();
    public Preference mClearHistoryPref;

    /**
     * Set in onDestroy and checked by the runnable posted from initHistoryPref.
     */
    public boolean isExited = false;

    public View mSearchUpsellView;
    public TextView mSearchUpsellUpgradeButton;

    /**
     * Queries only the row ids, because the check only needs to know whether any row exists.
     */
    public final void initHistoryPref() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean historyItem = false;
                Cursor cursor = null;
                try {
                    cursor = getAccount().getQueryHelper().query(EvernoteContract.SearchHistory.CONTENT_URI,
                                                                 new String[]{BaseColumns._ID}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        historyItem = true;
                    }
                } catch (Exception e) {
                    LOGGER.error("initHistoryPref::error" +e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // The saved search definitions are checked only when no history rows were found,
                // since either kind makes clearing worthwhile.
                if (!historyItem) {
                    // also check the saved search definitions
                    try {
                        cursor = getAccount().getQueryHelper().query(EvernoteContract.SearchDefinitions.CONTENT_URI,
                                                                     new String[]{BaseColumns._ID}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            historyItem = true;
                        }
                    } catch (Exception e) {
                        LOGGER.error("initHistoryPref::error", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // A query that throws also leaves historyItem false, so the entry is disabled
                // after errors as well.
                if (!historyItem) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isExited) {
                                EvernotePreferenceActivity.disablePreference(mClearHistoryPref);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.searchandstorage_preferences);

        Preference clearCachePref = findPreference("ClearCache");
        clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GATracker.trackEvent("settings", "search", "clear_cache", 0);
                Preference clearCachePref = findPreference("ClearCache");
                // Guards against repeat taps, since the entry is disabled after the first clear
                // request is queued.
                if (clearCachePref.isEnabled()) {
                    Intent clearIntent = new Intent();
                    clearIntent.setAction("com.obnevio.everconnection.action.CLEAR_CACHE");
                    clearIntent.putExtra("EXTRA_REMOVE_THUMBNAILS", true);
                    // The account is attached to the intent so the service knows which account's
                    // cache to clear.
                    Global.accountManager().putAccount(clearIntent, getAccount());
                    EvernoteService.enqueue(clearIntent);
                    EvernotePreferenceActivity.disablePreference(clearCachePref);
                    // The summary changes to the cleaning text, and nothing in this fragment
                    // re-enables the entry.
                    clearCachePref.setSummary(R.string.clear_local_summary_cleaning);
                }

                return true;
            }
        });

        mClearHistoryPref = findPreference("ClearHistory");
        mClearHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    GATracker.trackEvent("settings", "search", "clear_search_history", 0);

                    // Deletes run on the UI thread, one table after another; if one fails, the
                    // ones after it are skipped.
                    getAccount().getDeleteHelper().delete(EvernoteContract.SearchHistory.CONTENT_URI, null, null);
                    getAccount().getDeleteHelper().delete(EvernoteContract.LinkedSearchHistory.CONTENT_URI, null, null);
                    getAccount().getDeleteHelper().delete(EvernoteContract.SearchDefinitions.CONTENT_URI, null, null);
                    getAccount().getDeleteHelper().delete(EvernoteContract.SearchResults.CONTENT_URI, null, null);
                } catch (Exception e) {
                    LOGGER.error("PreferenceKeys.CLEAR_HISTORY::", e);
                }
                // Disabled even when a delete failed, since the exception is only logged.
                mClearHistoryPref.setEnabled(false);
                return true;
            }
        });
        // Runs after mClearHistoryPref is assigned, which the posted runnable relies on.
        initHistoryPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        ListView listview = (ListView) ret.findViewById(android.R.id.list);
        View upsellView = inflater.inflate(R.layout.search_upsell_layout, null, false);
        // The footer is added before the list is shown, and its views are kept for onResume.
        listview.addFooterView(upsellView);
        mSearchUpsellView = upsellView.findViewById(R.id.search_upsell_container_view);
        mSearchUpsellUpgradeButton = (TextView) upsellView.findViewById(R.id.search_upsell_upgrade_button);
        return ret;
    }

    @Override
    public void onDestroy() {
        // Prevents a history check that finishes late from disabling a preference on a destroyed
        // fragment.
        isExited = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/searchSettings");

        // Hide upsell if user is paying, otherwise show it
        boolean paying = getAccount().info().isUserPremiumOrBetter();
        // The footer stays hidden for Premium or higher and is shown for everyone else, and this
        // is re-evaluated on every resume.
        mSearchUpsellView.setVisibility(paying ? View.GONE : View.VISIBLE);

        // The listener is replaced on every resume, and the button starts a Premium upgrade with
        // search-specific tracking values.
        mSearchUpsellUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this case, upgrade to Premium
                mActivity.startUpgradeActivity(ServiceLevel.PREMIUM, "perm_search_button_settings", "SEARCH");
            }
        });
    }
}
