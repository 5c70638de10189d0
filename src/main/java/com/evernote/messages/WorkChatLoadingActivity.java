package com.evernote.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.MessageUtil;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.phone.NavigationManager;
import com.obnevio.everconnection.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading screen that stays up for at least MIN_DURATION_DELAY ms (4000, so 4 s) and until the
 * message sync finishes. Whichever of the two happens last triggers
 * handleWorkChatLoadingComplete().
 */
public class WorkChatLoadingActivity extends MaterialDialogActivity {
  public BroadcastReceiver mMessageSyncDoneReceiver;
  public static final Logger LOGGER = Logger.getLogger(WorkChatLoadingActivity.class);
  public static final boolean DEBUG = !Evernote.isPublicBuild();
  public Timer mMinDurationTimer;
  /**
   * Each event sets its own flag and checks the other's, so the completion step waits for both.
   */
  public boolean mMessageSyncDone = false;
  public boolean mMinDurationTimerOff = false;
  public static final int MIN_DURATION_DELAY = 4000;
  /**
   * While this is false, wantToShow() always returns false and this screen is never shown.
   */
  public static final boolean ALLOW_WORK_CHAT_LOADING_SCREEN = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.work_chat_loading_activity);

    final VideoView videoView = (VideoView) findViewById(R.id.video_view);

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Looping keeps the video playing for the whole wait, whatever its length.
        mp.setLooping(true);
        videoView.start();
      }
    });
    videoView.requestFocus();


    mMessageSyncDoneReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
          LOGGER.debug("message sync done, dismissing");
        }
        mMessageSyncDone = true;

        if (mMinDurationTimerOff) {
          handleWorkChatLoadingComplete();
        }
      }
    };


    mMinDurationTimer = new Timer();
    mMinDurationTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on the Timer's own thread; posting moves the flag update and completion
        // onto mParentHandler's thread.
        mParentHandler.post(new Runnable() {
          @Override
          public void run() {
            mMinDurationTimerOff = true;

            if (mMessageSyncDone) {
              handleWorkChatLoadingComplete();
            }

          }
        });
      }
    }, MIN_DURATION_DELAY);


    IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        // The receiver is registered before the sync starts, so a quickly sent done broadcast is
        // not missed.
        registerReceiver(mMessageSyncDoneReceiver, filter);

    MessageSyncService.startSync(getAccount().info().getAccount());

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(mMessageSyncDoneReceiver);
  }

  public void handleWorkChatLoadingComplete() {
    new Thread(new Runnable() {
      @Override
      public void run() {

        // The query runs on a background thread. Its result is only used back on the UI thread.
        final List<MessageUtil.MessageAndSender> messages = getAccount().messages().getUnreadMessagesSince(0);


        runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // The activity may have exited while the query ran; then nothing is started or
            // dismissed.
            if (mbIsExited) {
              return;
            }

            if (messages != null && !messages.isEmpty()) {

              // One thread means every unread message shares the first one's threadId. For
              // example, ids 5,5,5 open thread 5 directly; ids 5,7 open the messages home.
              boolean moreThanOneThread = false;
              long threadId = messages.get(0).threadId;

              for (int i = 1; i < messages.size(); i++) {
                if (messages.get(i).threadId != threadId) {
                  moreThanOneThread = true;
                  break;
                }
              }
              Intent intent;
              if (moreThanOneThread) {
                if (DEBUG) {
                  LOGGER.debug("More than one thread");
                }
                intent = NavigationManager.getLaunchMessagesHomeIntent(WorkChatLoadingActivity.this);
              } else {
                if (DEBUG) {
                  LOGGER.debug("Just one thread");
                }
                intent = new Intent();
                intent.setAction("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD");
                intent.putExtra("FRAGMENT_ID", 3750);
                intent.setClass(WorkChatLoadingActivity.this, NavigationManager.MessageThread.getActivityClass());
                intent.putExtra("ExtraThreadId", threadId);
                intent.putExtra("view_new_message", "from_work_chat_onboarding");
              }
              getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.setValue(true);
              startActivity(intent);
            } else {
              if (DEBUG) {
                LOGGER.debug("No unread message");
              }
            }
            // Dismisses on every path, including when there are no unread messages.
            dismiss();
          }
        });
      }
    }).start();

  }

  @Override
  public Messages.Dialog getDialog() {
    return Messages.Dialog.WORK_CHAT_LOADING;
  }

  @Override
  public void onBackPressed() {
    // any attempt to move out of this screen has to be stopped.
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Recorded after dismissal so this dialog is marked COMPLETE in the MessageManager.
    MessageManager.getInstance().setMessageState(getDialog(), Messages.State.COMPLETE);
  }

  public static class WorkChatLoadingDialogProducer implements DialogProducer {
    @Override
    public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin origin) {
      // Only regular call origins can show this screen.
      if (!DialogProducer.REGULAR_CALL_ORIGINS.contains(origin)) {
        return false;
      }

      boolean allowToShow = Pref.ALLOW_WORK_CHAT_LOADING_SCREEN.getValue();

      if (ALLOW_WORK_CHAT_LOADING_SCREEN && allowToShow && !Evernote.isPublicBuild()) {
        return true;
      }

      return false;
    }

    @Override
    public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener stateListener) {
      Intent intent = new Intent(context, WorkChatLoadingActivity.class);
      context.startActivity(intent);
      return true;
    }

    @Override
    public void updateStatus(MessageManager mgr, AppAccount account, Messages.Message message, Context context) {

    }
  }
}
