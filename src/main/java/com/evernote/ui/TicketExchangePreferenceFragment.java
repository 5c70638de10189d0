/*
 * Preference screen that only redirects. On creation it appends the redeem path to the account's
 * web UI base URL, opens the result in WebActivity, records an analytics event and finishes its
 * host activity.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;

public class TicketExchangePreferenceFragment extends EvernotePreferenceFragment {
    public static final String ACTIVATE_CODE_URL = "/embedded-web/redeem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = Uri.parse(Global.accountManager().getAccount().info().getWebUiUrl() + ACTIVATE_CODE_URL);
        startActivity(WebActivity.createTicketExchangeActivityIntent(getActivity(), uri));
        GATracker.trackEvent("activate", "click_activate_entry", "");
        // Finishing the host means Back from the web page skips this empty screen.
        getActivity().finish();
    }

}
