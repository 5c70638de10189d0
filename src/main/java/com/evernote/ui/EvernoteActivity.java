/*
 * Base activity that tracks its own visibility, shows or clears SD card dialogs, starts one
 * delayed sync at creation and sends search requests to SearchActivity. The SD card receiver is
 * registered in onResume and unregistered in onPause, so card events reach handleSDCardEvent only
 * while the activity is resumed. buildDialog turns the two SD card dialog ids into dialogs from
 * SDCardManager. onResume also checks the current card status directly, since events sent while
 * paused were not received. The lifecycle callbacks keep mVisibleState current for code that reads
 * it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Sneak;
import com.obnevio.everconnection.R;

public class EvernoteActivity extends LockableActivity {
    
    public static final Logger LOGGER = Logger.getLogger(EvernoteActivity.class);
    /**
     * Lifecycle state: STATE_NOT_VISIBLE at construction and after onStop, STATE_VISIBLE after
     * onStart or onPause, STATE_FOREGROUND after onResume.
     */
    public int mVisibleState;
    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_FOREGROUND = 2;

    /**
     * Set to this in onCreate; handleSearchClick uses it as the Intent's package context, so it
     * must not run before onCreate.
     */
    public Activity mActivity;
    
    public Handler mWorkerHandler;
    
    public EvernoteActivity(){
        mVisibleState = STATE_NOT_VISIBLE;
        // Runnables posted here run on the looper returned by MyLooper.singleton(); onCreate uses
        // it for the delayed start of the sync.
        mWorkerHandler = new Handler(MyLooper.singleton());
    }

    @Override
    public Dialog buildDialog(int id) {
        LOGGER.debug("buildDialog id=" + id);
        Dialog dialog = null;
        switch (id) {
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = SDCardManager.getCheckingSDDialog(this);
                break;
            }
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                dialog = SDCardManager.getNoSDCardDialog(this);
                break;
            }
            default: {
                String errorStr = "Dialog with id=" + id + " not defined";
                Sneak.sneakyThrow(new Exception(errorStr));
                break; }
        }

        return dialog;
    }

    /**
     * Forwards every received intent to handleSDCardEvent and ignores its return value.
     */
    public BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleSDCardEvent(intent);
        }
    };
    
    /**
     * USB mass storage connected shows the checking dialog; the
     * "com.evernote.SD_CARD_STILL_MOUNTED" action clears both SD dialogs; any other intent that
     * SDCardManager reports as a removal shows the error dialog. The result is always false.
     */
    public boolean handleSDCardEvent(Intent intent) {
        LOGGER.info("handleSDCardEvent - Action: " + intent.getAction());
        if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
            betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
        } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
            betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
            betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
        } else if (SDCardManager.isSDCardRemoved(intent)) {
            betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
        }
        
        return false;
    }

    public void handleSearchClick() {
        Intent searchIntent = new Intent();
        // CLEAR_TOP makes an existing SearchActivity in the task come forward, with the activities
        // above it closed, rather than stacking a second one.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.setClass(mActivity, SearchActivity.class);
        startActivity(searchIntent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs only when Evernote.hasProcessStartedSync() is false and the account is logged in.
        // The sync is posted with a 3000 ms delay, and its reason string ends with the concrete
        // class name, with no separator.
        if (!Evernote.hasProcessStartedSync() && getAccount().isLoggedIn()) {
        	LOGGER.debug("Starting process launch sync operation");
        	mWorkerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SyncService.startSync(getApplicationContext(), null, "Process start sync" + getClass().getName());
				}
			}, 3000);
        }
        
        mActivity = this;
    }
    
    @Override
    public void onDestroy() {
        LOGGER.info("onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Any exception is swallowed, so pausing without a matching registration does not crash.
        try {
            unregisterReceiver(mSDCardBroadcastReceiver);
        } catch (Exception exception) {
            // The receiver may not have been registered
        }
        // Both SD dialogs are dropped on pause; onResume works out again from the current status
        // which one, if any, to show.
        betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
        betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);

        mVisibleState = STATE_VISIBLE;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        SDCardManager.registerSDCardReceiver(this, mSDCardBroadcastReceiver);
        // A null status means no dialog. A status equal to the checking_sdcard string shows the
        // checking dialog. Any other non-null status replaces the checking dialog with the error
        // dialog.
        String sdStatus = SDCardManager.getSDCardStatus(this);
        if (sdStatus != null) {
            if (sdStatus.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
            }
            else {
                LOGGER.debug("showing Dialog=826");
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
            }
        }
        
        mVisibleState = STATE_FOREGROUND;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        mVisibleState = STATE_VISIBLE;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        mVisibleState = STATE_NOT_VISIBLE;
    }

    @Override
    public boolean onSearchRequested() {
        handleSearchClick();
        return false;   // don't show default search dialog
    }

}
