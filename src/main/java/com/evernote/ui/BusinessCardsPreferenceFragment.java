/*
 * Builds the business-card scanning settings screen: picking the default notebook for scanned
 * cards, signing in to or out of the linked-in service through CardScanManager, and an upgrade
 * prompt for accounts below premium. onCreate resolves the account and registers a receiver for
 * service-level broadcasts. onCreateView creates the preference screen once, then calls
 * loadPreferences to add the two preferences and init to look them up by key and wire them, so
 * that order matters. The notebook picker and sign-in activities report back through
 * onActivityResult with request codes 1 and 9, and onDestroy unregisters the receiver.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.cardscan.CardScanManager;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {

    public static final String LINKED_IN_PREF_KEY = "LINKED_IN_AUTH";

    public static final Logger LOGGER = Logger.getLogger(BusinessCardsPreferenceFragment.class);
    public static final int REQUEST_CODE_DEFAULT_NB = 1;
    public AppAccount mAccount;
    public Context mApplicationContext;
    public Intent mIntent;
    public String mNotebookGuid;
    public PreferenceScreen mPreferenceScreen;
    public EvernotePreferenceCategory mBusinessCardsCategory;
    public BroadcastReceiver mServiceLevelReceiver;
    public View mUpsellContainerView;
    public View mGoPremiumTextView;

    /**
     * When no card notebook is stored, the account context picks the fallback: a business-context
     * account gets the default business notebook, any other gets the default personal notebook; a
     * stored value is returned unchanged.
     */
    public static String getDefaultBusinessCardNotebookGuid(AppAccount account) {
        AppAccountInfo info = account.info();
        String cardNotebook = info.getDefaultBusinessCardNotebook();
        if (cardNotebook == null) {
            if (account.isBusinessContext()) {
                return info.getDefaultBusinessNotebook();
            } else {
                return info.getDefaultPersonalNotebook();
            }
        }
        return cardNotebook;
    }

    public final void init() {
        // The click listener below captures this manager and reads isLinkedInEnabled at click
        // time, so the action follows the current sign-in state, not the title set here.
        final CardScanManager cardScanManager = CardscanManagerHelper.create(mActivity, getAccount());
        // This lookup depends on loadPreferences having added LINKED_IN_PREF_KEY to
        // mBusinessCardsCategory; without it the result is null and setTitle throws.
        final Preference linkedInPreference = mBusinessCardsCategory.findPreference(LINKED_IN_PREF_KEY);
        if (cardScanManager.isLinkedInEnabled()) {
            linkedInPreference.setTitle(R.string.linked_in_pref_title_sign_out);
        } else {
            linkedInPreference.setTitle(R.string.linked_in_pref_title_sign_in);
        }

        linkedInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sign-out is immediate, so the title flips here. Sign-in runs in another
                // activity, and the title only changes to sign-out when request code 9 returns
                // RESULT_OK in onActivityResult.
                if (cardScanManager.isLinkedInEnabled()) {
                    cardScanManager.logoutLinkedIn();
                    linkedInPreference.setTitle(R.string.linked_in_pref_title_sign_in);
                }
                else {
                    // request code 9: LinkedIn sign-in
                    startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), 9);
                }
                return true;
            }
        });

        // launchNotebookPicker also sends this GUID to the picker as the preselected notebook.
        mNotebookGuid = getDefaultBusinessCardNotebookGuid(mAccount);
        final Preference preference = mBusinessCardsCategory.findPreference("DEFAULT_BUSINESS_CARD_NB");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                launchNotebookPicker();
                return true;
            }
        });

        // update display of selected default business card notebook
        if (!TextUtils.isEmpty(mNotebookGuid)) {
            // The name lookup runs off the UI thread and the summary is set through runOnUiThread.
            // If the lookup with false gives an empty name it is retried with true; if both are
            // empty the summary is left as is.
            new Thread(new Runnable() {
                @Override public void run() {
                    String name = mAccount.notebooks().getNotebookName(mNotebookGuid, false);
                    if (TextUtils.isEmpty(name)) {
                        name = mAccount.notebooks().getNotebookName(mNotebookGuid, true);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        final String finalName = name;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                preference.setSummary(finalName);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The choice comes back to onActivityResult under REQUEST_CODE_DEFAULT_NB. Account switching
     * in the picker is allowed only for legacy business accounts.
     */
    public void launchNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", mAccount.info().isUserLegacyBusinessAccount());
        startActivityForResult(intent, REQUEST_CODE_DEFAULT_NB);
    }

    public final void loadPreferences(PreferenceScreen rootScreen) {
        // Constructing preferences needs mActivity, so a detached or removing fragment logs and
        // returns without building anything.
        if (!isAdded() || isRemoving()) {
            LOGGER.warn("loadPreferences - fragment is not attached; aborting!");
            return;
        }

        // A non-null category means the preferences already exist; a repeat call only logs, so it
        // never adds duplicates. The keys set here are the ones init and onActivityResult look up.
        if (mBusinessCardsCategory == null) {
            mBusinessCardsCategory = new EvernotePreferenceCategory(mActivity);
            rootScreen.addPreference(mBusinessCardsCategory);

            EvernotePreference defaultCardNotebookPreference = new EvernotePreference(mActivity);
            defaultCardNotebookPreference.setKey("DEFAULT_BUSINESS_CARD_NB");
            defaultCardNotebookPreference.setTitle(R.string.default_business_card_notebook_pref_title);
            mBusinessCardsCategory.addPreference(defaultCardNotebookPreference);

            EvernotePreference linkedInAuthPreference = new EvernotePreference(mActivity);
            linkedInAuthPreference.setKey(LINKED_IN_PREF_KEY);
            linkedInAuthPreference.setTitle(R.string.linked_in_pref_message);
            mBusinessCardsCategory.addPreference(linkedInAuthPreference);
        } else {
            LOGGER.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_DEFAULT_NB:
                // The picked GUID is saved in the account info, so later calls to
                // getDefaultBusinessCardNotebookGuid return it. The summary changes only when a
                // title extra is present.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String guid = data.getStringExtra("EXTRA_NB_GUID");
                    mAccount.info().setDefaultBusinessCardNotebook(guid);
                    String title = data.getStringExtra("EXTRA_NB_TITLE");
                    if (title != null)
                        findPreference("DEFAULT_BUSINESS_CARD_NB").setSummary(title);
                }

                break;
            // Matches the request code used by the sign-in click in init.
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    findPreference(LINKED_IN_PREF_KEY).setTitle(R.string.linked_in_pref_title_sign_out);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mApplicationContext = mActivity.getApplicationContext();
        mIntent = mActivity.getIntent();
        mAccount = Global.accountManager().getAccountOrActive(mIntent);

        // With an invalid account the activity finishes before the receiver is created, leaving
        // mServiceLevelReceiver null, which onDestroy checks before unregistering.
        if (!mAccount.isValid()) {
            ToastUtils.showToast(R.string.active_account_not_found, 0);
            mActivity.finish();
            return;
        }

        mServiceLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
                    refreshForServiceLevel();
                }
            }
        };

        mActivity.registerReceiver(
                mServiceLevelReceiver,
                new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED"));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle bundle) {
        final View rootView = inflater.inflate(R.layout.business_cards_preference_fragment, container, false);

        // mPreferenceScreen is built only on the first view creation. A recreated view reuses it
        // instead of running loadPreferences and init again.
        if (mPreferenceScreen == null) {
            mPreferenceScreen = getPreferenceManager().createPreferenceScreen(mActivity);
            setPreferenceScreen(mPreferenceScreen);
            loadPreferences(mPreferenceScreen);
            init();
        }

        // The upgrade views are looked up on every view creation, then refreshed right away so
        // they match the current service level.
        mUpsellContainerView = rootView.findViewById(R.id.business_cards_upsell_container_view);
        mGoPremiumTextView = rootView.findViewById(R.id.go_premium_text_view);

        refreshForServiceLevel();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceLevelReceiver != null) {
            mActivity.unregisterReceiver(mServiceLevelReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/businessCardsSettings");
    }

    public final void refreshForServiceLevel() {
        // Before onCreateView these views are null, so a service-level broadcast arriving earlier
        // is ignored.
        if (mUpsellContainerView == null || mGoPremiumTextView == null) {
            return;
        }

        View[] views = {mUpsellContainerView, mGoPremiumTextView};

        // Premium or better hides both views. Otherwise both are shown, and the text view gets a
        // click listener that opens the premium upgrade flow.
        if (mAccount.info().isUserPremiumOrBetter()) {
            for (View v : views) {
                v.setVisibility(View.GONE);
            }
        } else {
            for (View v : views) {
                v.setVisibility(View.VISIBLE);
            }

            mGoPremiumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startUpgradeActivity(
                            ServiceLevel.PREMIUM, "ctxt_businesscard_settings_footer",
                            "SCAN_BIZ_CARDS");
                }
            });
        }
    }
}
