/*
 * Shows a dialog that either asks the user to confirm an already verified email address or, when a
 * share or work chat flow starts with an unverified address, asks them to verify it. The static
 * helpers decide whether to launch the dialog and whether the last confirmation is too old.
 * onCreate picks confirm or verify mode from the intent extra and the account state. The positive
 * button confirms on a background thread or sends a verification email. The negative button
 * updates the email through UserSetupActivity or a web page, whose results return through
 * onActivityResult keyed by the two request codes.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.CustomDialogActivity;
import com.obnevio.everconnection.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class EmailConfirmActivity extends CustomDialogActivity {

  /**
   * Request codes for UserSetupActivity: on RESULT_OK, onActivityResult resumes verifyEmail(false)
   * for VERIFY_EMAIL_RC and opens the web change page for UPDATE_EMAIL_RC.
   */
  public static final int VERIFY_EMAIL_RC = 1;
  public static final int UPDATE_EMAIL_RC = 2;

  public static final Logger LOGGER = Logger.getLogger(EmailConfirmActivity.class);
  /**
   * Age limit for the last confirmation, 183 days in milliseconds; shouldSendEmail is true only
   * once the last confirmed time is older than this.
   */
  public static final long DAYS_SINCE_CONFIRMATION = TimeUnit.DAYS.toMillis(183);

  /**
   * Intent extra carrying the Mode; onCreate reads it with a default of -1 (MODE_NONE), which
   * selects confirm mode.
   */
  public static final String EXTRA_MODE_SHARE_VIA_EMAIL = "EXTRA_MODE_SHARE_VIA_EMAIL";
  public static final int MODE_SHARE_NOTE = 1;
  public static final int MODE_SHARE_NOTEBOOK = 2;
  public static final int MODE_WORK_CHAT = 3;
  public static final int MODE_NONE = -1;
  /**
   * True for the confirm dialog, false for the verify dialog; set once in onCreate and read by
   * both button listeners.
   */
  public boolean mConfirm;

  /**
   * Mode from the intent extra; it also picks the message text and makes verifyEmail force a fresh
   * confirmation date when it is not -1.
   */
  public int mShareEmail;

  @IntDef({MODE_NONE, MODE_SHARE_NOTE, MODE_SHARE_NOTEBOOK, MODE_WORK_CHAT})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  /**
   * Built on the application context so callers need no activity; the mode travels in
   * EXTRA_MODE_SHARE_VIA_EMAIL.
   */
  @NonNull
  public static Intent createShareIntent(@Mode int which) {
    return new Intent(Evernote.getEvernoteApplicationContext(), EmailConfirmActivity.class)
        .putExtra(EXTRA_MODE_SHARE_VIA_EMAIL, which);
  }

  /**
   * @param context The currently visible activity.
   * @param account The currently active account.
   * @return true if an email confirmation dialog has been triggered, false otherwise.
   */
  public static boolean launchEmailVerificationIfNecessary(@NonNull Activity context, @NonNull AppAccount account) {
    return launchEmailVerificationIfNecessary(context, account, MODE_SHARE_NOTE);
  }

  /**
   * Starts the dialog only when the account's email is unverified, so onCreate lands in verify
   * mode if a share mode is given; a verified account gets no dialog and false.
   */
  public static boolean launchEmailVerificationIfNecessary(@NonNull Activity context, @NonNull AppAccount account, @Mode int which) {
    if (!account.info().isEmailAddressVerified()) {
      context.startActivity(createShareIntent(which));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Use this method if you just want to check for confirmation/verification of the email address.
   * in case, user should be warned.
   *
   * @param account The account with an email address to be checked.
   * @return boolean
   */
  public static boolean shouldSendEmail(@NonNull AppAccount account, boolean force) {
    // Logged-out accounts short-circuit to false without reading or refreshing account info.
    if (!account.isLoggedIn()) {
      return false;
    }

    boolean result = false;
    AppAccountInfo info = account.info();

    // fetch the last confirmation date when forced or when it is unknown
    if (force || info.getEmailAddressLastConfirmed() < 0) {
      try {
        // update last confirmed time.
        if (!info.setEmailAddressVerifiedFromUser(EvernoteSession.getCachedUser(account.getUserId()), true)) {
          // When the cached user did not update the info (the setter returned false), the user is
          // refreshed from the service instead; any failure is only logged and the old value is
          // kept.
          info.setEmailAddressVerifiedFromUser(EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), info).refreshUser(), true);
        }
      } catch (Exception e) {
        LOGGER.error("failed to retrieve last email confirm date", e);
      }
    }

    // A negative date is still unknown after the fetch, so the result stays false. Example:
    // confirmed 200 days ago is older than 183 days and gives true; 10 days ago gives false.
    if (info.getEmailAddressLastConfirmed() >= 0) {
      result = (System.currentTimeMillis() - info.getEmailAddressLastConfirmed() > DAYS_SINCE_CONFIRMATION);
    }

    return result;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LOGGER.info("onActivityResult() request: " + requestCode + " result: " + resultCode);
    // A cancelled or failed child activity closes this dialog with no further action.
    if (resultCode != RESULT_OK) {
      finish();
      return;
    }

    switch (requestCode) {
      case VERIFY_EMAIL_RC:
        verifyEmail(false);
        break;
      case UPDATE_EMAIL_RC:
        launchWebChangePage();
        break;
    }
  }

  /**
   * Runs confirmEmail then refreshUser off the UI thread so the stored user info reflects the
   * confirmation; errors are only logged, and the click handler finishes the activity without
   * waiting.
   */
  public void confirmEmail() {
    new Thread() {
      @Override
      public void run() {
        try {
          EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), getAccount().info());
          session.confirmEmail();
          session.refreshUser();
        } catch (Exception e) {
          LOGGER.error("error confirming email", e);
        }
      }
    }.start();
  }

  /**
   * Builds the change-email address from the account's service URL, opens it in WebActivity sized
   * to the view, and closes this dialog.
   */
  public final void launchWebChangePage() {
    GATracker.trackPageView("/emailUpdate");
    Intent intent = WebActivity.createWebActivityIntent(this,
        Uri.parse(ServiceURLs.getChangeEmailUrl(getAccount().info().getServiceUrl())));
    intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
    startActivity(intent);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no logged-in account there is no email to show, so the dialog closes before any layout
    // or text is set.
    if (!getAccount().isLoggedIn()) {
      LOGGER.warn("Not Active Account, won't show");
      finish();
      return;
    }

    // Layout, texts and listeners are all assigned before initViews() below, and the message view
    // is looked up only after that call.
    mLayoutId = R.layout.confirm_email_dialog_layout;
    //set default content for dialog
    Intent intent = getIntent();
    if (null != intent) {
      mShareEmail = intent.getIntExtra(EXTRA_MODE_SHARE_VIA_EMAIL, -1);
    }
    // Confirm mode when no share mode was passed (-1) or the email is already verified; verify
    // mode only for a share mode with an unverified email. A null intent leaves mShareEmail at 0,
    // so the mode then rests on verification alone.
    mConfirm = (mShareEmail == -1) || getAccount().info().isEmailAddressVerified();

    if (mConfirm) {
      GATracker.trackEvent("email_check", "confirmation_dialog", "show_dialog", 0L);
      GATracker.trackPageView("/emailConfirmation");
      //Confirm Dialog Title and Positive Button
      mTitleText = getString(R.string.email_conf_dialog_title);
      mPositiveText = getString(R.string.email_conf_dialog_confirm);
    } else {
      GATracker.trackEvent("email_check", "verification_dialog", "show_dialog", 0L);
      GATracker.trackPageView("/emailVerification");
      //Verify Dialog Title and Positive Button
      mTitleText = getString(R.string.email_conf_dialog_verify_title);
      mPositiveText = getString(R.string.email_conf_dialog_verify);
    }

    mPositiveClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mConfirm) {
          GATracker.trackEvent("email_check", "confirmation_dialog", "confirm_email", 0L);
          confirmEmail();
          finish();
        } else {
          GATracker.trackEvent("email_check", "verification_dialog", "resend_link", 0L);
          // Passing true lets verifyEmail hand off to UserSetupActivity when a one-click password
          // URL exists.
          verifyEmail(true);
        }
      }
    };

    //Both Dialogs Negative Button
    mNegativeText = getString(R.string.email_conf_dialog_update);
    mNegativeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mConfirm) {
          GATracker.trackEvent("email_check", "confirmation_dialog", "update_email", 0L);
        } else {
          GATracker.trackEvent("email_check", "verification_dialog", "update_email", 0L);
        }

        updateEmail();
      }
    };

    initViews();
    TextView msgText = (TextView) findViewById(com.radaee.R.id.message);
    String extraStr;
    // MODE_NONE and any unknown value fall through to the generic confirmation message.
    switch (mShareEmail) {
      case MODE_SHARE_NOTE:
        extraStr = getString(R.string.email_verify_dialog_text_note_share);
        break;
      case MODE_SHARE_NOTEBOOK:
        extraStr = getString(R.string.email_verify_dialog_text_notebook_share);
        break;

      case MODE_WORK_CHAT:
        extraStr = getString(R.string.email_verify_dialog_work_chat);
        break;
      default:
        extraStr = getString(R.string.email_conf_dialog_msg);
        break;

    }

    String conf = getAccount().info().getUserEmail() + "\n" + extraStr;
    SpannableString spanStr = new SpannableString(conf);
    // Bolds only the email prefix: for an 18-character address, characters 0 to 18 are styled,
    // leaving the newline and the message plain.
    spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, getAccount().info().getUserEmail().length(), 0);

    msgText.setText(spanStr);
  }

  /**
   * Safe to call from the worker thread because the view changes are posted to the UI thread; the
   * spinner and two-button row give way to one OK button that closes the dialog, next to msg.
   */
  public void showError(final String msg) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        Button okButton = (Button) findViewById(R.id.action_button);
        okButton.setText(R.string.ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });
        findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);
        ((TextView) findViewById(com.radaee.R.id.message)).setText(msg);
      }
    });
  }

  /**
   * Expects the UI thread, which verifyEmail ensures by posting it; shows the same single OK
   * layout as showError, with the verification title and a message formatted with the user's
   * email.
   */
  public void showVerificationInstructions() {
    mTitle.setText(R.string.email_verify_dialog_title);
    findViewById(R.id.progress_spinner).setVisibility(View.GONE);
    Button okButton = (Button) findViewById(R.id.action_button);
    okButton.setText(R.string.ok);
    okButton.setVisibility(View.VISIBLE);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);
    String message = String.format(getString(R.string.email_verify_dialog_text), getAccount().info().getUserEmail());
    ((TextView) findViewById(com.radaee.R.id.message)).setText(message);
  }

  public void updateEmail() {
    // Accounts with a one-click password URL go through UserSetupActivity first, and the web page
    // opens only after it returns RESULT_OK; other accounts go straight to the web page.
    if (getAccount().info().getOneClickPasswordUrl() != null) {
      startActivityForResult(new Intent(this, UserSetupActivity.class), UPDATE_EMAIL_RC);
    } else {
      launchWebChangePage();
    }
  }

  /**
   * override is true only from the verify button; the return from UserSetupActivity passes false,
   * so the setup screen is not launched a second time.
   */
  public void verifyEmail(boolean override) {
    TextView messageText = (TextView) findViewById(com.radaee.R.id.message);
    messageText.setText(R.string.email_conf_dialog_sending_email);
    // The sending state is shown first, even when setup is launched below instead.
    findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
    findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

    if (override && getAccount().info().getOneClickPasswordUrl() != null) {
      startActivityForResult(new Intent(this, UserSetupActivity.class), VERIFY_EMAIL_RC);
      return;
    }

    new Thread() {
      @Override
      public void run() {
        try {
          // A share mode forces a fresh confirmation date. When shouldSendEmail is false, no email
          // is sent and the already-verified error is shown.
          if (shouldSendEmail(getAccount(), mShareEmail != -1)) {
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), getAccount().info());
            session.sendVerificationEmail();
            session.refreshUser();
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showVerificationInstructions();
              }
            });
          } else {
            LOGGER.error("verifyEmail()::email address already verified, not sending");
            showError(getString(R.string.email_conf_dialog_error_already_verified));
          }

        } catch (EDAMUserException e) {
          LOGGER.error("error verifying email", e);
          // Hitting the rate limit gets its own message; every other user or generic error shares
          // one message.
          if (e.getErrorCode() == EDAMErrorCode.RATE_LIMIT_REACHED) {
            showError(getString(R.string.email_conf_dialog_error_confirming_email_limit));
          } else {
            showError(getString(R.string.email_conf_dialog_error_confirming_email));
          }
        } catch (Exception e) {
          LOGGER.error("error verifying email", e);
          showError(getString(R.string.email_conf_dialog_error_confirming_email));
        }
      }
    }.start();
  }
}
