/*
 * Shows a note in a fragment and, when a list fragment is restored, a note list panel placed to
 * the right in landscape or below in portrait. onCreate records the layout params and ids of both
 * list containers, then removes the bottom one. After that, setupLandscape and setupPortrait move
 * the remaining container between the two placements on every resume and configuration change.
 * noteListUpdated uses the note count to set mHideNoteList and to choose between showing the list
 * inline (tablet, not full screen) and offering it through a "more notes" button that fades after
 * BUTTON_HIDE_DELAY. Dialogs, menus, keys, sync events and activity results go to the note view
 * fragment first, then the list fragment, then the superclass.
 */
package com.evernote.ui.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.DialogProducer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.gestureframework.EAbsoluteLayout;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.IntentUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * Activity for viewing a note, with an optional list of notes next to it.
 */
public abstract class NoteViewActivity extends EvernoteFragmentActivity implements NoteListFragment.NoteListListener {

    public static final Logger LOGGER = Logger.getLogger(NoteViewActivity.class);
    public static final boolean DEBUG = false;

    /**
     * Fragment manager tags: onCreate adds the note view fragment under NOTE_VIEW, and after
     * recreation finds both fragments again by these tags.
     */
    public static final String NOTE_VIEW = "NOTE_VIEW";
    public static final String NOTE_LIST = "NOTE_LIST";

    /**
     * Request code checked in onActivityResult, where an OK result's intent is sent to the
     * fragment, returned to the caller or started.
     */
    public static final int REQUEST_SHORTCUT_MENU = 1;

    /**
     * Milliseconds. showMoreNotesButton posts the hide runnable with this delay, so the button
     * fades 5000 ms after the last time it was shown.
     */
    public static final int BUTTON_HIDE_DELAY = 5000;
    /**
     * Created when the activity is constructed, so posted work runs on that thread. Used to defer
     * noteListUpdated work and to time the button hide.
     */
    public Handler mHandler = new Handler();

    public NoteViewFragment mNoteViewFragment = null;
    public NoteListFragment mNoteListFragment = null;

    /**
     * After onCreate this is the only list container in the hierarchy. Its layout params and id
     * are swapped between the right and bottom values saved below.
     */
    public ViewGroup mNoteListContainer = null;
    /**
     * Points at whichever of the right or bottom shadows matches the current orientation.
     * setNoteListVisibility toggles this one, so orientation setup must pick it first.
     */
    public View mNoteListShadow = null;
    public View mNoteListRightShadow = null;
    public View mNoteListBottomShadow = null;

    /**
     * Aliases either the right or the bottom button. Comparing it by identity with
     * mMoreNotesRightButton selects the landscape "_ls" drawables.
     */
    public ImageView mMoreNotesButton;
    public ImageView mMoreNotesBottomButton;
    public ImageView mMoreNotesRightButton;

    /**
     * -1 means not yet captured. setFullScreen records the base layout's paddings on its first
     * real change, so they can be restored when leaving full screen.
     */
    public int mTopPadding = -1;
    public int mBottomPadding = -1;
    public int mLeftPadding = -1;
    public int mRightPadding = -1;

    // Whether or not the list should be shown or not. Set to true if the list has 0 or 1 notes
    public boolean mHideNoteList = true;

    // Whether or not we show popups on click
    public boolean mPopupsEnabled = true;

    // In portrait and landscape we switch the list to the bottom or right of view
    // These are the layout params we change
    public ViewGroup.LayoutParams mRightListParams = null;
    /**
     * The container's id is swapped along with its params. The RelativeLayout rules in
     * setFullScreen (LEFT_OF note_list_right, ABOVE note_list_bottom) then find the container only
     * under the rule that matches its current placement.
     */
    public int mRightListId = 0;
    public ViewGroup.LayoutParams mBottomListParams = null;
    public int mBottomListId = 0;

    // In full screen, we don't show buttons if list is visible
    public boolean mFullScreen = false;

    // Fade out animation for the more notes button
    public Animation mFadeOutAnim = null;

    /**
     * Built in setListeners only when both the hidden view and the list fragment exist. It feeds
     * SimpleGestureListener.
     */
    public GestureDetector mGestureDetector = null;
    public TextView mHiddenView;

    /**
     * Keys read from the launching intent when onCreate restores state. EXTRA_NOTE_LIST_INFO holds
     * an Intent passed to the list fragment's handleIntent. EXTRA_POSITION is the selected
     * position, defaulting to 0.
     */
    public static class Extra {

        public static final String EXTRA_NOTE_LIST_INFO = "NOTE_LIST_INFO";
        public static final String EXTRA_POSITION = "POSITION";
    }

    /*
     * Hides the more notes button once the delay has passed
     */
    public final Runnable RunnablehideMoreNotesButton = new Runnable() {
        @Override
        public void run() {
            // The same instance is posted by showMoreNotesButton and removed by both show and
            // hide, which is what lets removeCallbacks cancel a pending hide.
            hideMoreNotesButton();
        }
    };

    /**
     * Cleared on every onResume.
     */
    public boolean mbLaunchedQuickMenuActivity = false;

    public EAbsoluteLayout mEAbsoluteLayout;

    @Override
    public Dialog buildDialog(int id, int arg) {
        LOGGER.debug("buildDialog id=" + id + ", arg=" + arg);
        // The note view fragment gets the first chance through its own canBuildDialog check. The
        // list fragment is asked only if FragmentIDs says the id belongs to it.
        if (mNoteViewFragment != null && mNoteViewFragment.canBuildDialog(id)) {
            return mNoteViewFragment.buildDialog(id, arg);
        }
        if ((mNoteListFragment != null) && (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mNoteListFragment))) {
            return mNoteListFragment.buildDialog(id, arg);
        }
        return super.buildDialog(id);
    }

    @Override
    public void handleFragmentAction(Fragment caller, Intent intent, int requestCode, Bundle state) {
        if (mNoteListFragment != null) {
            LOGGER.debug("handleFragmentAction() fragment=" + caller + " component=" + intent.getComponent());
            ComponentName component = intent.getComponent();
            if (component != null) {
                String shortClassName = component.getShortClassName();
                LOGGER.debug("handleFragmentAction() shortClassName=" + shortClassName);
                if ((shortClassName != null) && shortClassName.contains("NoteViewActivity")) {
                    if (mNoteViewFragment != null) {
                        mNoteViewFragment.handleIntent(intent);
                        return;
                    }
                }
            }
        }
        super.handleFragmentAction(caller, intent, requestCode, state);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        LOGGER.debug("handleSyncEvent()");
        if (mNoteViewFragment != null) {
            mNoteViewFragment.handleSyncEvent(context, intent);
        }
        if (mNoteListFragment != null) {
            mNoteListFragment.handleSyncEvent(context, intent);
        }
        return false;
    }

    /**
     * Acts only in popup mode (a non-tablet, or a tablet in full screen), where the list is an
     * overlay. Inline tablet lists are left alone. It closes an open list, switches the icon to
     * "open", and re-shows the button, which restarts the 5-second hide timer.
     */
    public void hideMoreNotes() {
        if (!TabletUtil.isTablet() || mFullScreen) {
            if (mNoteListContainer != null && mNoteListContainer.getVisibility() == View.VISIBLE) {
                setNoteListVisibility(false);

                if (mMoreNotesButton == mMoreNotesRightButton) {
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                } else {
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                }
                showMoreNotesButton();
            }
        }
    }

    /**
     * Does nothing while the list is suppressed. It cancels any pending hide and fades the button
     * only when the list is closed. The fade listener from onCreate sets GONE when the animation
     * ends.
     */
    public void hideMoreNotesButton() {
        if (!mHideNoteList) {
            mHandler.removeCallbacks(RunnablehideMoreNotesButton);
            if (mNoteListContainer.getVisibility() != View.VISIBLE) {
                mMoreNotesButton.startAnimation(mFadeOutAnim);
            }
        }
    }

    @Override
    public int noteListUpdated(final NotesHelper helper, final int pos, final String accountInuse) {
        LOGGER.debug("noteListUpdated() - helperCount=" + (helper == null ? "null" : helper.getCount()) + " pos=" + pos);
        if (helper != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (helper.getCount() <= 1) {
                        mHideNoteList = true;

                        // If less than 2 notes, then just the NoteViewFragment needs to be visible
                        setNoteListVisibility(false);
                        hideMoreNotesButton();
                    } else if (!TabletUtil.isTablet() || mFullScreen) {
                        mHideNoteList = false;
                        // Not tablet or full screen, we are showing list and button
                        showMoreNotesButton();
                    } else {
                        mHideNoteList = false;
                        // Tablet, not full screen. Just need to show the list now
                        setNoteListVisibility(true);
                    }
                }
            });
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_SHORTCUT_MENU:
                // A note view intent is applied to the current fragment. Any other intent is
                // handed back to the calling activity when this one isn't the task root, or
                // started directly when it is.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // An intent for a NoteViewActivity is handled by the current fragment
                    if (IntentUtil.isIntentClassEqualToClass(data, NoteViewActivity.class)) {
                        mNoteViewFragment.handleFragmentAction(data);
                    } else {
                        // If we're not the root, set the result and go back
                        if (!isTaskRoot()) {
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            startActivity(data);
                        }
                    }
                }
                break;
            // Results for request code 103 are forwarded to the note view fragment when it exists.
            // Every request code still reaches the superclass afterwards.
            case 103:
                if (mNoteViewFragment != null) {
                    mNoteViewFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout is chosen from the current resources configuration. The fragment is told
        // about the change only after the list has been moved.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscape();
        } else {
            setupPortrait();
        }
        if (mNoteViewFragment != null) {
            mNoteViewFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {

        // Set before super.onCreate so the dialog origin is already IN_NOTE while the base class
        // initialises.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.IN_NOTE;

        LOGGER.debug("onCreate()");
        super.onCreate(savedInstance);

        setContentView(R.layout.note_view_activity_tablet);
        mEAbsoluteLayout = findViewById(R.id.activity_base_layout);

        // Setup noteListContainer
        mNoteListContainer = findViewById(R.id.note_list_right);

        Intent intent = getIntent();
        // Written into the launch intent before NoteViewFragment.newInstance receives it, so the
        // new fragment sees the extra set.
        intent.putExtra("FULL_SCREEN_ONLY", true);
        // A fresh start adds only the note view fragment. mNoteListFragment stays null, so
        // list-related setup, listeners and orientation switching skip their work.
        if (savedInstance == null) {
            LOGGER.debug("onCreate() - (savedInstance == null)");
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            mNoteViewFragment = NoteViewFragment.newInstance(intent);
            trans.add(R.id.note_view_fragment_container, mNoteViewFragment, NOTE_VIEW);

            // Don't show the note list yet since we have no notes
            mHideNoteList = true;
            trans.commit();
        } else {
            LOGGER.debug("onCreate() - (savedInstance != null)");
            // Any exception while restoring is logged at debug level. onCreate then carries on
            // with whatever references were found.
            try {
                // Restore the references to the fragments and hook the list fragment back up
                mNoteViewFragment = (NoteViewFragment) getSupportFragmentManager().findFragmentByTag(NOTE_VIEW);
                mNoteListFragment = (NoteListFragment) getSupportFragmentManager().findFragmentByTag(NOTE_LIST);
                LOGGER.debug("onCreate() - mNoteViewFragment=" + mNoteViewFragment);
                Intent startedWithIntent = intent;

                Bundle bundle = startedWithIntent.getExtras();
                if (bundle != null) {
                    LOGGER.debug("onCreate() - extras != null");
                    Intent listIntent = bundle.getParcelable(Extra.EXTRA_NOTE_LIST_INFO);

                    LOGGER.debug("onCreate() - noteListIntent=" + listIntent);
                    if (mNoteListFragment != null) {
                        // Restores the selection, then reattaches this activity as the listener so
                        // later noteListUpdated calls arrive here, before handing over the saved
                        // list intent.
                        mNoteListFragment.setSelectedPosition(bundle.getInt(Extra.EXTRA_POSITION, 0), null);
                        LOGGER.debug("Setting NoteListListener");
                        mNoteListFragment.setNoteListListener(NoteViewActivity.this);
                        mNoteListFragment.handleIntent(listIntent);
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Exception (possibly valid) while trying to restore references to fragments", e);
            }
        }

        if (mNoteListContainer != null) {
            // Save off the right orientation and id information
            mRightListParams = mNoteListContainer.getLayoutParams();
            mRightListId = mNoteListContainer.getId();

            // Set initial shadow and goto buttons for landscape
            mNoteListShadow = mNoteListRightShadow = findViewById(R.id.right_shadow);
            mMoreNotesButton = mMoreNotesRightButton = findViewById(R.id.more_notes_right_button);

            // Now look for the bottom fragment container.
            // We will remove it now, if it existed.
            View noteListBottom = findViewById(R.id.note_list_bottom);

            if (noteListBottom != null) {

                // The bottom container's params and id are kept for setupPortrait. The view itself
                // is removed, leaving the right container as the single list view that moves
                // between placements.
                mBottomListParams = noteListBottom.getLayoutParams();
                mBottomListId = noteListBottom.getId();

                ViewGroup bottomParent = (ViewGroup) noteListBottom.getParent();
                bottomParent.removeView(noteListBottom);
                mNoteListBottomShadow = findViewById(R.id.bottom_shadow);
                mMoreNotesBottomButton = findViewById(R.id.more_notes_bottom_button);
            }
        } else {
            // Without a list container the note view fragment becomes the base class's main
            // fragment.
            mMainFragment = mNoteViewFragment;
        }

        // A note opened with a VIEW intent doesn't show the notes list
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            mHideNoteList = true;
            // Has an effect only in popup mode with the list open. Otherwise it only leaves
            // mHideNoteList set.
            hideMoreNotes();
        }

        if (mNoteViewFragment != null) {
            mNoteViewFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconClickedListener() {
                @Override
                public boolean onHomeIconClicked(EvernoteFragment efragment) {
                    // Records a "close" event and finishes. Returning true reports the click as
                    // handled.
                    GATracker.trackEvent("internal_android_click", getGAName(), "close", 0L);
                    finish();
                    return true;
                }
            });
        }

        mHiddenView = findViewById(R.id.hide_view);
        mFadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // A view animation leaves visibility unchanged, so the end callback sets GONE to remove
        // the faded button.
        mFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set visibility to gone when done
                if (mMoreNotesButton != null) {
                    mMoreNotesButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Runs last because it checks the hidden view, buttons and list fragment that were
        // resolved above.
        setListeners();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The superclass fills the menu first, and the note view fragment adds to it afterwards.
        super.onCreateContextMenu(menu, v, menuInfo);
        // Any extra fragment specific work should happen here, after super
        if (mNoteViewFragment != null) {
            mNoteViewFragment.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Send dialog ids to appropriate fragments
     * Use same order as buildDialog did
     */
    @Override
    public Dialog onCreateDialog(int id) {
        if (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mNoteViewFragment)) {
            return mNoteViewFragment.onCreateDialog(id);
        } else if ((mNoteListFragment != null) && (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mNoteListFragment))) {
            return mNoteListFragment.onCreateDialog(id);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mNoteViewFragment != null) {
            // The fragment inflates its items before the superclass adds its own, and returning
            // true lets the menu be shown.
            mNoteViewFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mNoteViewFragment != null) {
            // The note view fragment may consume the key. Only unconsumed keys reach the
            // superclass.
            if (mNoteViewFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Send dialog ids to appropriate fragments
     * Use same order as buildDialog did
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mNoteViewFragment)) {
            mNoteViewFragment.onPrepareDialog(id, dialog);
        } else if ((mNoteListFragment != null) && (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mNoteListFragment))) {
            mNoteListFragment.onPrepareDialog(id, dialog);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Collapses an open popup list whenever the options menu is about to be shown.
        hideMoreNotes();
        if (mNoteViewFragment != null) {
            mNoteViewFragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        LOGGER.debug("onResume()");
        super.onResume();
        // Resets the flag, then re-applies the orientation layout on each resume as well as on
        // configuration changes.
        mbLaunchedQuickMenuActivity = false;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscape();
        } else {
            setupPortrait();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOGGER.debug("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        LOGGER.debug("onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        LOGGER.debug("onStop()");
        super.onStop();
    }

    public void setFullScreen(boolean bFullScreen) {
        // Repeated calls with the current mode do nothing, so the paddings and rules below are
        // applied once per change.
        if (bFullScreen == mFullScreen) {
            return;
        }

        View baseLayout = findViewById(R.id.activity_base_layout);

        // Padding is captured only once, before it is first zeroed, so later exits restore the
        // original values and not zeros.
        if (mTopPadding == -1) {
            mTopPadding = baseLayout.getPaddingTop();
            mBottomPadding = baseLayout.getPaddingBottom();
            mLeftPadding = baseLayout.getPaddingLeft();
            mRightPadding = baseLayout.getPaddingRight();
        }

        mFullScreen = bFullScreen;
        View noteViewLayout = findViewById(R.id.note_view_fragment_container);
        RelativeLayout.LayoutParams noteViewParams = (RelativeLayout.LayoutParams)
                noteViewLayout.getLayoutParams();
        if (bFullScreen) {
            baseLayout.setPadding(0, 0, 0, 0);
            hideMoreNotes();
            // On a tablet in full screen, the LEFT_OF and ABOVE rules are set to -1 instead of the
            // list container ids, so the note view no longer lays out beside or above the list.
            if (TabletUtil.isTablet()) {
                noteViewParams.addRule(RelativeLayout.LEFT_OF, -1);
                noteViewParams.addRule(RelativeLayout.ABOVE, -1);
            }
        } else {

            // When leaving full screen on a tablet with the list allowed (2 or more notes), the
            // list and shadow come back inline. Otherwise both are hidden and the button is faded.
            if (!mHideNoteList && TabletUtil.isTablet()) {
                mNoteListContainer.setVisibility(View.VISIBLE);
                mNoteListShadow.setVisibility(View.VISIBLE);
            } else {
                hideMoreNotesButton();
                mNoteListContainer.setVisibility(View.GONE);
                mNoteListShadow.setVisibility(View.GONE);
            }

            baseLayout.setPadding(mLeftPadding, mTopPadding,
                    mRightPadding, mBottomPadding);
            // Tablets never show the button outside full screen. The note view is anchored to the
            // list ids only when the list is allowed. For example, 5 notes make the view LEFT_OF
            // note_list_right.
            if (TabletUtil.isTablet()) {
                mMoreNotesButton.setVisibility(View.GONE);
                if (mHideNoteList) {
                    noteViewParams.addRule(RelativeLayout.LEFT_OF, -1);
                    noteViewParams.addRule(RelativeLayout.ABOVE, -1);
                } else {
                    noteViewParams.addRule(RelativeLayout.LEFT_OF, R.id.note_list_right);
                    noteViewParams.addRule(RelativeLayout.ABOVE, R.id.note_list_bottom);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListeners() {

        // The touch listener returns false, so touches on the hidden view keep propagating after
        // the detector has seen them.
        if (mHiddenView != null && mNoteListFragment != null) {
            mGestureDetector = new GestureDetector(this, new SimpleGestureListener());
            mHiddenView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        if (mMoreNotesBottomButton != null && mNoteListFragment != null) {
            // Clicking the button cycles through three states: a GONE button is re-shown, a closed
            // list is opened, and an open list is closed.
            mMoreNotesBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* If the notes button is hidden, show it */
                    if (mMoreNotesBottomButton.getVisibility() == View.GONE) {
                        showMoreNotesButton();
                    } else if (mNoteListContainer.getVisibility() != View.VISIBLE) {
                        showMoreNotes();
                    } else {
                        hideMoreNotes();
                    }
                }
            });
        }

        if (mMoreNotesRightButton != null && mNoteListFragment != null) {
            mMoreNotesRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* If the notes button is hidden, show it */
                    if (mMoreNotesRightButton.getVisibility() == View.GONE) {
                        showMoreNotesButton();
                    } else if (mNoteListContainer.getVisibility() != View.VISIBLE) {
                        showMoreNotes();
                    } else {
                        hideMoreNotes();
                    }
                }
            });
        }
    }

    public void setNoteListVisibility(boolean bVisible) {
        // Shows or hides the shadow together with the container, so the shadow used must already
        // match the orientation.
        if (bVisible) {
            mNoteListContainer.setVisibility(View.VISIBLE);
            mNoteListShadow.setVisibility(View.VISIBLE);
        } else {
            mNoteListContainer.setVisibility(View.GONE);
            mNoteListShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a list fragment. Otherwise it moves the container to the right-side
     * params and id, then calls forceLayout so the container is measured again in its new
     * position.
     */
    public void setupLandscape() {
        // We only need to do something if mNoteListFragment isn't null
        if (mNoteListFragment != null) {
            mNoteListFragment.setFastScrollEnabled(false);

            // Switch to the right side params and id
            mNoteListContainer.setLayoutParams(mRightListParams);
            mNoteListContainer.setId(mRightListId);
            mNoteListContainer.forceLayout();

            // Use the right shadow, matching the list visibility
            mNoteListShadow = mNoteListRightShadow;
            // The right shadow copies the container's visibility, and the bottom shadow is always
            // hidden in landscape.
            mNoteListShadow.setVisibility(mNoteListContainer.getVisibility());
            mNoteListBottomShadow.setVisibility(View.GONE);

            // If we have a bottom more button, we need to switch it
            if (mMoreNotesBottomButton != null) {

                // Hide the bottom one for sure, and show the right more notes button
                // if it was shown before
                int visibility = mMoreNotesBottomButton.getVisibility();
                mMoreNotesBottomButton.setVisibility(View.GONE);
                mMoreNotesButton = mMoreNotesRightButton;
                if (mNoteListContainer.getVisibility() == View.VISIBLE) {
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                    mMoreNotesButton.setVisibility(visibility);
                } else {
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                    if (visibility == View.VISIBLE) {
                        showMoreNotesButton();
                    } else {
                        mMoreNotesButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Mirror of setupLandscape: moves the container to the saved bottom params and id, hides the
     * right shadow, and moves the button state from the right button to the bottom one.
     */
    public void setupPortrait() {

        // We only need to do something if mNoteListFragment isn't null
        if (mNoteListFragment != null) {
            mNoteListFragment.setFastScrollEnabled(false);

            // Switch to the bottom params and id
            mNoteListContainer.setLayoutParams(mBottomListParams);
            mNoteListContainer.setId(mBottomListId);
            mNoteListContainer.forceLayout();

            // Use the bottom shadow, matching the list visibility
            mNoteListShadow = mNoteListBottomShadow;
            mNoteListShadow.setVisibility(mNoteListContainer.getVisibility());
            mNoteListRightShadow.setVisibility(View.GONE);

            // If we have a right more button, we need to switch it
            if (mMoreNotesRightButton != null) {

                // Hide the right one for sure, and show the bottom more notes button
                // if it was shown before
                int visibility = mMoreNotesRightButton.getVisibility();
                mMoreNotesRightButton.setVisibility(View.GONE);
                mMoreNotesButton = mMoreNotesBottomButton;
                if (mNoteListContainer.getVisibility() == View.VISIBLE) {
                    mMoreNotesButton.setVisibility(visibility);
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery);
                } else {
                    mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                    if (visibility == View.VISIBLE) {
                        showMoreNotesButton();
                    } else {
                        mMoreNotesButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /*
     * Handles the state of the sliding note list and slide up button
     */
    public void showMoreNotes() {
        // There are three guards, in order: popups disabled, an inline tablet layout, or a
        // suppressed list (0 or 1 notes). Past them, a closed list is opened as an overlay.
        if (!mPopupsEnabled) {
            return;
        }
        if (TabletUtil.isTablet() && !mFullScreen) {
            // Tablet with no full screen shows no popups
            return;
        }
        if (mHideNoteList) {
            // List of notes isn't shown if it is a one note list
            return;
        }
        if ((mNoteListContainer != null) && (mNoteListContainer.getVisibility() != View.VISIBLE)) {

            // The button shows the "close" icon while the list is open. If a hide posted earlier
            // fires now, hideMoreNotesButton sees the open list and leaves the button in place.
            mMoreNotesButton.setVisibility(View.VISIBLE);
            if (mMoreNotesButton == mMoreNotesRightButton) {
                mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
            } else {
                mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery);
            }

            setNoteListVisibility(true);
        }
    }

    /**
     * Shows the slide up button and shows it for 5 seconds at most
     */
    public void showMoreNotesButton() {
        if (!mPopupsEnabled) {
            return;
        }
        // Any earlier pending hide is cancelled first, so repeated calls push the fade back
        // instead of stacking timers.
        mHandler.removeCallbacks(RunnablehideMoreNotesButton);
        if ((mMoreNotesButton != null) && !mHideNoteList) {
            if (!TabletUtil.isTablet() || mFullScreen) {
                mMoreNotesButton.setVisibility(View.VISIBLE);
                // The hide timer starts only while the list is closed, with the "open" icon. With
                // the list open, the button stays up with the "close" icon.
                if (mNoteListContainer.getVisibility() != View.VISIBLE) {
                    mHandler.postDelayed(RunnablehideMoreNotesButton, BUTTON_HIDE_DELAY);
                    if (mMoreNotesButton == mMoreNotesRightButton) {
                        mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                    } else {
                        mMoreNotesButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                    }
                } else {
                    if (mMoreNotesButton == mMoreNotesRightButton) {
                        mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                    } else {
                        mMoreNotesButton.setImageResource(R.drawable.btn_note_view_close_gallery);
                    }
                }
            }
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        // Returns null because onCreate creates or finds the fragments itself.
        return null;
    }

    @Override
    public String getGAName() {
        return "NoteViewActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Handles onDown on the hidden view. A GONE button is shown. A visible button with the list
     * closed fades at once. With the list open, hideMoreNotes closes it and re-posts the timer,
     * showMoreNotesButton re-posts it again, and hideMoreNotesButton cancels it and fades the
     * button. Returning false leaves the event unconsumed.
     */
    public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        private SimpleGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (mMoreNotesButton.getVisibility() == View.GONE) {
                showMoreNotesButton();
            } else if (mMoreNotesButton.getVisibility() == View.VISIBLE) {
                if (mNoteListContainer.getVisibility() == View.VISIBLE) {
                    hideMoreNotes();
                    showMoreNotesButton();
                }
                hideMoreNotesButton();
            }
            return false;
        }
    }
}
