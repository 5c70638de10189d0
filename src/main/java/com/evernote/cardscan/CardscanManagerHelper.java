/*
 * Builds a CardScanManager for one account from the account's card-scan URL, its auth token, a
 * per-user preferences file and a callback object that forwards card-scanning and OAuth credential
 * requests to the account's service session. Each callback method checks that the account is valid
 * before it makes a session call, and it logs failures and returns a fallback value instead of
 * throwing. Two paths start a status sync on a fresh manager: the nested broadcast receiver, when
 * a login-result broadcast reports success, and requestLinkedInAuthToken, when LinkedIn
 * authorisation finishes, before the caller's callback runs.
 */
package com.evernote.cardscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.utility.OAuthCredential;
import com.evernote.util.Global;

public final class CardscanManagerHelper {
    public static final Logger LOGGER = Logger.getLogger("CardscanManagerHelper");

    /**
     * Instantiating always throws, so the class is used only through its static members.
     */
    public CardscanManagerHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each call builds a new manager with a new callback, so the end-date cache and the 20-second
     * throttle below belong to that manager alone. The preferences come from the application
     * context, not from the context passed in.
     */
    public static CardScanManager create(@NonNull final Context context, @NonNull final AppAccount accountInfo) {
        return new CardScanManager(
            context,
            accountInfo.info().getCardscanUrl(),
            accountInfo.info().getAuthToken(),
            getPrefs(Evernote.getEvernoteApplicationContext(), accountInfo),
            new ICardscanManagerEvernoteServiceAPICallback() {

                // Cardscanning Related
                //------------------------
                private long mCardScanningEndDate = 0;
                // Wall-clock milliseconds of the last attempted fetch, not the last successful
                // one.
                private long mLastSync = 0;

                // Synchronized so that the throttle check, the update of mLastSync and the cached
                // end date change together when several threads call.
                @Override
                public synchronized long getUserCardScanningEndDate() {
                    final long time = System.currentTimeMillis();

                    // Example: a fetch at t=100000 ms followed by a call at t=115000 gives a
                    // difference of 15000 < 20000, so the cached date is returned; a call at
                    // t=121000 queries the session again.
                    if ((time - mLastSync) < 20000) {
                        return mCardScanningEndDate;
                    }

                    //otherwise, save the current time
                    mLastSync = time;

                    // mLastSync is already updated at this point, so an invalid account returns 0
                    // now, but calls within the next 20 seconds return the earlier cached date.
                    if (!accountInfo.isValid()) {
                        LOGGER.error("account not logged in");
                        return 0;
                    } else {
                        try {
                            // If any exception is thrown, the cached end date is left as it was
                            // and is returned unchanged.
                            mCardScanningEndDate = EvernoteService.getSession(accountInfo).getUserCardScanningEndDate();
                        } catch (EDAMUserException ex) {
                            //business card scanning is disabled.
                            if (ex.getErrorCode() == EDAMErrorCode.QUOTA_REACHED) {
                                // A quota error is logged only as a warning; every other user
                                // error is logged as an error.
                                LOGGER.warn("Free business card scanning disabled");
                            } else {
                                LOGGER.error("Couldn't fetch card scanning end date", ex);
                            }
                        } catch (Throwable e) {
                            LOGGER.error("Couldn't fetch card scanning end date", e);
                        }
                    }

                    return mCardScanningEndDate;
                }

                @Override
                public boolean isUserPremium() {
                    // Read from the account's local info, with no session call.
                    return accountInfo.info().isUserPremiumOrBetter();
                }
                //------------------------

                // Social Search Related
                //------------------------
                @Override
                public OAuthCredential setOAuthCredential(final OAuthCredential oauth) {
                    // Stays null when the account is invalid or the session call throws.
                    OAuthCredential credential = null;
                    if (!accountInfo.isValid()) {
                        LOGGER.error("account not logged in");
                    } else {
                        try {
                            credential = EvernoteService.getSession(accountInfo).setOAuthCredential(oauth);
                        } catch (Exception e) {
                            LOGGER.error("cannot set OAuth credential", e);
                        }
                    }
                    return credential;
                }

                @Override
                public OAuthCredential getOAuthCredential(final short serviceType) {
                    OAuthCredential credential = null;
                    if (!accountInfo.isValid()) {
                        LOGGER.error("accountInfo not logged in");
                    } else {
                        try {
                            final BaseSession session = EvernoteService.getSession(accountInfo);

                            try {
                                // Returns at once on success. A not-found error gives null with a
                                // warning; any other failure, including failure to get the
                                // session, is caught by the outer handler.
                                return session.getOAuthCredential(serviceType);
                            } catch (EDAMNotFoundException notFound) {
                                LOGGER.warn("OAuth credential for service " + serviceType + " does not exist");
                            }
                        } catch (Exception e) {
                            LOGGER.error("cannot get OAuth credential", e);
                        }
                    }

                    return credential;
                }

                @Override
                public void deleteOAuthCredential(final short serviceType) {
                    if (!accountInfo.isValid()) {
                        LOGGER.error("account not logged in");
                    } else {
                        try {
                            // Failures are only logged; the caller gets no signal that the
                            // deletion did not happen.
                            EvernoteService.getSession(accountInfo).deleteOAuthCredential(serviceType);
                        } catch (Exception e) {
                            LOGGER.error("cannot delete OAuth credential", e);
                        }
                    }
                }

            }
        );
    }


    public static final class CardscanManagerHelperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {

            if ("com.obnevio.everconnection.action.LOGIN_RESULT".equals(intent.getAction())) {
                final int status = intent.getIntExtra("status", 0);
                // A missing user id falls back to 0, and the account lookup may return null, which
                // the check below handles.
                final AppAccount account = Global.accountManager().getAccount(intent.getIntExtra("userid", 0));

                // status 1 means the login succeeded
                if (status == 1 && account != null
                        && account.isLoggedIn()) {
                    // Each successful login broadcast builds its own manager to run the sync.
                    CardscanManagerHelper.create(ctx, account).syncCardscanRelatedStatusOnThread();
                }
            }
        }
    }

    public static SharedPreferences getPrefs(final Context context, AppAccount accountInfo) {
        // The file name is the user id followed by "_cardscan_lib.pref", so user id 42 gets
        // "42_cardscan_lib.pref", which keeps each account's settings apart.
        return context.getSharedPreferences(accountInfo.getUserId() + "_cardscan_lib.pref", Context.MODE_PRIVATE);
    }

    public static void requestLinkedInAuthToken(@NonNull final Context context, @NonNull final AppAccount accountInfo, final String clientRedirect, final SocialSearchManager.ILinkedInAuthCallback callback) {
        // For an invalid account this returns without ever calling the callback.
        if (!accountInfo.isValid()) {
            LOGGER.error("Account not logged in");

            return;
        }

        CardScanManager cardScanManager = create(context, accountInfo);
        cardScanManager.getSocialSearchManager().requestLinkedInAuthToken(clientRedirect, new SocialSearchManager.ILinkedInAuthCallback() {
            @Override
            public void onAuthCompleted(final boolean success, final LinkedInError error) {
                // The sync is started on both success and failure, and always before the result is
                // forwarded to the caller's callback.
                cardScanManager.syncCardscanRelatedStatusOnThread();

                callback.onAuthCompleted(success, error);
            }
        });
    }
}
