/*
 * Runs the flow that claims a message invitation token for an account. onCreate reads the token,
 * service URL, optional invite info, registered email and flow type from the intent. When more
 * than one account is logged in, it first opens an account picker whose result re-enters the flow
 * through onActivityResult; otherwise it goes straight to handleClaimForCurrentAccount. That
 * method either asks the user through showAskPermissionScreen or links at once, with network calls
 * on plain threads and UI work posted to mHandler. Every exit reports a result code through
 * setActivityResult and usually ends in finishClaimFlow.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.type.ContactType;
import com.evernote.thrift.TException;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.BitmapUtil;
import com.evernote.util.Global;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

/**
 * Implements OnGlobalLayoutListener so the small-screen check runs again on every layout pass. The
 * listener is added in onCreate and removed in onDestroy.
 */
public class ClaimContactActivity extends ENActivity
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger(ClaimContactActivity.class);

    /**
     * Intent extra keys read once in onCreate. The token is the value that is fetched, claimed and
     * finally marked consumed by finishClaimFlow.
     */
    public static final String INVITE_TOKEN_EXTRA = "INVITE_TOKEN_EXTRA";
    public static final String INVITE_SERVICE_URL_EXTRA = "INVITE_SERVICE_URL_EXTRA";
    public static final String REGISTERED_EMAIL_EXTRA = "REGISTERED_EMAIL_EXTRA";

    /**
     * Result extra holding one of the ERROR_CODE_* values when the claim is cancelled or fails.
     */
    public static final String ERROR_CODE_RESULT_EXTRA = "ERROR_CODE_RESULT_EXTRA";
    /**
     * Codes put under ERROR_CODE_RESULT_EXTRA: 1 when the decline link is tapped, 2 when a call
     * fails while the network is unreachable, 3 when the server throws EDAMNotFoundException, 4
     * for any other failure, and 5 when the different-service dialog is dismissed.
     */
    public static final int ERROR_CODE_USER_CANCEL = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_ALREADY_CLAIMED = 3;
    public static final int ERROR_CODE_UNKNOWN = 4;
    public static final int ERROR_CODE_DIFFERENT_SERVICE = 5;

    public static final String ERROR_DIFF_SERVICE_INVITE_URL_EXTRA = "ERROR_DIFF_SERVICE_INVITE_URL_EXTRA";
    public static final String ERROR_DIFF_SERVICE_SIGN_IN_URL_EXTRA = "ERROR_SIGN_IN_URL_EXTRA";

    /**
     * Substrings searched for in mInviteServiceUrl by onCreateDialog to choose which service name
     * the message shows.
     */
    public static final String CHINA = "china";
    public static final String OBNEVIO = "obnevio";


    /**
     * Set from FLOW_TYPE_EXTRA in onCreate, with 0 as the default. A value of 0, or any value
     * other than the three below, reaches the default branch of handleClaimForCurrentAccount.
     */
    public int mFlow = 0;
    public static final String FLOW_TYPE_EXTRA = "FLOW_TYPE_EXTRA";
    public static final int FLOW_TYPE_LANDING = 1;
    public static final int FLOW_TYPE_LOGGED_IN = 2;
    public static final int FLOW_TYPE_LOGGED_IN_UPGRADE = 3;

    /**
     * Request code for the account picker started in onCreate; onActivityResult acts only on this
     * code.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 101;
    public String mInviteToken = null;
    public String mInviteServiceUrl = null;
    public String mRegisteredEmail = null;
    public View mRoot;
    public TextView mSentYouAChatAt;
    public TextView mJoinTheChat;
    public TextView mYoureSignedInAs;
    public TextView mDontJoin;

    // Handler to post things to UI thread
    public Handler mHandler;

    public View mBlueTop;
    public ImageView mBlueIcon;
    public TextView mJoinInToConnect;

    /**
     * Set to true in onDestroy. Each runnable posted to mHandler checks it first and returns, so
     * it does not touch views after the activity is gone.
     */
    public boolean mbIsExited;
    /**
     * Only the most recent progress dialog is tracked here, because showProgressDialog dismisses
     * the old one before it stores a new one.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Volatile because fetchMessageInviteInfoAsync writes it on a worker thread while main-thread
     * code reads it. onCreate may fill it from the intent, which is the only source in the landing
     * flow.
     */
    public volatile MessageInviteInfo mInviteInfo;

    /**
     * Example: a root height of 400dp plus the 24dp decor allowance gives 424, which is at or
     * below 440, so the blue top is hidden; 420dp gives 444, so it is shown.
     */
    public static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
    public static final int WINDOW_DECOR_HEIGHT_APPROX_DP = 24;

    /**
     * Builds an indeterminate dialog. When it is cancelable and gets cancelled, it finishes the
     * activity directly, without setting a result in this method.
     */
    public final ProgressDialog buildProgressDialog(String title, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ClaimContactActivity.this.finish();
            }
        });
        return dialog;
    }

    /**
     * Empty hook that onCreate calls after the shared views are bound and before the first layout
     * check.
     */
    public void initClassSpecificViews() {
    }

    /**
     * Layout inflated by onCreate. It must contain every view id that onCreate looks up, because
     * those views are used without null checks.
     */
    public int getClassSpecificContentView() {
        return R.layout.claim_contact;
    }

    /**
     * Dialog id handled by onCreateDialog.
     */
    public static final int DLG_DIFF_SERVICE = 1;

    /**
     * Fetches the message invite info in the background and passes it to the callback.
     */
    public final void fetchMessageInviteInfoAsync(final String inviteToken, final ResultCallback callback) {
        // The work runs on a new thread. On success the result is stored in mInviteInfo before the
        // callback fires, so the callback also runs on this thread and must post UI work, as
        // handleClaimForCurrentAccount does.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The lookup uses the current account's service URL, not mInviteServiceUrl
                    // from the intent.
                    String serviceUrl = getAccount().info().getServiceUrl();
                    mInviteInfo =
                            RegistrationUtil.getMessageInviteInfo(
                                    serviceUrl, inviteToken);
                    callback.onResult(mInviteInfo);
                } catch (TException e) {
                    LOGGER.error("fetchMessageInviteInfoAsync", e);

                    // On a transport error the outcome is posted to the main thread. With no
                    // network it sets code 2 and only finishes, so finishClaimFlow does not run
                    // and the token is not marked consumed. Otherwise it sets code 4 and runs the
                    // full finishClaimFlow.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                                ToastUtils.showToast(R.string.error_network_claim_contact, Toast.LENGTH_SHORT);
                                ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_NETWORK_ERROR);
                                finish();
                            } else {
                                ToastUtils.showToast(R.string.something_went_wrong, Toast.LENGTH_SHORT);
                                ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_UNKNOWN);
                                finishClaimFlow();
                            }
                        }
                    });
                } catch (EDAMNotFoundException e) {
                    LOGGER.error("fetchMessageInviteInfoAsync", e);

                    // A not-found reply from the server is reported to the caller as the
                    // invitation having already been claimed.
                    ClaimContactActivity.this.setActivityResult(RESULT_CANCELED,
                                                                ClaimContactActivity.ERROR_CODE_ALREADY_CLAIMED);

                    ToastUtils.showToast(R.string.already_linked, Toast.LENGTH_SHORT);
                    // When the USE_MESSAGE_LANDING_ACTIVITY test preference is on, the result and
                    // toast are still set, but this method does not close the activity.
                    if (!Pref.Test.USE_MESSAGE_LANDING_ACTIVITY.getValue()) {
                        finishClaimFlow();
                    }
                } catch (Exception e) {
                    LOGGER.error("fetchMessageInviteInfoAsync", e);

                    ToastUtils.showToast(R.string.something_went_wrong, Toast.LENGTH_SHORT);
                    ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_UNKNOWN);
                    if (!Pref.Test.USE_MESSAGE_LANDING_ACTIVITY.getValue()) {
                        finishClaimFlow();
                    }
                }
            }
        }.start();
    }

    @Override
    public void finish() {
        // Passing 0, 0 asks for no transition animation on every finish, including the finish
        // inside finishClaimFlow.
        overridePendingTransition(0, 0);
        super.finish();
    }

    /**
     * The logged-in flow opens the main activity and starts a sync. The upgrade flow only starts a
     * sync, and the landing flow does neither. After finishing, the token is marked consumed, and
     * this also happens on the error, decline and different-service paths that call this method.
     */
    public void finishClaimFlow() {
        if (mFlow == FLOW_TYPE_LOGGED_IN) {
            Intent intent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION");
            // The intent carries both an action and an explicit class, so the class returned by
            // NavigationManager decides which activity opens.
            intent.setClass(this, NavigationManager.Main.getActivityClass());
            startActivity(intent);
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                            "ClaimContactActivity -- syncing to get new messages");
        } else if (mFlow == FLOW_TYPE_LOGGED_IN_UPGRADE) {
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                            "ClaimContactActivity -- syncing to get new messages");
        }
        finish();
        RegistrationUtil.setInviteTokenConsumed(mInviteToken);
    }

    /**
     * If no registered email came in the intent, it is taken from the current account when that
     * account is valid. The email feeds the permission check and the signed-in text. The flow type
     * then decides whether invite info is used as given or fetched first.
     */
    public final void handleClaimForCurrentAccount() {
        if (TextUtils.isEmpty(mRegisteredEmail)
                && getAccount().isValid()) {
            mRegisteredEmail = getAccount().info().getUserEmail();
        }

        switch (mFlow) {
            case FLOW_TYPE_LANDING:
                // The landing flow does not fetch, so both tracking and the permission check use
                // whatever invite info onCreate read from the intent, which may be null.
                trackPageView(mInviteInfo);

                if (shouldAskUserForPermissionToClaim(mRegisteredEmail, mInviteInfo)) {
                    showAskPermissionScreen();
                } else {
                    // When no permission is needed the link starts immediately, and RESULT_OK is
                    // set once the claim call returns.
                    linkContactAsync(mInviteToken, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            ClaimContactActivity.this.setResult(Activity.RESULT_OK);
                            finishClaimFlow();
                        }
                    });
                }
                break;
            case FLOW_TYPE_LOGGED_IN:
            case FLOW_TYPE_LOGGED_IN_UPGRADE:
                // The dialog is cancelable, and cancelling it finishes the activity through the
                // listener set in buildProgressDialog.
                showProgressDialog(getResources().getString(R.string.getting_invite_information), true);

                fetchMessageInviteInfoAsync(mInviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // This callback runs on the fetch thread, which is why both branches below
                        // post their UI work to mHandler.
                        final MessageInviteInfo info = (MessageInviteInfo) result;
                        trackPageView(info);

                        if (shouldAskUserForPermissionToClaim(mRegisteredEmail, info)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mbIsExited) {
                                        return;
                                    }
                                    hideProgressDialog();
                                    showAskPermissionScreen();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mbIsExited) {
                                        return;
                                    }

                                    // This second dialog replaces the fetching dialog, because
                                    // showProgressDialog dismisses the current one first.
                                    ClaimContactActivity.this.showProgressDialog(
                                            ClaimContactActivity.this.getResources().getString(
                                                    R.string.linking_invite_to_account), true);
                                    linkContactAsync(mInviteToken, new ResultCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            ClaimContactActivity.this.setResult(Activity.RESULT_OK);
                                            finishClaimFlow();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                break;
            default:
                // Unknown flow values fail loudly in dev builds. Other builds treat them as a
                // success that needs no extra navigation or sync.
                if (Global.features().isDevBuild()) {
                    throw new IllegalStateException("Invalid flow");
                } else {
                    setResult(Activity.RESULT_OK);
                    finishClaimFlow();
                }
        }
    }

    /**
     * Does nothing when no dialog has been built yet or the current one is not showing, so callers
     * may call it at any time.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void linkContactAsync(final String inviteToken, final ResultCallback callback) {
        // The "associate" choice is recorded on the calling thread before the network work starts,
        // using the current mInviteInfo.
        trackUserChoiceEvent(mInviteInfo, true);
        new Thread() {
            @Override
            public void run() {
                // Without a valid account, the activity finishes with no result set here and the
                // token is not marked consumed.
                if (!getAccount().isValid()) {
                    ToastUtils.showToast(R.string.please_log_in, Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                try {
                    // The claim is sent with the account's auth token. Each catch below sets a
                    // result and returns, so the callback is never invoked after a failure.
                    UpsellUtil.getUtilityClient(getAccount())
                            .claimMessageInvitation(getAccount().info().getAuthToken(),
                            inviteToken);
                } catch (TException e) {
                    LOGGER.error("linkContactAsync", e);
                    // This follows the same branching as the fetch error path, but runs directly
                    // on this worker thread instead of being posted.
                    if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                        ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_NETWORK_ERROR);
                        ToastUtils.showToast(R.string.error_network_claim_contact, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_UNKNOWN);
                        ToastUtils.showToast(R.string.something_went_wrong, Toast.LENGTH_SHORT);
                        finishClaimFlow();
                    }
                    return;
                } catch (EDAMNotFoundException e) {
                    LOGGER.error("linkContactAsync", e);

                    ClaimContactActivity.this.setActivityResult(RESULT_CANCELED,
                                                                ClaimContactActivity.ERROR_CODE_ALREADY_CLAIMED);

                    ToastUtils.showToast(R.string.already_linked, Toast.LENGTH_SHORT);
                    finishClaimFlow();
                    return;
                } catch (Exception e) {
                    LOGGER.error("linkContactAsync", e);

                    ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_UNKNOWN);
                    ToastUtils.showToast(R.string.something_went_wrong, Toast.LENGTH_SHORT);
                    finishClaimFlow();
                    return;
                }
                // Reached only when the claim call returned without throwing. The callback
                // receives null and runs on this worker thread.
                callback.onResult(null);
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_ACCOUNT:
                // only switch when a different account was picked
                if (data != null && Global.accountManager().hasDifferentAccount(data, getAccount())) {
                    AppAccount worksAccount = Global.accountManager().getAccount(data);
                    Global.accountManager().setActiveUser(worksAccount);
                    // The local account is switched after the account manager's active user, so
                    // the getAccount calls that follow see the picked account.
                    setAccount(worksAccount, false);
                }

                // now setup the ui to see if need to ask for permission
                mRoot.setVisibility(View.INVISIBLE);
                // This re-enters the normal flow with the now-current account. The root stays
                // hidden unless showAskPermissionScreen makes it visible.
                handleClaimForCurrentAccount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created first, because the runnable posted below and later background
        // callbacks all post to it.
        mHandler = new Handler(getMainLooper());
        mInviteToken = getIntent().getStringExtra(INVITE_TOKEN_EXTRA);
        mInviteServiceUrl = getIntent().getStringExtra(INVITE_SERVICE_URL_EXTRA);
        // Invite info passed in under this key is the only info the landing flow uses. The
        // logged-in flows overwrite it with a fresh fetch.
        mInviteInfo = getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");
        mRegisteredEmail = getIntent().getStringExtra(REGISTERED_EMAIL_EXTRA);

        setContentView(getClassSpecificContentView());
        mRoot = findViewById(R.id.root);
        mSentYouAChatAt = (TextView) findViewById(R.id.dude_sent_you_a_chat_at_contact);
        mJoinTheChat = (TextView) findViewById(R.id.join_the_chat_button);
        mYoureSignedInAs = (TextView) findViewById(R.id.you_signed_in_as);
        mDontJoin = (TextView) findViewById(R.id.dont_join_button);
        mJoinInToConnect = (TextView) findViewById(R.id.join_in_to_tv);
        mBlueIcon = (ImageView) findViewById(R.id.blue_icon);
        mBlueTop = findViewById(R.id.blue_top);
        BitmapUtil.setSvgImage(mBlueIcon, R.raw.ic_workchat_linkid_agf, this);

        initClassSpecificViews();
        // On this first call the root has not been measured yet, so its height is 0 and the full
        // display height is used instead.
        setupLayoutBasedOnScreenSize();

        // The flow type must be read before handleClaimForCurrentAccount or the picker path runs,
        // because both branch on it.
        mFlow = getIntent().getIntExtra(FLOW_TYPE_EXTRA, 0);
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // With several accounts, the picker is launched from a post so it starts after onCreate
        // returns. The join and decline buttons are hidden meanwhile, and the flow continues in
        // onActivityResult.
        if (Global.accountManager().hasMultipleLoggedInAccounts()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mbIsExited) {
                        return;
                    }
                    hideProgressDialog();
                    ClaimContactActivity.this.mRoot.setVisibility(View.VISIBLE);
                    mJoinTheChat.setVisibility(View.INVISIBLE);
                    mDontJoin.setVisibility(View.INVISIBLE);

                    Intent accountChooserIntent =
                            new AccountPickerActivity.IntentBuilder()
                                    .setSelectedAccount(getAccount())
                                    .build();
                    accountChooserIntent.putExtra("EXTRA_SHOW_MODE", 3);
                    startActivityForResult(accountChooserIntent, REQUEST_CODE_PICK_ACCOUNT);
                }
            });
        } else {
            handleClaimForCurrentAccount();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_DIFF_SERVICE:
                String message = "";
                Resources res = getResources();
                // A service URL containing "obnevio" or "china" names the Chinese service in the
                // message. A null URL falls back to the international name.
                boolean chineseService = (mInviteServiceUrl != null &&
                        (mInviteServiceUrl.contains(OBNEVIO) || mInviteServiceUrl.contains(CHINA)));
                if (chineseService) {
                    String serviceName = res.getString(R.string.yxbj_chinese_service);
                    message = res.getString(R.string.cant_display_chat_body, serviceName, mInviteServiceUrl);
                } else {
                    String serviceName = res.getString(R.string.evernote_international);
                    message = res.getString(R.string.cant_display_chat_body, serviceName, mInviteServiceUrl);
                }
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.cant_display_chat)
                        .setMessage(message)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_DIFF_SERVICE);
                                ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_DIFFERENT_SERVICE);
                                finishClaimFlow();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ClaimContactActivity.this.setActivityResult(RESULT_CANCELED,
                                                                            ERROR_CODE_DIFFERENT_SERVICE);
                                finishClaimFlow();
                            }
                        }).create();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        ViewUtil.removeOnGlobalLayoutListener(mRoot.getViewTreeObserver(), this);
        mbIsExited = true;
    }

    @Override
    public void onGlobalLayout() {
        setupLayoutBasedOnScreenSize();
    }

    /**
     * The error code is attached only for RESULT_CANCELED. For example, (RESULT_CANCELED, 3)
     * returns an intent with extra 3, while RESULT_OK ignores errorCode and sends no data.
     */
    public void setActivityResult(int result, int errorCode) {
        Intent intent = new Intent();
        if (result == RESULT_CANCELED) {
            intent.putExtra(ERROR_CODE_RESULT_EXTRA, errorCode);
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            setResult(result);
        }
    }

    /**
     * The root's measured height is converted to dp, and WINDOW_DECOR_HEIGHT_APPROX_DP is added to
     * stand for the window decor that the root does not include. Before measurement, the display
     * height in dp is used as it is.
     */
    public final void setupLayoutBasedOnScreenSize() {
        int heightDp;
        if (mRoot != null && mRoot.getHeight() > 0) {
            heightDp = Utils.convertToDp(mRoot.getHeight()) + WINDOW_DECOR_HEIGHT_APPROX_DP;
        } else {
            heightDp = Utils.convertToDp(Utils.getDisplayMetrics().heightPixels);
        }
        if (heightDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            mBlueTop.setVisibility(View.GONE);
        } else {
            mBlueTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty email or null info means no prompt. An email invite prompts only when the contact id
     * differs from the registered email, using case-sensitive equals, so two addresses that differ
     * only in letter case still prompt. SMS invites always prompt, and every other contact type
     * links without asking.
     */
    public boolean shouldAskUserForPermissionToClaim(String registeredEmail, MessageInviteInfo inviteInfo) {
        if (TextUtils.isEmpty(registeredEmail)) {
            return false; // hope that this doesn't happen
        }
        if (inviteInfo != null) {
            if (inviteInfo.mContactType == ContactType.EMAIL.getValue()) {
                return !registeredEmail.equals(inviteInfo.mContactId);
            } else if (inviteInfo.mContactType == ContactType.SMS.getValue()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reads mInviteInfo rather than a parameter. In the logged-in flows the fetch stores its
     * result there before the callback, so both refer to the same object. Null info shows a toast
     * and finishes without setting a result here.
     */
    public void showAskPermissionScreen() {
        if (mInviteInfo == null) {
            ToastUtils.showToast(R.string.something_went_wrong, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The root and both buttons are made visible here, because the picker step or
        // onActivityResult may have hidden them.
        mRoot.setVisibility(View.VISIBLE);
        mJoinTheChat.setVisibility(View.VISIBLE);
        mDontJoin.setVisibility(View.VISIBLE);
        // Email and SMS invites show the sender's name together with the contact id. LinkedIn and
        // unknown types show only the name, and each type has its own follow-up line.
        if (mInviteInfo.mContactType == ContactType.EMAIL.getValue()) {
            String sentYouAChatAtWithNameandEmail = this.getResources().getString(R.string.sent_you_a_chat_at_contact,
                    mInviteInfo.mName, mInviteInfo.mContactId);
            mSentYouAChatAt.setText(sentYouAChatAtWithNameandEmail);
            String joinInToConnect = this.getResources().getString(R.string.join_in_to_connect_email);
            mJoinInToConnect.setText(joinInToConnect);
        } else if (mInviteInfo.mContactType == ContactType.LINKEDIN.getValue()) {
            String sentYouAChatAtWithName = this.getResources().getString(R.string.sent_you_a_chat, mInviteInfo.mName);
            mSentYouAChatAt.setText(sentYouAChatAtWithName);
            String joinInToConnect = this.getResources().getString(R.string.join_in_to_connect_linked_in);
            mJoinInToConnect.setText(joinInToConnect);
        } else if (mInviteInfo.mContactType == ContactType.SMS.getValue()) {
            String sentYouAChatAtWithNameandEmail = this.getResources().getString(R.string.sent_you_a_chat_at_contact,
                    mInviteInfo.mName, mInviteInfo.mContactId);
            mSentYouAChatAt.setText(sentYouAChatAtWithNameandEmail);
            String joinInToConnect = this.getResources().getString(R.string.join_in_to_connect_number);
            mJoinInToConnect.setText(joinInToConnect);
        } else {
            String genericSentYouAChat = this.getResources().getString(R.string.sent_you_a_chat, mInviteInfo.mName);
            mSentYouAChatAt.setText(genericSentYouAChat);
            String joinInToConnect = this.getResources().getString(R.string.join_in_to_connect_generic);
            mJoinInToConnect.setText(joinInToConnect);
        }
        mJoinTheChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK is set before linking. Any failure in linkContactAsync replaces it
                // with a cancelled result and an error code.
                ClaimContactActivity.this.setResult(Activity.RESULT_OK);
                showProgressDialog(getResources().getString(R.string.linking_invite_to_account), true);
                linkContactAsync(mInviteToken, new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        hideProgressDialog();
                        finishClaimFlow();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        });
        // This uses mRegisteredEmail, which handleClaimForCurrentAccount may have filled from the
        // account.
        String signInBody = getResources().getString(R.string.claim_signed_in_as, mRegisteredEmail);
        mYoureSignedInAs.setText(signInBody);
        // OR-ing in the underline flag keeps any paint flags the view already has.
        mDontJoin.setPaintFlags(mDontJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mDontJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining records the "cancel" choice and reports code 1. It also goes through
                // finishClaimFlow, so the token is marked consumed.
                trackUserChoiceEvent(mInviteInfo, false);
                ClaimContactActivity.this.setActivityResult(RESULT_CANCELED, ERROR_CODE_USER_CANCEL);
                finishClaimFlow();
            }
        });
    }

    /**
     * The current dialog is dismissed before a new one is built, so mProgressDialog always refers
     * to the dialog on screen.
     */
    public void showProgressDialog(String title, boolean cancelable) {
        hideProgressDialog();
        mProgressDialog = buildProgressDialog(title, cancelable);
        mProgressDialog.show();
    }

    /**
     * In this class every callback is invoked on a worker thread. The fetch passes the
     * MessageInviteInfo, and the link passes null.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Only email and SMS invites record a page view; null info and other contact types record
     * nothing.
     */
    public void trackPageView(MessageInviteInfo inviteInfo) {
        if (inviteInfo != null && inviteInfo.mContactType == ContactType.EMAIL.getValue()) {
            GATracker.trackPageView("/associate_email");
        } else if (inviteInfo != null && inviteInfo.mContactType == ContactType.SMS.getValue()) {
            GATracker.trackPageView("/associate_phone");
        }
    }

    /**
     * The label is "associate" or "cancel", sent with a value of 0. As with page views, only email
     * and SMS invites are recorded.
     */
    public void trackUserChoiceEvent(MessageInviteInfo inviteInfo, boolean associate) {
        String label = associate ? "associate" : "cancel";
        if (inviteInfo != null && inviteInfo.mContactType == ContactType.EMAIL.getValue()) {
            GATracker.trackEvent("workChat", "associate_email", label, 0L);
        } else if (inviteInfo != null && inviteInfo.mContactType == ContactType.SMS.getValue()) {
            GATracker.trackEvent("workChat", "associate_phone", label, 0L);
        }
    }
}
