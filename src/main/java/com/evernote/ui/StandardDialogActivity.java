/*
 * Shows one dialog per launch of this activity, chosen by the MESSAGE_TYPE extra: an enable-SSO
 * prompt, an unsupported-version prompt, an intro card, or a set-password prompt. Callers post to
 * sWorkHandler through showDialogIfNeeded, and the handler runs the SSO or version check, starting
 * the activity only when that check passes. onCreate and onNewIntent build mDialog from the
 * intent, onStart shows it or finishes when none was built, and onStop dismisses it, while
 * mVisibleState records the last lifecycle stage reached. SetPasswordBroadcastReceiver relaunches
 * the password prompt after a failed setup.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.messages.CardStack;
import com.evernote.messages.CardStackProducer;
import com.evernote.messages.EvernoteWhiteDialog;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class StandardDialogActivity
  extends LockableActivity
{
  /**
   * Intent extra holding the name of a Messages.Card constant; it is read only for
   * MESSAGE_TYPE_SET_PASSWORD.
   */
  public static final String EXTRA_MESSAGE_CARD_NAME = "MESSAGE_CARD_NAME";
  /**
   * Intent extra that selects which dialog buildDialogInternal creates; the static launchers and
   * the receiver put it under the same literal key instead of through this constant.
   */
  public static final String EXTRA_MESSAGE_TYPE = "MESSAGE_TYPE";
  /**
   * These type codes also serve as Message.what values for sWorkHandler, but only 6 and 2 are
   * acted on there; 4, 5 and 7 reach the activity only through intents.
   */
  public static final int MESSAGE_TYPE_ENABLE_SSO = 6;
  public static final int MESSAGE_TYPE_INTRO_CARD_DIALOG = 7;
  public static final int MESSAGE_TYPE_SET_PASSWORD = 4;
  public static final int MESSAGE_TYPE_SET_PASSWORD_AGAIN = 5;
  public static final int MESSAGE_TYPE_VERSION_UNSUPPORTED = 2;
  /**
   * Request code used to open SSOLegacyWebActivity and matched in onActivityResult.
   */
  public static final int REQUEST_CODE_SSO = 1;
  /**
   * Ordered so that a value of STATE_VISIBLE or higher means the activity is started: onStart sets
   * VISIBLE, onResume FOREGROUND, onPause VISIBLE again and onStop NOT_VISIBLE.
   */
  public static final int STATE_FOREGROUND = 2;
  public static final int STATE_NOT_VISIBLE = 0;
  public static final int STATE_VISIBLE = 1;
  public static final Logger LOGGER = Logger.getLogger(StandardDialogActivity.class);
  /**
   * Raised by buildDialogInternal when it produces a dialog, and cleared in onDestroy or when
   * onNewIntent dismisses a showing dialog; being static, it is one flag shared by every instance.
   */
  public static boolean sDialogShowing = false;
  // Message "what" is the dialog type to check for
  public static Handler sWorkHandler = new Handler(MyLooper.singleton())
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      // Any other what value, including 4, 5 and 7, is ignored.
      default: 
        return;
      case MESSAGE_TYPE_ENABLE_SSO: 
        // message.obj is the account given to showDialogIfNeeded. It must be non-null here
        // because info() is read from it.
        StandardDialogActivity.showCompleteSSODialogIfNeeded((AppAccount)message.obj, Evernote.getEvernoteApplicationContext());
        return;
      // MESSAGE_TYPE_VERSION_UNSUPPORTED leaves the switch and falls through to the version check below.
      case MESSAGE_TYPE_VERSION_UNSUPPORTED:
      }
      StandardDialogActivity.showVersionUnsupportedDialogIfNeeded(Evernote.getEvernoteApplicationContext());
    }
  };
  /**
   * Dialog for the current intent; it stays null for an unlisted type or when the password prompt
   * cannot be built, and onStart then finishes the activity.
   */
  public Dialog mDialog = null;
  public int mVisibleState = STATE_NOT_VISIBLE;

  /**
   * Starts this activity only while the account info says business SSO is needed and the enable
   * step is not done; once handleEnableSSOAction marks it done, later calls start nothing.
   */
  public static void showCompleteSSODialogIfNeeded(AppAccount account, Context context)
  {
    if ((account.info().isBusinessSSONeeded()) && (!account.info().isBusinessEnableSSODone()))
    {
      Intent intent = new Intent();
      intent.setClass(context, StandardDialogActivity.class);
      intent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_ENABLE_SSO);
      // The handler passes the application context, and starting an activity from a context that
      // is not an activity needs FLAG_ACTIVITY_NEW_TASK.
      if (!(context instanceof Activity))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * Does no check itself; it queues the type as what and the account as obj. For example,
   * showDialogIfNeeded(acct, 6) leads to showCompleteSSODialogIfNeeded(acct, application context)
   * on the handler's looper, while type 4 leads to nothing.
   */
  public static void showDialogIfNeeded(AppAccount account, int messageType)
  {
    sWorkHandler.sendMessage(sWorkHandler.obtainMessage(messageType, account));
  }

  /**
   * Launches only when the VERSION_UNSUPPORTED preference equals exactly the string compared
   * below; any other stored value does nothing.
   */
  public static void showVersionUnsupportedDialogIfNeeded(Context context)
  {
    if ("1.28".equals(Pref.VERSION_UNSUPPORTED.getValue()))
    {
      Intent intent = new Intent();
      intent.setClass(context, StandardDialogActivity.class);
      intent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_VERSION_UNSUPPORTED);
      // Same new-task rule as in showCompleteSSODialogIfNeeded.
      if (!(context instanceof Activity))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * Sets mDialog from the intent's MESSAGE_TYPE. The intent must carry extras, and an unlisted
   * type, including a missing one that reads as 0, leaves mDialog unchanged.
   */
  public final void buildDialogInternal(Intent intent)
  {
    Bundle extras = intent.getExtras();
    switch (extras.getInt("MESSAGE_TYPE"))
    {
    case MESSAGE_TYPE_INTRO_CARD_DIALOG:
      this.mDialog = buildIntroCardDialog(this);
      break;
    case MESSAGE_TYPE_ENABLE_SSO:
      this.mDialog = buildEnableSSODialog(this);
      break;
    case MESSAGE_TYPE_SET_PASSWORD_AGAIN:
      // A null card marks a retry after a failed setup: the builder then shows the save error up
      // front, and dismissing skips card-stack handling.
      this.mDialog = buildSetPasswordDialog(this, null);
      break;
    case MESSAGE_TYPE_SET_PASSWORD:
      // The name must match a Messages.Card constant exactly; valueOf throws for an unknown or
      // missing name.
      this.mDialog = buildSetPasswordDialog(this, Messages.Card.valueOf(extras.getString("MESSAGE_CARD_NAME")));
      break;
    case MESSAGE_TYPE_VERSION_UNSUPPORTED:
      this.mDialog = buildVersionUnsupportedDialog(this);
      break;
    }
    // buildSetPasswordDialog can return null, so the flag is raised only when a dialog exists.
    if (this.mDialog != null)
      sDialogShowing = true;
  }

  /**
   * Both buttons mark SSO enable as done and broadcast the change, but only Sign in also opens the
   * SSO web flow. Cancelling with back or an outside touch neither marks it done nor signs in, so
   * showCompleteSSODialogIfNeeded will prompt again later.
   */
  public Dialog buildEnableSSODialog(final Activity activity)
  {
    LOGGER.debug("buildEnableSSODialog()");
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.sso_prompt_title);
    builder.setMessage(R.string.sso_prompt_message);
    builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        StandardDialogActivity.this.handleEnableSSOAction(activity, true, true);
      }
    });
    builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        StandardDialogActivity.this.handleEnableSSOAction(activity, false, true);
      }
    });
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialogInterface)
      {
        StandardDialogActivity.this.handleEnableSSOAction(activity, false, false);
      }
    });
    return builder.create();
  }

  /**
   * No thanks dismisses the welcome intro card and blocks it. Show later does the same after first
   * stamping REINTRODUCE_CARDS_DURATION with the current time. Cancelling only finishes and leaves
   * the card state untouched.
   */
  public final Dialog buildIntroCardDialog(StandardDialogActivity activity)
  {
    Dialog dialog = new Dialog(activity);
    View view = View.inflate(activity, R.layout.intro_card_dialog, null);
    view.findViewById(R.id.no_thanks_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        StandardDialogActivity.this.dismissIntroCard();
        StandardDialogActivity.this.finish();
      }
    });
    view.findViewById(R.id.show_later_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        Pref.REINTRODUCE_CARDS_DURATION.setToNow();
        StandardDialogActivity.this.dismissIntroCard();
        StandardDialogActivity.this.finish();
      }
    });
    dialog.requestWindowFeature(1);
    dialog.setContentView(view);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialogInterface)
      {
        StandardDialogActivity.this.finish();
      }
    });
    return dialog;
  }

  /**
   * Finishes the activity and returns null when the account has no info or no one-click password
   * URL. Save or Enter calls setPassword, while Not now or cancel passes the card to
   * dismissPasswordDialog.
   */
  public Dialog buildSetPasswordDialog(final Activity activity, final Messages.Card card)
  {
    AppAccountInfo info = getAccount().info();
    if ((info == null) || (info.getOneClickPasswordUrl() == null))
    {
      activity.finish();
      return null;
    }
    final EvernoteWhiteDialog dialog = new EvernoteWhiteDialog(activity);
    dialog.setTitle(R.string.set_password_title);
    ViewGroup group = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.set_a_password, null, false);
    final EditText passwordText = (EditText)group.findViewById(R.id.password);
    final View passwordErrorView = group.findViewById(R.id.password_verify_fail);
    final TextView passwordErrorMessage = (TextView)group.findViewById(R.id.password_error_msg);
    if (card == null)
    {
      // View.INVISIBLE is used below to hide the error while keeping its space, so the dialog
      // does not resize.
      passwordErrorView.setVisibility(View.VISIBLE);
      passwordErrorMessage.setText(R.string.error_save_password);
    }
    // The returned button view is kept so the text watcher can enable and disable it.
    final TextView setPasswordButton = dialog.setPositiveButton(R.string.save_password, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        StandardDialogActivity.this.setPassword(activity, dialog, card, passwordErrorView, passwordErrorMessage);
      }
    });
    // Starts disabled because the field starts empty.
    setPasswordButton.setEnabled(false);
    passwordText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable editable)
      {
        if (editable.length() > 0)
        {
          setPasswordButton.setEnabled(true);
          // The live check passes false as its last argument; setPassword checks again on submit
          // and passes true.
          String error = AppAccountManagerUtil.validatePassword(activity, editable.toString(), false);
          if (error == null)
          {
            passwordErrorView.setVisibility(View.INVISIBLE);
            return;
          }
          passwordErrorView.setVisibility(View.VISIBLE);
          passwordErrorMessage.setText(error);
          return;
        }
        // With an empty field the button is disabled and the error hidden; this also clears the
        // preset save error on a retry once the user types and then erases.
        setPasswordButton.setEnabled(false);
        passwordErrorView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    passwordText.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event)
      {
        // Enter key released
        if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_UP))
        {
          StandardDialogActivity.this.setPassword(activity, dialog, card, passwordErrorView, passwordErrorMessage);
          return true;
        }
        return false;
      }
    });
    dialog.setCustomContent(group);
    dialog.setNegativeButton(R.string.card_not_now, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        GATracker.trackEvent("tour", "password_setup", "cancel", 0L);
        StandardDialogActivity.this.dismissPasswordDialog(card);
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialogInterface)
      {
        StandardDialogActivity.this.dismissPasswordDialog(card);
      }
    });
    // Recorded each time the prompt is built, which includes retries and rebuilds from
    // onNewIntent.
    GATracker.trackEvent("tour", "password_setup", "show_prompt", 0L);
    return dialog;
  }

  /**
   * Update opens the store page through MarketUtils and finishes, while Later and cancel only
   * finish. Nothing here clears the VERSION_UNSUPPORTED preference, so the next check shows the
   * dialog again.
   */
  public Dialog buildVersionUnsupportedDialog(final Activity activity)
  {
    LOGGER.debug("buildVersionUnsupportedDialog()");
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.version_unsupported_title);
    builder.setMessage(R.string.version_unsupported_dlg);
    builder.setPositiveButton(R.string.version_unsupported_update, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        MarketUtils.updateCurrentApp(activity);
        activity.finish();
      }
    });
    builder.setNegativeButton(R.string.version_unsupported_later, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        activity.finish();
      }
    });
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialogInterface)
      {
        activity.finish();
      }
    });
    return builder.create();
  }

  public final void dismissIntroCard()
  {
    MessageManager.getInstance().dismissCard(getAccount(), Messages.Card.WELCOME_INTRO_CARD);
    MessageManager.getInstance().setMessageState(Messages.Card.WELCOME_INTRO_CARD, Messages.State.BLOCKED);
  }

  /**
   * With a card, it advances that card's stack: if this is the last card the stack is completed,
   * otherwise it moves to the next card and refreshes the cards. Any exception, including a failed
   * cast of the producer, is only logged so the activity still finishes. A null card only
   * finishes.
   */
  public void dismissPasswordDialog(Messages.Card card)
  {
    if (card != null)
    {
      try
      {
        CardStack cardStack = ((CardStackProducer)card.getCardProducer()).getCardStack(this, getAccount(), card);
        if (cardStack.isLastCard())
        {
          cardStack.completed();
        }
        else
        {
          cardStack.moveToNextCard();
          MessageManager.getInstance().refreshCards();
        }
      }
      catch (Exception e)
      {
        LOGGER.error("Error dismissing", e);
      }
    }
    finish();
  }

  /**
   * markDone stores the done flag on the account info and notifies local receivers of
   * ACTION_SSO_STATE_UPDATED. signIn opens SSOLegacyWebActivity for a result and keeps this
   * activity open; otherwise the activity finishes.
   */
  public void handleEnableSSOAction(Activity activity, boolean signIn, boolean markDone)
  {
    if (markDone)
    {
      getAccount().info().setBusinessEnableSSODone(true);
      Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED");
      LOGGER.debug("Send ACTION_SSO_STATE_UPDATED broadcast");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    if (signIn)
    {
      // This activity stays open; onActivityResult passes the SSO result on and finishes.
      IntentHelper.forActivity(SSOLegacyWebActivity.class).withExtra("SOURCE_KEY", "StandardDialogActivity:enableSSO").startForResult(activity, REQUEST_CODE_SSO);
      return;
    }
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only REQUEST_CODE_SSO is handled. It falls through out of the switch to the two lines below.
    switch (requestCode)
    {
    default: 
      return;
    case REQUEST_CODE_SSO:
    }
    // Passes the SSO activity's result code on as this activity's result.
    setResult(resultCode);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Builds the dialog but does not show it; onStart shows it once the activity is started.
    buildDialogInternal(getIntent());
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    sDialogShowing = false;
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // A running instance that gets a new intent swaps dialogs. The old dialog is dismissed first
    // only if it is showing.
    if ((this.mDialog != null) && (this.mDialog.isShowing()))
    {
      this.mDialog.dismiss();
      this.mDialog = null;
      sDialogShowing = false;
    }
    buildDialogInternal(intent);
    // The new dialog is shown at once only if the activity is at least started; otherwise onStart
    // shows it later.
    if ((this.mVisibleState >= STATE_VISIBLE) && (this.mDialog != null))
      this.mDialog.show();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Drops back to VISIBLE, not NOT_VISIBLE, because the activity stays started until onStop.
    this.mVisibleState = STATE_VISIBLE;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.mVisibleState = STATE_FOREGROUND;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    this.mVisibleState = STATE_VISIBLE;
    // A null dialog, from an unlisted type or a password prompt that could not be built, ends the
    // activity.
    if (this.mDialog != null)
    {
      this.mDialog.show();
    }
    else
    {
      finish();
    }
    LOGGER.debug("showed dialog");
  }

  @Override
  public void onStop()
  {
    super.onStop();
    this.mVisibleState = STATE_NOT_VISIBLE;
    // Dismisses the dialog but keeps mDialog, so the next onStart shows the same dialog again.
    if ((this.mDialog != null) && (this.mDialog.isShowing()))
    {
      this.mDialog.dismiss();
      LOGGER.debug("dismissed dialog");
    }
  }

  /**
   * Reads the password from the dialog's own field and validates it with the strict flag. On
   * success it hides the error, registers a one-shot SetPasswordBroadcastReceiver for SETUP_USER
   * on the application context, queues a SETUP_USER intent with the password and current account
   * to EvernoteService, and dismisses the prompt without waiting for the result. On failure it
   * logs the error and keeps the dialog open with the message shown.
   */
  public void setPassword(Activity activity, Dialog dialog, Messages.Card card, View errorView, TextView errorMessage)
  {
    String password = ((TextView)dialog.findViewById(R.id.password)).getText().toString();
    String error = AppAccountManagerUtil.validatePassword(activity, password, true);
    if (error == null)
    {
      GATracker.trackEvent("tour", "password_setup", "password_set", 0L);
      errorView.setVisibility(View.INVISIBLE);
      Evernote.getEvernoteApplicationContext().registerReceiver(new SetPasswordBroadcastReceiver(), new IntentFilter("com.obnevio.everconnection.action.SETUP_USER"));
      Intent setupIntent = new Intent("com.obnevio.everconnection.action.SETUP_USER");
      setupIntent.putExtra("password", password);
      Global.accountManager().putAccount(setupIntent, getAccount());
      EvernoteService.enqueue(setupIntent);
      dismissPasswordDialog(card);
      return;
    }
    LOGGER.error("Invalid password: " + error);
    errorView.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
  }

  // Shows the password dialog again when user setup fails, unless it failed the pre-activation check
  public static class SetPasswordBroadcastReceiver extends BroadcastReceiver
  {
    /**
     * Private, so only code inside StandardDialogActivity can create it.
     */
    private SetPasswordBroadcastReceiver()
    {
    }

    /**
     * Unregisters itself on the first broadcast, so it handles exactly one setup result, and it
     * needs extras on the intent. Status 1 does nothing. Any other status relaunches the prompt,
     * but only when errorCodes is present and lacks preactivationCheck. For example, status 0 with
     * errorCodes {"x"} relaunches, while status 0 with no array does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      context.unregisterReceiver(this);
      // A missing status reads as 0 and is handled like any other status that is not 1.
      int status = intent.getExtras().getInt("status", 0);
      StandardDialogActivity.LOGGER.debug("handleSetupStatus(): " + status);
      if (status != 1)
      {
        String[] errorCodes = intent.getStringArrayExtra("errorCodes");
        if (errorCodes != null)
        {
          int length = errorCodes.length;
          int i = 0;
          while (i < length)
          {
            if ("preactivationCheck".equals(errorCodes[i]))
              return;
            i += 1;
          }
          Intent dialogIntent = new Intent();
          dialogIntent.setClass(context, StandardDialogActivity.class);
          // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity.
          dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // This reopens the password dialog with no card and with the save error already shown.
          dialogIntent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_SET_PASSWORD_AGAIN);
          context.startActivity(dialogIntent);
        }
      }
    }
  }
}
