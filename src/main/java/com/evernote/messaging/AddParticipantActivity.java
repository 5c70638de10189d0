/*
 * Lets the user add recipients to an existing message thread, identified by the ExtraThreadId
 * intent extra. A RecipientField holds the pending recipients, and each change toggles the toolbar
 * navigation icon between a back arrow and a check mark. Tapping the icon checks the total against
 * 49 and calls updateRecipients. That method shows a blocking progress dialog, converts recipients
 * to Contacts and runs UpdateParticipantsAsyncTask. result() or cancelled() clears the in-progress
 * flag and removes the spinner, then either shows an error dialog whose retry runs the update
 * again, or returns the recipients, with their server identity ids filled in, as the activity
 * result.
 */
package com.evernote.messaging;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.UpdateParticipantsResult;
import com.evernote.edam.type.Contact;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.thrift.TException;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteProgressDialog;
import com.evernote.util.ColorUtil;
import com.evernote.util.PuckBitmapConverter;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Allows the user to add participants to a message thread.
 */
public class AddParticipantActivity extends BetterFragmentActivity implements RecipientField.ActivityInterface,
        IAsyncTaskResult<UpdateParticipantsResult> {

  public static final Logger LOGGER = Logger.getLogger("AddParticipantActivity");

  /**
   * Bundle key under which pending recipients are saved and restored across activity recreation.
   */
  public static final String SS_RECIPIENTS = "SSRecipients";

  public RecipientField mRecipientField;

  /**
   * A missing extra yields -1, which makes onCreate finish the activity.
   */
  public long mThreadId;

  public Drawable mUpNavigationDrawable;
  public Drawable mDoneIconDrawable;

  /**
   * createErrorDialog reads these two fields, so each path assigns both just before showing
   * dialog_error_message.
   */
  public String mErrorMessageTitle, mErrorMessageDesc;

  public List<Contact> mToAddList;

  /**
   * Guards against starting a second update while one is running. updateRecipients sets it; result
   * and cancelled clear it.
   */
  public boolean mUpdatingParticipants = false;

  /**
   * Participants already in the thread, taken from EXTRA_PARTICIPANTS_COUNT and defaulting to 0;
   * it counts toward the 49 limit.
   */
  public int mParticipantCountOnInit = 0;

  public Dialog buildDialog(int id) {
    switch (id) {
      case R.id.dialog_progress_spinner_indeterminate:
        return buildProgressDialog(getString(R.string.adding), false);
      case R.id.dialog_error_message:
        return createErrorDialog();
      default:
        return super.buildDialog(id);
    }
  }

  @Override
  public Dialog buildProgressDialog(String message, boolean cancellable) {
    EvernoteProgressDialog mProgressDialog = new EvernoteProgressDialog(this);
    mProgressDialog.setMessage(message);
    mProgressDialog.setCancelable(cancellable);
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LOGGER.debug("Dialog cancelled, so exit");
        finish();
      }
    });
    return mProgressDialog;
  }

  @Override
  public void cancelled() {
    // The flag is cleared before the exit check, so it is reset even when the activity has already
    // exited; dialogs are only touched while it is still alive.
    mUpdatingParticipants = false;
    if (mbIsExited) {
      return;
    }
    betterRemoveDialog(R.id.dialog_progress_spinner_indeterminate);
  }

  @Override
  public void onRecipientFieldDismiss() {
    // Unsupported
  }

  @Override
  public void onLinkedInConnectRequest() {
    // Unsupported
  }

  @Override
  public void onFocusChanged(boolean hasFocus) {

  }

  /**
   * OK just closes all dialogs. Try again also calls updateRecipients, which repeats the network
   * and in-progress checks.
   */
  public final Dialog createErrorDialog() {
    return new ENAlertDialogBuilder(this).setTitle(mErrorMessageTitle)
        .setMessage(mErrorMessageDesc)
        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            betterRemoveAllDialogs();
          }
        })
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            betterRemoveAllDialogs();
            updateRecipients();
          }
        })
        .create();
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }

  @Override
  public void onActionBarHomeIconClicked() {
    // The check mark is clicked, update the participants with what's in the field.
    List<RecipientItem> recipients = mRecipientField.getRecipients();

    if (recipients != null && recipients.size() > 0) {
      // Verify that the number of recipient items isn't too large...
      if ((recipients.size() + mParticipantCountOnInit) > 49) {
        mErrorMessageTitle = getString(R.string.too_many_contacts_title);
        mErrorMessageDesc = String.format(getString(R.string.too_many_contacts_message), 49);
        betterShowDialog(R.id.dialog_error_message);
        return;
      }

      // continue updating the recipients
      updateRecipients();
    } else {
      // Nothing to update; go back to the conversation.
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.add_participant_activity);

    mRecipientField = (RecipientField) findViewById(R.id.recipient_field);

    mUpNavigationDrawable = getResources().getDrawable(R.drawable.ic_back_green);
    ColorUtil.applyColorFilter(mUpNavigationDrawable, getResources().getColor(R.color.black_54_alpha));

    mDoneIconDrawable = new BitmapDrawable(PuckBitmapConverter.getIconBitmap(this, getString(R.string.puck_check), EvernoteFont.PUCK,
        getResources().getDimension(R.dimen.h1), getResources().getColor(com.obnevio.album.R.color.white)));

    mRecipientField.setActivityInterface(this);

    Intent intent = getIntent();
    mThreadId = intent.getLongExtra("ExtraThreadId", -1);

    // An invalid account or a missing thread id ends the screen; the return keeps the rest of
    // setup from running.
    if (!getAccount().isValid() || mThreadId < 0) {
      finish();
      return;
    }

    mParticipantCountOnInit = intent.getIntExtra("EXTRA_PARTICIPANTS_COUNT", 0);

    // Recipients restored from saved state are re-added to the field. onResume then refreshes the
    // navigation icon through recipientsChanged.
    if (savedInstanceState != null) {
      Parcelable[] recipients = savedInstanceState.getParcelableArray(SS_RECIPIENTS);
      if (recipients != null) {
        for (Parcelable p : recipients) {
          RecipientItem rec = (RecipientItem) p;
          mRecipientField.addRecipient(rec);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    recipientsChanged();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list is copied into a typed RecipientItem array because putParcelableArray needs an
    // array, not a List.
    RecipientItem[] selectedRecipientItems = new RecipientItem[mRecipientField.getRecipients().size()];
    selectedRecipientItems = mRecipientField.getRecipients().toArray(selectedRecipientItems);
    outState.putParcelableArray(SS_RECIPIENTS, selectedRecipientItems);
  }

  public final void populateToAddList() {
    if (mToAddList == null) {
      mToAddList = new ArrayList<Contact>();
    }

    // mToAddList always ends up as whatever recipientItemsToContactList returns for the field's
    // current contents.
    mToAddList = getAccount().messages().recipientItemsToContactList(mRecipientField.getRecipients());
  }

  @Override
  public void recipientAdded(RecipientItem recipient) {
    recipientsChanged();
  }

  @Override
  public void recipientAdded(List<RecipientItem> recipients) {
    recipientsChanged();
  }

  @Override
  public void recipientRemoved(RecipientItem recipient) {
    recipientsChanged();
  }

  @Override
  public void threadSelected(MessageThread conversation) {
    // Unsupported
  }

  /**
   * This method is called when the contents of the recipients have changed. When the user enters recipients
   * add the check mark as the navigation button icon (instead of the back button). When there
   * are no recipients entered, this back button is the standard home-as-up (back) arrow.
   */
  public final void recipientsChanged() {
    Toolbar toolbar = getToolbar();
    // Without a toolbar there is no icon to swap, so nothing happens.
    if (toolbar == null) {
      return;
    }

    List<RecipientItem> recipients = mRecipientField.getRecipients();
    if (recipients != null && recipients.size() > 0) {
      toolbar.setNavigationIcon(mDoneIconDrawable);
    } else {
      toolbar.setNavigationIcon(mUpNavigationDrawable);
    }
  }

  public void updateRecipients() {
    // do nothing if something is already happening
    if (mUpdatingParticipants) {
      return;
    }

    // The offline check comes before the in-progress flag is set, so an offline attempt shows the
    // error without blocking later retries.
    if (Utils.isNetworkUnreachable(this)) {
      mErrorMessageTitle = getString(R.string.offline_title);
      mErrorMessageDesc = getString(R.string.offline_message);
      betterShowDialog(R.id.dialog_error_message);
      return;
    }

    // The flag is set before the spinner appears and the task starts, so repeat taps while the
    // task runs return early.
    mUpdatingParticipants = true;

    // This will block the UI until the update completes (or it
    // fails).
    betterShowDialog(R.id.dialog_progress_spinner_indeterminate);

    populateToAddList();

    // execute the action to add the requested participants
    UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), mThreadId, this);
    task.setParticipantsToAdd(mToAddList);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    // Result will come through result()
  }

  @Override
  public void result(Exception exception, UpdateParticipantsResult updateParticipantsResult) {
    mUpdatingParticipants = false;

    if (mbIsExited) {
      return;
    }

    betterRemoveDialog(R.id.dialog_progress_spinner_indeterminate);

    // A null result without an exception is also treated as a failure. The title is reset first so
    // that only the specific branches below set one.
    if (exception != null || updateParticipantsResult == null) {
      LOGGER.debug("Failed to add participants", exception);
      mErrorMessageTitle = "";

      if (exception instanceof EDAMInvalidContactsException) {
        mErrorMessageDesc = getString(R.string.error_message_invalid_contact);
      } else if (exception instanceof EDAMUserException &&  ((EDAMUserException) exception).getErrorCode() == EDAMErrorCode.TOO_MANY) {
        mErrorMessageTitle = getString(R.string.too_many_contacts_title);
        mErrorMessageDesc = String.format(getString(R.string.too_many_contacts_message), 49);
      } else if ((exception instanceof TException) && Utils.isNetworkUnreachable(this)) {
        mErrorMessageTitle = getString(R.string.offline_title);
        mErrorMessageDesc = getString(R.string.offline_message);
      } else {
        mErrorMessageTitle = "";
        mErrorMessageDesc = getString(R.string.error_message_generic);
      }

      betterShowDialog(R.id.dialog_error_message);

      return;
    }

    // Success!  Pass the modified list of participants back to the messaging screen

    Intent data = new Intent();
    List<RecipientItem> recipients = mRecipientField.getRecipients();

    Map<Long, Contact> map = updateParticipantsResult.getParticipantIdsToContact();
    if (recipients != null && map != null) {
      // For each returned participant id, every recipient whose contact id matches that contact's
      // id gets the participant id as its mIdentityId. Recipients with no contact id are left
      // unchanged.
      for (Map.Entry<Long, Contact> entry : map.entrySet()) {
        Contact contact = entry.getValue();
        for (RecipientItem recipientItem : recipients) {
          if (recipientItem.mContactId != null && recipientItem.mContactId.equals(contact.getId())) {
            recipientItem.mIdentityId = entry.getKey();
          }
        }
      }

      // The cast requires getRecipients to return an ArrayList. If either the recipients or the
      // map is null, no result is set, and the caller gets the default result when the activity
      // finishes.
      data.putParcelableArrayListExtra("participants_added",
          (ArrayList<RecipientItem>) recipients);
      setResult(RESULT_OK, data);
    }

    finish();
  }

  @Override
  public String getGAName() {
    return "AddParticipantActivity";
  }

  @Override
  public void suggestionListVisibilityChanged(boolean visible) {

  }

}
