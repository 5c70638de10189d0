/*
 * Shows a fullscreen Comm Engine message by hosting one tagged fragment, built from the placement
 * and HTML extras that generateIntent packs. The activity can be closed in two ways. One is a
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy. The other is a
 * CommEngine callback, registered under the class's simple name in onStart and removed in onStop.
 * Back presses go to CommEngine first, and simulated link clicks are forwarded to the fragment
 * found by its tag.
 */
package com.evernote.engine.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

/**
 * Hosts a {@link CommEngineMessageFragment} that renders a {@link CommEnginePlacement#FULLSCREEN FULLSCREEN} Comm Engine message.
 */
public class CommEngineMessageActivity extends EvernoteFragmentActivity
{
    public static final Logger LOGGER = Logger.getLogger(CommEngineMessageActivity.class);

    /**
     * onCreate uses this tag to add the fragment and simulateClickOnLink uses it to find it again,
     * so both must keep using the same constant.
     */
    public static final String COMM_ENGINE_MESSAGE_FRAGMENT = "COMM_ENGINE_MESSAGE_FRAGMENT";

    /***
     * Finishes this {@link CommEngineMessageActivity} when the DISMISS_FULLSCREEN_COMM_ENGINE_MSG broadcast is received.
     */
    public BroadcastReceiver mDismissFullscreenMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LOGGER.debug("onReceive - called");
            // Closing the activity also leads to onDestroy, which unregisters this receiver.
            finish();
        }
    };

    public static final String EXTRA_PLACEMENT = "EXTRA_PLACEMENT";
    public static final String EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT";

    /**
     * The receiver only reacts to this action when it is sent through LocalBroadcastManager, not
     * through a system-wide broadcast.
     */
    public static final String DISMISS_FULLSCREEN_COMM_ENGINE_MSG = "DISMISS_FULLSCREEN_COMM_ENGINE_MSG";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_engine_message_activity);

        // This reverses generateIntent, which stores placement.getValue(); when the extra is
        // missing, FULLSCREEN's value is used as the default before findByValue maps it back to
        // the enum.
        CommEnginePlacement placement = CommEnginePlacement.findByValue(getIntent().getIntExtra(EXTRA_PLACEMENT, CommEnginePlacement.FULLSCREEN.getValue()));
        String htmlContent = getIntent().getStringExtra(EXTRA_HTML_CONTENT);

        //Fragment could already exist - we don't want to add a second copy in such a scenario.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(COMM_ENGINE_MESSAGE_FRAGMENT);
        // After recreation, such as a rotation, the FragmentManager restores the fragment under
        // the same tag, so existingFragment is non-null and adding again would stack a second
        // copy.
        if(existingFragment == null)
        {
            LOGGER.debug("onCreate - adding a new CommEngineMessageFragment");
            CommEngineMessageFragment commEngineMessageFragment = CommEngineMessageFragment.newInstance(placement, htmlContent);

            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, instead of throwing IllegalStateException, at the risk of losing the
            // transaction.
            fragmentManager.beginTransaction().add(R.id.comm_engine_message_activity_root_view, commEngineMessageFragment, COMM_ENGINE_MESSAGE_FRAGMENT).commitAllowingStateLoss();
        }
        else
        {
            LOGGER.debug("onCreate - not adding CommEngineMessageFragment since it already exists");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DISMISS_FULLSCREEN_COMM_ENGINE_MSG);
        // The receiver is registered on the application context's LocalBroadcastManager, which
        // holds a reference to it until onDestroy unregisters it on the same instance.
        LocalBroadcastManager.getInstance(Evernote.getEvernoteApplicationContext()).registerReceiver(mDismissFullscreenMessageReceiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(Evernote.getEvernoteApplicationContext()).unregisterReceiver(mDismissFullscreenMessageReceiver);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //add an interface to CommEngine so this activity (and its fragment) can be dismissed by CommEngine if necessary.
        CommEngine.getInstance().addCommEngineCallbackInterface(CommEngineMessageActivity.class.getSimpleName(), new CommEngineCallbackInterface()
        {
            @Override
            public boolean show(CommEnginePlacement placement, String htmlContent, CommEnginePriority priority)
            {
                //showing messages is not handled by this activity.
                return false;
            }

            @Override
            public boolean dismissMessage(CommEnginePlacement placement)
            {
                // Only FULLSCREEN is handled here; any other placement is logged and returns
                // false, telling CommEngine that nothing was dismissed.
                if(placement.equals(CommEnginePlacement.FULLSCREEN))
                {
                    finish();
                    return true;
                }
                else
                {
                    LOGGER.warn("onStart/dismissMessage - received dismissMessage called with unsupported placement = " + placement);
                    return false;
                }
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

        CommEngine.getInstance().removeCommEngineCallbackInterface(CommEngineMessageActivity.class.getSimpleName());
    }

    /***
     * This method will simulate a click on a link inside of the {@link CommEngineMessageActivity}.  The links do not have to be visible.
     * @param urlLink - link to simulate a user clicking on in a webView.
     * @return - true if the simulated click was posted, false if it was not.
     */
    public boolean simulateClickOnLink(String urlLink)
    {
        // The cast works because onCreate adds only a CommEngineMessageFragment under this tag.
        CommEngineMessageFragment commEngineMessageFragment = (CommEngineMessageFragment) getSupportFragmentManager().findFragmentByTag(COMM_ENGINE_MESSAGE_FRAGMENT);

        if(commEngineMessageFragment == null)
        {
            LOGGER.warn("simulateClickOnLink - commEngineMessageFragment is null; returning false");
            return false;
        }
        else
        {
            // The fragment returns false until its web view is set up, and true once the click has
            // been posted to its handler.
            return commEngineMessageFragment.simulateClickOnLink(urlLink);
        }
    }

    @Override
    public String getGAName()
    {
        return "CommEngineMessageActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        CommEngine commEngine = CommEngine.getInstance();
        // CommEngine gets the first chance; if it returns true the activity stays open, otherwise
        // the default back handling runs.
        if(commEngine.onBackPressed())
        {
            LOGGER.debug("onBackPressed - CommEngine consumed onBackPressed; returning");
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * placement must be non-null because getValue is called on it; a null htmlContent is passed on
     * to the fragment as is.
     */
    public static Intent generateIntent(Context context, CommEnginePlacement placement, String htmlContent)
    {
        Intent intent = new Intent(context, CommEngineMessageActivity.class);
        intent.putExtra(EXTRA_HTML_CONTENT, htmlContent);
        intent.putExtra(EXTRA_PLACEMENT, placement.getValue());

        return intent;
    }
}
