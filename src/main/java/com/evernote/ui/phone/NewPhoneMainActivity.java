/*
 * Runs the phone home screen: a drawer activity whose main area shows one fragment at a time,
 * chosen by an integer FRAGMENT_ID intent extra. Intents go through handleNewIntent, which maps
 * the ID to a class name with getFragmentClassName and then either pops back to the retained
 * all-notes list or builds a new fragment with getFragment and hands it the intent. The floating
 * Skittles control is inflated on first use and shown or hidden again whenever the main fragment,
 * keyboard, action mode or back stack changes. Sync broadcasts, activity results, key presses and
 * a delayed context snackbar are also routed here.
 */
package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.StandardDialogActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesFactory;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;
import com.obnevio.xgpush.common.XgPushController;

/**
 * Implements SkittlesOwner so hosted fragments reach the single shared Skittles instance through
 * getSkittle.
 */
public class NewPhoneMainActivity extends DrawerAbstractActivity implements SkittlesOwner {

    public static final Logger LOGGER = Logger.getLogger(NewPhoneMainActivity.class);

    public static final String USER_SAW_CONTEXT_SWITCH = "USER_SAW_CONTEXT_SWITCH";

    /**
     * Stays null until the first showSkittle call inflates it, so every other use checks for null
     * first.
     */
    public ISkittles mSkittles;

    /**
     * The note list built in createFragment. It is kept so that handleNewIntent can make it the
     * main fragment again after popping the back stack, and so that sync events still reach it
     * while another fragment is in front.
     */
    public NoteListFragment mAllNotesFragment;

    /**
     * Set only when the delayed snackbar is actually shown. It is saved in onSaveInstanceState and
     * restored in onCreate, so a recreated activity does not schedule the snackbar again.
     */
    public boolean mUserSawContextSnackbar = false;

    @Override
    public String getGAName() {
        return "NewPhoneMainActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        // The root fragment is the note list, primed with the all-notes launch intent from
        // NavigationManager before it is returned.
        mAllNotesFragment = new NoteListFragment();
        Intent i = NavigationManager.getLaunchAllNotesIntent(this);
        mAllNotesFragment.handleIntent(i);
        return mAllNotesFragment;
    }

    @Override
    public void finish() {
        // Back-stack entries are popped first, and the activity really finishes only when there
        // was nothing to pop.
        if (!popFragment()) {
            super.finish();
        }
    }

    /**
     * Turns a name from getFragmentClassName back into a new instance. Each non-null name that
     * method can return matches one branch here. The notebook, cooperation-space and tags
     * fragments get a Bundle carrying the current account. Any other name yields null.
     */
    public final EvernoteFragment getFragment(String fragmentClassName) {
        if (fragmentClassName.equals(FragmentFactory.getNotebookFragmentClassName())) {
            return FragmentFactory.getNotebookFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
        }

        if (fragmentClassName.equals(NoteViewFragment.class.getName())) {
            return new NoteViewFragment();
        }

        if (fragmentClassName.equals(NoteListFragment.class.getName())) {
            return new NoteListFragment();
        }

        if (fragmentClassName.equals(FragmentFactory.getCooperationSpaceFragmentClassName())) {
            return FragmentFactory.getCooperationSpaceFragment(
                    Global.accountManager().putAccount(new Bundle(), getAccount()));
        }

        if (fragmentClassName.equals(FragmentFactory.getTagsFragmentClassName())) {
            return FragmentFactory.getTagsFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
        }

        if (fragmentClassName.equals(ExploreEvernoteFragment.class.getName())) {
            return new ExploreEvernoteFragment();
        }

        if (fragmentClassName.equals(MessageThreadListFragment.class.getName())) {
            return new MessageThreadListFragment();
        }

        if (fragmentClassName.equals(SharedWithMeFragment.class.getName())) {
            return new SharedWithMeFragment();
        }

        if (fragmentClassName.equals(WorkspacesListFragment.class.getName())) {
            return new WorkspacesListFragment();
        }

        if (fragmentClassName.equals(ProfileMyMessageContainerFragment.class.getName())) {
            return new ProfileMyMessageContainerFragment();
        }

        if (fragmentClassName.equals(EverHubFragment.class.getName())) {
            return new EverHubFragment();
        }

        return null;
    }

    /**
     * Returns null for a null intent or for an ID that matches no case, such as 0 when no
     * FRAGMENT_ID is present.
     */
    public final String getFragmentClassName(Intent intent, boolean isNewIntent) {
        String fragmentClassName = null;

        if (intent == null) {
            return null;
        }

        // Only the launch intent gets the default 2100. The caller's intent is changed in place,
        // so later reads, including setSelectedListItem in handleNewIntent, also see 2100. A real
        // new intent without an ID falls through as 0 and returns null.
        if (!intent.hasExtra("FRAGMENT_ID") && !isNewIntent) {
            // No fragment requested, default to all notes
            intent.putExtra("FRAGMENT_ID", 2100);
        }

        switch (intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 5925:
                fragmentClassName = FragmentFactory.getCooperationSpaceFragmentClassName();
                break;
            case 2100:
            // Both IDs give the same class name. isAllNotesFragment, not this switch, decides
            // whether the request is the all-notes case.
            case 5175:
                fragmentClassName = NoteListFragment.class.getName();
                break;
            case 3675:
                fragmentClassName = ExploreEvernoteFragment.class.getName();
                break;
            case 75:
                fragmentClassName = FragmentFactory.getNotebookFragmentClassName();
                break;
            case 300:
                fragmentClassName = NoteViewFragment.class.getName();
                break;
            case 3750:
                // ID 3750 depends on the account: the profile message container when profile
                // sharing is supported, otherwise the message thread list.
                fragmentClassName = (ProfileSharingUtil.isProfileSharingSupported(getAccount()) ?
                        ProfileMyMessageContainerFragment.class :
                        MessageThreadListFragment.class).getName();
                break;
            case 4050:
                fragmentClassName = SharedWithMeFragment.class.getName();
                break;
            case 225:
                fragmentClassName = FragmentFactory.getTagsFragmentClassName();
                break;
            case 5625:
                fragmentClassName = WorkspacesListFragment.class.getName();
                break;
            case 6375:
                fragmentClassName = EverHubFragment.class.getName();
                break;
        }
        return fragmentClassName;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isVisible) {
        // An open keyboard or an active action mode always hides the control. Otherwise the main
        // fragment decides, and refreshSkittle may inflate the control, so the null check after it
        // can pass on the first call.
        if (isVisible || isActionModeStarted()) {
            hideSkittle();
        } else {
            refreshSkittle(getMainFragment());
            if (mSkittles != null) {
                getMainFragment().onSkittleReady(mSkittles);
            }
        }
    }

    @Override
    public void setActionMode(ActionMode actionMode) {
        super.setActionMode(actionMode);
        // Checked after super stores the mode. Ending the mode while the keyboard is hidden brings
        // the control back if the main fragment wants it. Starting a mode, or ending one while
        // typing, hides it.
        if (actionMode == null && !mIsKeyboardVisible) {
            if (mMainFragment.shouldShowSkittle()) {
                showSkittle();
            }
        } else {
            hideSkittle();
        }
    }

    /**
     * frag must not be null; its shouldShowSkittle answer alone picks show or hide.
     */
    public final void refreshSkittle(EvernoteFragment frag) {
        if (frag.shouldShowSkittle()) {
            showSkittle();
        } else {
            hideSkittle();
        }
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment fragment) {
        return mSkittles;
    }

    public final void showSkittle() {
        // The first call inflates into toolbar_fragment_container_parent. Later calls only make
        // the control visible and re-enable it, because hideSkittle just sets it to GONE.
        if (mSkittles == null) {
            mSkittles =
                    SkittlesFactory.inflateSkittles(this, R.id.toolbar_fragment_container_parent);
        } else {
            mSkittles.setVisibility(View.VISIBLE);
            mSkittles.setEnabled(true);
        }
    }

    public final void hideSkittle() {
        if (mSkittles != null) {
            mSkittles.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // A SYNC_ERROR is acted on only when mVisibleState is at least 2. If an auth screen was
        // launched, this activity finishes. Every event is then passed to the main fragment, to
        // the all-notes list when it is not the main fragment (so it does not get the event
        // twice), and to the drawer.
        if (mVisibleState >= 2 && intent != null &&
            "com.obnevio.everconnection.action.SYNC_ERROR".equals(intent.getAction())) {
            if (AuthenticationUtil.launchAuthActivityIfNeeded(this, intent)) {
                finish();
            }
        }
        if (mMainFragment != null) {
            mMainFragment.handleSyncEvent(context, intent);
        }
        if (mAllNotesFragment != null) {
            if (mMainFragment != mAllNotesFragment) {
                mAllNotesFragment.handleSyncEvent(context, intent);
            }
        }
        if (mHomeDrawerFragment != null) {
            mHomeDrawerFragment.handleSyncEvent(context, intent);
        }
        return false;
    }

    @Override
    public void setSyncIntentFilter(IntentFilter filter) {
        // Adds SYNC_ERROR to the parent's actions so that handleSyncEvent receives sync failures.
        filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
        super.setSyncIntentFilter(filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Global.accountManager().putAccount(getIntent(), getAccount());
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.MAIN_ACTIVITY;
        super.onCreate(savedInstanceState);
        HomeActivity.processAdsLink(this, getIntent().getStringExtra("ads_clicked_link"));
        StandardDialogActivity.showDialogIfNeeded(getAccount(), 2);

        // This is so we don't keep adding the same thing over and over when the intent is handled
        if (savedInstanceState == null) {
            // On first creation the launch intent is handled as not new, so a missing ID defaults
            // to all notes. On restore the fragment manager has already brought back the main
            // fragment, so only the all-notes link, the control's visibility and the snackbar flag
            // are rebuilt.
            handleNewIntent(getIntent(), false);
        } else {
            if (mAllNotesFragment == null && mMainFragment instanceof NoteListFragment) {
                mAllNotesFragment = (NoteListFragment) mMainFragment;
            }
            refreshSkittle(mMainFragment);
            mUserSawContextSnackbar = savedInstanceState.getBoolean(USER_SAW_CONTEXT_SWITCH, mUserSawContextSnackbar);
        }
        XgPushController.initXG(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSkittles != null) {
            // Skittles gets its own onDestroy so it can release what it holds.
            mSkittles.onDestroy();
        }
    }

    /**
     * Pops one entry and runs it at once with executePendingTransactions, so the drawer reset to
     * ID 2100 and the toolbar refresh see the resulting state. An IllegalStateException makes it
     * return false, and finish and onKeyDown then fall back to their default behavior.
     */
    public final boolean popFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                fm.executePendingTransactions();
                Intent i = new Intent();
                i.putExtra("FRAGMENT_ID", 2100);
                mHomeDrawerFragment.setSelectedListItem(i);

                refreshToolbar();
                return true;
            }
        } catch (IllegalStateException e) {
        }
        return false;
    }

    /**
     * Tries to find the fragment to visualize. Assumed to be called from the GUI thread only as
     * it modifies the drawer list
     */
    public void handleNewIntent(Intent intent, boolean isReallyNewIntent) {
        // ID 3375 opens the note editor instead of a fragment. The same intent is retargeted so
        // all its extras go along. This return skips the finally block below, so the drawer
        // selection is left unchanged.
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 3375) {
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            // Need to make sure the drawer is visually closed
            closeDrawerImmediate();
            return;
        }

        try {
            // The drawer closes unless KEEP_DRAWER_OPEN_EXTRA is set. CLOSE_DRAWER_IMMEDIATE
            // selects the immediate variant.
            if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)) {
                if (intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", false)) {
                    closeDrawerImmediate();
                } else {
                    closeDrawer();
                }
            }
            String fragmentClassName =
                    getFragmentClassName(intent, isReallyNewIntent);

            // For logout, fragment class name is null.
            if (fragmentClassName == null) {
                if (intent.getBooleanExtra("OPENED_FROM_LOGOUT", false)) {
                    fragmentClassName = NoteListFragment.class.getName();
                } else {
                    return;
                }
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The current main fragment is found by tag, and its intent is kept so the replace
            // test below can compare it with the incoming one.
            EvernoteFragment frag = (EvernoteFragment) fragmentManager
                    .findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
            Intent currentIntent = (frag != null) ? frag.getCurrentIntent() : null;

            // All notes is never rebuilt. Any back stack is popped so that the retained list comes
            // to the front again.
            if (isAllNotesFragment(fragmentClassName, intent)) {
                // This is called if "All Notes" was clicked.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        fragmentManager.popBackStack();
                        if (mAllNotesFragment != null) {
                            mMainFragment = mAllNotesFragment;
                            refreshToolbar();
                        } else if (mMainFragment instanceof NoteListFragment) {
                            mAllNotesFragment = (NoteListFragment) mMainFragment;
                        }
                    } catch (IllegalStateException ex) {

                    }
                }
                refreshSkittle(mMainFragment);
                autoOpenSkittleAndNotebookIfNeeded(intent);
                if (intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", false)) {
                    // Most likely have switched accounts, in which case, the all notes
                    // fragment should refresh itself in accordance with that fact
                    handleFragmentIntent(mAllNotesFragment, intent, false);
                }
                // The intent is also offered to the OCR engine, which starts the camera for widget
                // OCR requests.
                OcrEngine.getInstance().startCameraFromWidgetOcr(intent, NewPhoneMainActivity.this);
            } else if (frag != null && (!TextUtils.equals(frag.getClass().getName(), fragmentClassName) ||
                    Utils.fragmentClassHasUniqueIntents(fragmentClassName) && !Utils.equals(intent, currentIntent))) {

                // The back stack is cleared only when it is already empty, that is, when the
                // fragment being replaced is the root.
                boolean clearBackStack = (fragmentManager.getBackStackEntryCount() == 0);

                // Otherwise, replace the fragment with whatever was clicked
                frag = getFragment(fragmentClassName);
                refreshSkittle(frag);
                handleFragmentIntent(frag, intent, clearBackStack);
                autoOpenSkittleAndNotebookIfNeeded(intent, frag);
            }
        } finally {
            // Runs on every path after the try starts, including the early return for a null class
            // name, so the drawer highlight always follows the intent.
            mHomeDrawerFragment.setSelectedListItem(intent);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        LOGGER.debug("onNewIntent()");

        if (intent == null) {
            // Return because nothing came from the shortcut or search
            LOGGER.debug("onNewIntent()::not handled");
            return;
        }

        // Posting to mHandler runs the handling after onNewIntent returns, on the thread that
        // handleNewIntent expects because it changes the drawer list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleNewIntent(intent, true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mUserSawContextSnackbar) {
            // The snackbar waits 2500 ms, and it is skipped if the activity is paused by then. In
            // that case the flag stays false and the next onStart tries again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mPaused) {
                        mUserSawContextSnackbar = true;
                        SnackbarUtils.showContextSnackbar(NewPhoneMainActivity.this, getAccount(),
                                mMainFragContainer);
                    }
                }
            }, 2500);
        }
    }

    @Override
    public void onBackStackChanged() {
        // After a push or pop, whichever fragment is now main decides whether the control shows,
        // gets it back through onSkittleReady, and has the toolbar refreshed.
        super.onBackStackChanged();
        if (mMainFragment != null) {
            refreshSkittle(mMainFragment);
            if (mSkittles != null) {
                mMainFragment.onSkittleReady(mSkittles);
            }
            refreshToolbar();
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        if (mMainFragment == null) {
            return super.shouldToolbarCastShadow();
        }
        // The toolbar shadow follows the main fragment once one exists.
        return mMainFragment.shouldToolbarCastShadow();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show feature call out if necessary
        if (showCollectFeaturePromptIfNeeded()) {
            LOGGER.debug("onResume(): show Collect prompt");
        } else if (showSpacesTooltip()) {
            LOGGER.debug("onResume(): show Spaces tooltip");
        }
    }

    @RxBusSubscribe
    @Keep
    public void onNewProfileMessageArrive(WebSocketNotificationEmptyBean event) {
        LOGGER.debug("in NewPhoneMainActivvity, before sync message");
        MessageSyncService.startSync(getAccount());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The attached main fragment gets the key first. Back then closes an open drawer, or else
        // pops a fragment, and only after both are tried does it go to super.
        if (getMainFragment() != null && getMainFragment().isAttachedToActivity()
                && getMainFragment().onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
                closeDrawer();
                return true;
            } else if (popFragment()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LOGGER.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Route results to Google Drive.
        GoogleDrive.onActivityResult(this, requestCode, resultCode, data);

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.showDialog(this, getAccount(), DialogProducer.ShowDialogCallOrigin.ACTIVITY_RESULT);

        // Route results to OCR plugin.
        if (requestCode == 401 ||
                requestCode == 404 ||
                requestCode == 1001) {
            OcrEngine.getInstance().onActivityResult(NewPhoneMainActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the snackbar flag across recreation, and onCreate reads it back.
        outState.putBoolean(USER_SAW_CONTEXT_SWITCH, mUserSawContextSnackbar);
    }

}
