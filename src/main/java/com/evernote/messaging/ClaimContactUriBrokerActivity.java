/*
 * Turns an incoming invitation link into a launch of the claim-contact screen, then always
 * finishes, so this activity never shows a UI of its own. onCreate injects the ClaimContactUtil
 * first and then tries two link forms in order. The first is a custom-scheme link whose text
 * contains "invite" and carries the service URL and token as query parameters s and m. The second
 * is an http or https link whose path starts with "i" and carries the token as its second segment.
 * Both forms block a tutorial message and need a logged-in account, then hand off through
 * launchActivity, which also flags the account as deep-linked; with no logged-in account, the
 * activity's own component is disabled through ClaimContactUtil instead.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.ENActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;

import java.util.List;

import javax.inject.Inject;

/**
 * This class is meant to be called when the user clicks on a URI link
 */
public class ClaimContactUriBrokerActivity extends ENActivity {
    public static final Logger LOGGER = Logger.getLogger(ClaimContactUriBrokerActivity.class);

    /**
     * Set during the inject call at the top of onCreate and null before it.
     */
    @Inject
    public ClaimContactUtil mClaimContactUtil;

    /**
     * Puts the WC_TUTORIAL_EXISTING dialog into the BLOCKED state in the shared MessageManager.
     * Both invitation forms call this before checking the login state, so the dialog is blocked
     * even when no screen is launched.
     */
    public final void setupTutorialCard() {
        final MessageManager msgrMgr = MessageManager.getInstance();
        msgrMgr.setMessageState(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.BLOCKED);
    }

    /**
     * Starts the given intent and then marks the current account as deep-linked; every hand-off in
     * onCreate goes through here.
     */
    public final void launchActivity(final Intent intent) {
        startActivity(intent);
        Evernote.setDeepLinked(getAccount());
    }

    //extract the service url and token from uri
    //launch the claim contact activity with the intent extras
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so mClaimContactUtil is ready for the not-logged-in
        // branches below.
        Components.INSTANCE.find(this, ClaimContactUriBrokerComponent.class).inject(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data;
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            data = intent.getData();
            String scheme = data != null ? data.getScheme() : null;
            // A custom-scheme URI without "invite" does not return here: it falls through to the
            // http check below, fails it and finishes.
            if ("evernotemsg".equals(scheme) && data.toString().contains("invite")) {
                setupTutorialCard();
                LOGGER.debug("################ Cookie response received at :" + System.currentTimeMillis() + "############################");
                String mMessageInviteToken, mMessageInviteServiceUrl;

                mMessageInviteServiceUrl = data.getQueryParameter("s");
                mMessageInviteToken = data.getQueryParameter("m");

                // Add a scheme if the service URL has none
                if (mMessageInviteServiceUrl != null && !mMessageInviteServiceUrl.contains("://")) {
                    mMessageInviteServiceUrl = "https://" + mMessageInviteServiceUrl;
                }

                LOGGER.debug("MessageInviteServiceUrl:" + mMessageInviteServiceUrl);
                LOGGER.debug("MessageInviteToken present:" + !TextUtils.isEmpty(mMessageInviteToken));

                // Only the tracked outcome depends on both values being present; when logged in,
                // the launch below still happens with null or empty extras.
                if (!TextUtils.isEmpty(mMessageInviteServiceUrl) &&
                        !TextUtils.isEmpty(mMessageInviteToken)) {
                    GATracker.trackEvent("workChat", "onboarding_attempt",
                            "success", null);
                } else {
                    GATracker.trackEvent("workChat", "onboarding_attempt",
                            "failure", null);
                }
                // Without a logged-in account the component is disabled, so later links of this
                // kind no longer resolve to this activity.
                if (!Global.accountManager().isLoggedIn()) {
                    LOGGER.error("This Activity shouldn't be launched if no users are logged in!!! Disabling this Activity");
                    mClaimContactUtil.disableNativeContactClaimFlow();
                } else {
                    Intent claimCotnactIntent = new Intent(ClaimContactUriBrokerActivity.this, NavigationManager.ClaimContact.getActivityClass());
                    claimCotnactIntent.putExtra("INVITE_SERVICE_URL_EXTRA", mMessageInviteServiceUrl);
                    claimCotnactIntent.putExtra("INVITE_TOKEN_EXTRA", mMessageInviteToken);
                    // Flow type 3 marks the query-parameter form; the path form below uses 2.
                    claimCotnactIntent.putExtra("FLOW_TYPE_EXTRA", 3);
                    launchActivity(claimCotnactIntent);
                    // Dev builds log the token together with the URL; other builds log only the
                    // URL.
                    if (Global.features().isDevBuild()) {
                        LOGGER.info("ClaimContactActivity started with:" + mMessageInviteToken + "," + mMessageInviteServiceUrl);
                    } else {
                        LOGGER.info("ClaimContactActivity started with:" + mMessageInviteServiceUrl);
                    }
                }
                // Both outcomes of the custom-scheme form finish here and skip the http handling.
                finish();
                return;
            }
        }

        // Reached when the intent is null, is not ACTION_VIEW, or is a view intent that missed the
        // custom-scheme case; the http check below does not look at the action.
        if (intent == null) {
            finish();
            return;
        } else {
            data = intent.getData();
            if (data == null) {
                finish();
                return;
            } else {
                String uriStr = data.toString();
                if ((uriStr.startsWith("https://") || uriStr.startsWith("http://"))) {
                    List<String> path = data.getPathSegments();
                    String serviceUrl = data.getHost();
                    if ((path != null) && (path.size() > 1) && "i".equalsIgnoreCase(path.get(0))) {
                        setupTutorialCard();
                        LOGGER.debug("URIBrokerActivity:onCreate: evernoteNoteInvitationUri = " + data);
                        if (!Global.accountManager().isLoggedIn()) {
                            LOGGER.error("This Activity shouldn't be launched if no users are logged in!!! Disabling this Activity");
                            mClaimContactUtil.disableNativeContactClaimFlow();
                            finish();
                            return;
                        }
                        Intent emailInviteIntent = new Intent(this, NavigationManager.ClaimContact.getActivityClass());
                        emailInviteIntent.putExtra("INVITE_SERVICE_URL_EXTRA", serviceUrl);
                        emailInviteIntent.putExtra("INVITE_TOKEN_EXTRA", path.get(1));
                        emailInviteIntent.putExtra("FLOW_TYPE_EXTRA", 2);
                        launchActivity(emailInviteIntent);
                        finish();
                        return;
                    }
                }
            }
        }

        // Any URI that matches neither form ends here without launching anything.
        finish();
    }
}
