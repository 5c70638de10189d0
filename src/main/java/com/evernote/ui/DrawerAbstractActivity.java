/*
 * Hosts a navigation drawer next to one main content fragment and coordinates the prompts,
 * tooltips, badges and receivers that appear around them. onCreate sets up the drawer layout, adds
 * or restores the drawer fragment, replays a preserved intent on a fresh start and registers
 * receivers. setFragment swaps the main fragment under the tag EVERNOTE_MAIN_FRAGMENT, and
 * onBackStackChanged re-reads that fragment, finishing the activity when none is left. Drawer
 * callbacks from the toggle drive tutorial steps, tooltips and the Collect prompt, and are
 * republished as OPENED or CLOSED through a serialized subject. The drawer badge is recomputed
 * from Collect image counts, a preference and RxBus messages; its subscriptions live from onStart
 * to onStop and its broadcast receiver from onResume to onPause.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.image.ImageChangeEvent;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.help.TutorialTracker;
import com.evernote.messages.EvernoteGCM;
import com.evernote.ui.animation.FragmentTransitionManager;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.ENActionBarDrawerToggle;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.IPrivacyAgreeListener;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketBadgeBean;

import ext.android.content.ContextExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Acts as the drawer listener and the back stack listener itself, so drawer and fragment changes
 * reach the methods below without any separate listener objects.
 */
public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity implements Tutorial.TutorialHandler, DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {

    public static final boolean DEBUG = false;

    public static final Logger LOGGER = Logger.getLogger(DrawerAbstractActivity.class);

    /**
     * The drawer fragment shown in the drawer container.
     */
    public HomeDrawerFragment mHomeDrawerFragment;

    /**
     * Written only through setDrawerIndicatorEnabled.
     */
    public boolean mIsDrawerIndicatorEnabled = true;
    public static final String EVERNOTE_HOME_FRAGMENT = "EVERNOTE_HOME_FRAGMENT";

    public FrameLayout mDrawerHolder;
    public DrawerLayout mDrawerLayout;
    /**
     * Only null-checked here, because this class never assigns it; every badge update and toggle
     * sync is skipped while it is null.
     */
    public ENActionBarDrawerToggle mDrawerToggle;
    public FrameLayout mMainFragContainer;
    public FragmentTransitionManager mFragmentTransitionManager;

    public float mOldDrawerOffset = 0F;
    /**
     * Read by getFocusedEvernoteFragment; onDrawerSlide below leaves it unchanged.
     */
    public float mNewDrawerOffset = 0F;

    /**
     * Non-null only while the Collect feature prompt is on screen; back presses and the prompt's
     * hide callbacks reset it to null.
     */
    public MaterialTapTargetPrompt mCollectFeaturePrompt;

    /**
     * Created in onStart and disposed and cleared in onStop, so it only holds subscriptions while
     * the activity is started.
     */
    public CompositeDisposable mOnStartDisposable;
    /**
     * Completed in onDestroy, so subscribers from observeDrawerEvent receive onComplete when the
     * activity is destroyed.
     */
    public Subject<DrawerEvent> mDrawerEventEmitter;

    /**
     * Holds the account-switch tip while it is showing; PromptListener.cleanup and onDrawerClosed
     * clear it.
     */
    public MaterialTapTargetPrompt mCurrentPrompt;
    public ViewTooltip.TooltipView mSpacesTooltip;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    @Nullable
    public BroadcastReceiver mBadgeUpdateReceiver;

    /**
     * Stays null until registerSSOUpdateReceiver finds a logged-in business user; that null check
     * keeps it registered at most once.
     */
    public BroadcastReceiver mSSOStateUpdateReceiver;

    /**
     * Covers the screen while the privacy agreement is pending; privacyPolicy hides it on
     * agreement.
     */
    public View mPrivacyPolicyMask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with RxBus so refreshToggleDrawerBadge receives
        // WebSocketBadgeBean posts; onDestroy unregisters it.
        RxBus.getInstance().register(this);

        // toSerialized lets onNext and onComplete be called from different threads while
        // subscribers still see events one at a time.
        mDrawerEventEmitter = PublishSubject.<DrawerEvent>create().toSerialized();


        mDrawerHolder = (FrameLayout) findViewById(R.id.drawer_frag_container);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed; setActionMode and onActionModeFinished may unlock it
        // later.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMainFragContainer = (FrameLayout) findViewById(R.id.frag_container);

        mFragmentTransitionManager = new FragmentTransitionManager();

        // On a fresh start this queues the drawer fragment transaction; executing it right after
        // makes mHomeDrawerFragment attached before the later steps use it.
        loadFragments(savedInstanceState);

        getSupportFragmentManager().executePendingTransactions();

        // Registered after the drawer fragment is committed, and the drawer fragment's add is
        // never put on the back stack, so only main-fragment entries reach onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Intent intent = getIntent();
        // Only on a fresh start, so a preserved intent is not started again when the activity is
        // recreated from saved state.
        if (intent != null && savedInstanceState == null) {
            launchPreservedIntentIfAvailable(intent);
        }

        registerSSOUpdateReceiver();

        if (savedInstanceState == null) {
            // Counts launches toward the Collect prompt only on a fresh start, so configuration
            // changes do not advance the counter.
            initCollectFeaturePrompt();
        }

        // Receives Collect UI update broadcasts while the activity is resumed and sets the badge
        // from the image count and the intent extras.
        mBadgeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final int itemsToSave = intent.getIntExtra("EXTRA_ITEMS_TO_SAVE", 0);
                final boolean enableBadgeFromIntent = intent.getBooleanExtra("EXTRA_ENABLE_BADGE", true);
                // The badge is enabled when more images await review than items to save;
                // otherwise the intent's flag decides.
                final boolean enableBadge = CollectManager.create(DrawerAbstractActivity.this).getStorage().getNewImagesToReviewCount() - itemsToSave > 0 ? true : enableBadgeFromIntent;
                mDrawerToggle.setBadgeEnabled(enableBadge);
            }
        };

        mPrivacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        // The mask starts visible when PrivacyUtil reports that the privacy dialog has to be
        // shown, and blocks the content beneath it until agreement.
        mPrivacyPolicyMask.setVisibility(PrivacyUtil.INSTANCE.showPrivacyIfNeeded() ? View.VISIBLE : View.GONE);
        mPrivacyPolicyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the mask shows the privacy dialog again, so a refusal can be revisited.
                privacyPolicy();
            }
        });
        // Asks PrivacyUtil to show the dialog once on each creation; the agree and refuse
        // callbacks decide whether the mask stays.
        privacyPolicy();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the SSO receiver only when it was created; registerSSOUpdateReceiver may
        // never have done so for non-business accounts.
        if (mLocalBroadcastManager != null && mSSOStateUpdateReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mSSOStateUpdateReceiver);
        }

        mDrawerEventEmitter.onComplete();

        RxBus.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) {
            // Pass any configuration change to the drawer toggle
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    /**
     * Hands out the serialized subject itself, so subscribers get only events emitted after they
     * subscribe.
     */
    public Observable<DrawerEvent> observeDrawerEvent() {
        return mDrawerEventEmitter;
    }

    public enum DrawerEvent {
        OPENED,
        CLOSED
    }

    /**
     * On restore the fragment manager has already re-added the drawer fragment, so only a lookup
     * by EVERNOTE_HOME_FRAGMENT is needed; adding again would create a second drawer fragment.
     */
    public void loadFragments(Bundle savedInstanceState) {
        // Create the drawer fragment on a fresh start, otherwise look up the restored one.
        if (savedInstanceState == null) {
            mHomeDrawerFragment = new HomeDrawerFragment();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.drawer_frag_container, mHomeDrawerFragment, EVERNOTE_HOME_FRAGMENT);
            // commitAllowingStateLoss lets the add go through even after the state has been saved.
            transaction.commitAllowingStateLoss();
        } else {
            mHomeDrawerFragment = (HomeDrawerFragment) getSupportFragmentManager().findFragmentByTag(EVERNOTE_HOME_FRAGMENT);
        }

    }

    /**
     * Starts the intent stored under EXTRA_PRESERVED_INTENT, but only when it resolves to an
     * activity in this app's package; a null or foreign intent is just logged. It runs from
     * onCreate on a fresh start and from onNewIntent.
     */
    public final void launchPreservedIntentIfAvailable(Intent intent) {
        if (intent == null) {
            return;
        }

        // The preserved intent and its extras are Parcelables of this app, so its class loader
        // must be set before hasExtra and getParcelableExtra unparcel the bundle.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        if (intent.hasExtra("EXTRA_PRESERVED_INTENT")) {
            Intent preservedIntent = intent.getParcelableExtra("EXTRA_PRESERVED_INTENT");
            if (preservedIntent != null && !isOwnActivityIntent(preservedIntent)) {
                LOGGER.warn("onCreate - intent with key EXTRA_PRESERVED_INTENT does not target this app; ignoring");
            } else if (preservedIntent != null) {
                LOGGER.debug("onCreate - found an intent with key EXTRA_PRESERVED_INTENT; starting it now");

                // The account switch happens before startActivity, so the started activity reads
                // the account the preserved intent was bound to.
                if (Global.accountManager().hasDifferentAccount(preservedIntent, getAccount())) {
                    // When the preserved intent is bound to a different account
                    // we need to switch active account to this one
                    Global.accountManager().setActiveUser(Global.accountManager().getAccount(preservedIntent));
                }

                startActivity(preservedIntent);
            } else {
                LOGGER.warn("onCreate - intent with key EXTRA_PRESERVED_INTENT is null; ignoring");
            }
        }
    }

    /**
     * Returns false when no activity resolves for the intent, as well as when the resolved
     * activity belongs to another package.
     */
    private boolean isOwnActivityIntent(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (mMainFragment != null) {
            mMainFragment.handleSyncEvent(context, intent);
        }

        // Update the HomeDrawerFragment after the main fragment.
        if(mHomeDrawerFragment != null) {
            mHomeDrawerFragment.handleSyncEvent(context, intent);
        }

        return false;
    }

    /**
     * Runs when the drawer starts to move from closed, before it is fully open. If the spaces
     * tooltip is up, opening the drawer counts as acting on it: the tooltip is closed, the NEW
     * badge is cleared and the list scrolls to workspaces.
     */
    public void onDrawerOpenStart() {
        if (mSpacesTooltip != null) {
            mSpacesTooltip.close();
            mSpacesTooltip = null;
            // Show the left nav open, make the "workspaces" visible, remove "NEW" badge.
            mHomeDrawerFragment.updateWorkspacesNewBadge(null, true);
            mHomeDrawerFragment.notifyItemAdapterDataSetChanged();
            mHomeDrawerFragment.openAndScrollTo(HomeDrawerFragment.HomeDrawerItemTypes.WORKSPACES);
            Global.tracker().track("space-tooltip", "click", "spaces_pointer");
            Global.tracker().track("space-tooltip", "show", "intro_space_kingdom");
        }
        refreshToolbar();

        LOGGER.info("onDrawerOpenStart()");

        // Hides the soft keyboard only when a text field has focus, so it does not remain over the
        // opening drawer.
        if (getCurrentFocus() instanceof EditText) {
            KeyboardUtil.hideKeyboardWithContentView(this);
        }

        // Errors while refreshing the unread message count are logged and do not stop the drawer
        // from opening.
        try {
            if (mHomeDrawerFragment != null) {
                mHomeDrawerFragment.refreshMyMessageUnReadCount();
            }
        } catch (Exception ex) {
            LOGGER.error(ex);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Starts the account-switch tutorial only when it has not been shown, several accounts
        // exist, no other tutorial runs and the Collect prompt cannot show, so the Collect prompt
        // gets priority.
        if (!TutorialTracker.ACCOUNT_SWITCH_SHOWN.wasShown() &&
                Global.accountManager().hasMultipleAccounts() &&
                !canShowCollectFeaturePrompt() &&
                !TutorialManager.INSTANCE.isInTutorial()) {
            TutorialManager.INSTANCE.startTutorial(Global.defaultAccount(), TutorialManager.TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
        }
        mDrawerEventEmitter.onNext(DrawerEvent.OPENED);
    }

    @Override
    public void onDrawerClosed(View view) {
        // Closing the drawer also dismisses the account-switch tip, whose target is a view inside
        // the drawer.
        if (mCurrentPrompt != null) {
            mCurrentPrompt.dismiss();
            mCurrentPrompt = null;
        }

        mDrawerEventEmitter.onNext(DrawerEvent.CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onBackStackChanged() {
        mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        if (mMainFragment == null) {
            LOGGER.warn("onBackStackChanged - calling finish() because mMainFragment is null!");
            finish();
        }
    }

    @Override
    public final boolean isDrawerEnabled() {
        return mDrawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * Called when an user press the top left logo
     */
    @Override
    public void onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked();
    }

    /**
     * called to check whether the drawer is opened or closed.
     *
     * @return true if the drawer is opened
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public final boolean isDrawerOpened() {
        // Checks only the left edge, regardless of layout direction, which is why the RTL lint
        // warning is suppressed.
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public FrameLayout getDrawerHolder() {
        return mDrawerHolder;
    }


    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerHolder);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerHolder);
    }

    @SuppressLint("RtlHardcoded")
    public void closeDrawerImmediate() {
        // Passing false closes the drawer without the slide animation.
        mDrawerLayout.closeDrawer(Gravity.LEFT, false);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }


    @Override
    @Deprecated
    public View getTitleCustomView() {

        EvernoteFragment f = getFocusedEvernoteFragment();
        return f != null ? f.getTitleCustomView() : null;
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {

        EvernoteFragment f = getFocusedEvernoteFragment();
        return f != null ? f.getHomeCustomView() : null;
    }

    @Override
    public String getTitleText() {

        EvernoteFragment f = getFocusedEvernoteFragment();
        return f != null ? f.getTitleText() : null;
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (mDrawerLayout != null) {
            if (mNewDrawerOffset > 0) {
                return getMainFragment();
            }
        }

        return getMainFragment();
    }

    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.StepRef step, final Bundle args) {
        final Tutorial.StepImpl ret;

        if (mDrawerLayout == null || mbIsExited || isFinishing()) {
            LOGGER.error("Couldn't load tutorial step");
            return null;
        }

        switch (step) {
            case OPEN_DRAWER:
                ret = new Tutorial.StepImpl(step, null, null) {
                    @Override
                    public void show() {
                        if (!mbIsExited && !isFinishing()) {
                            GATracker.trackEvent("tour", "Milestone", "drawerOpened", 0);
                            openDrawer();
                            markComplete();
                        }
                    }
                };
                break;
            case CLOSE_DRAWER:
                ret = new Tutorial.StepImpl(step, null, null) {
                    @Override
                    public void show() {
                        if (!mbIsExited && !isFinishing()) {
                            closeDrawer();
                            GATracker.trackEvent("tour", "Milestone", "drawerClosed", 0);
                            markComplete();
                        }
                    }
                };
                break;
            case SWITCH_ACCOUNTS_TIP:
                // Returns null when the tip was already shown or only one account exists, so the
                // tutorial gets no step to show.
                if (!canShowAccountSwitchTutorial()) {
                    return null;
                }
                ret = new Tutorial.StepImpl(step, null, null) {
                    @Override
                    public void show() {
                        if (!mbIsExited && !isFinishing()) {
                            showAccountSwitchFeature();
                        }
                    }

                    public final void showAccountSwitchFeature() {
                        // Marked shown before the prompt appears, so canShowAccountSwitchTutorial
                        // and onDrawerOpened will not offer the tip a second time.
                        TutorialTracker.ACCOUNT_SWITCH_SHOWN.markShown();
                        // The tip points at the avatar of the other context: in a business context
                        // it targets the personal avatar, otherwise the business avatar
                        // background.
                        final int id = getAccount().isBusinessContext() ? R.id.sub_avatar_personal : R.id.sub_avatar_business_background;
                        final PromptListener promptListener = new PromptListener(id) {
                            @Override
                            public void onHidePrompt(final MotionEvent event, final boolean tappedTarget) {
                                super.onHidePrompt(event, tappedTarget);
                                markComplete();
                            }

                            @Override
                            public void onHidePromptComplete() {
                                super.onHidePromptComplete();
                                // onHidePrompt already marks the step complete, so the check here
                                // keeps completion from running twice when both callbacks fire.
                                if (!isComplete()) {
                                    markComplete();
                                }
                            }
                        };
                        mCurrentPrompt = new MaterialTapTargetPrompt.Builder(DrawerAbstractActivity.this)
                                .setTarget(id)
                                .setPrimaryText(R.string.account_switch_tip_title)
                                .setSecondaryText(R.string.account_switch_tip_message)
                                .setShowOnTopEvenIfDrawerIsParent(true)
                                .setBackgroundColour(ContextExtensionsKt.getThemeColor(DrawerAbstractActivity.this, com.obnevio.album.R.attr.accentGreen))
                                .setCaptureTouchEventOutsidePrompt(true)
                                .setOnHidePromptListener(promptListener)
                                .setOnViewFroundListener(promptListener)
                                .show();
                    }
                };
                break;
            case MSG_OB_TO_THREAD:
                ret = new Tutorial.StepImpl(step, null, null) {
                    @Override
                    public void show() {
                        if (!mbIsExited && !isFinishing()) {
                            // Without MSG_INVITE_INFO_EXTRA the step opens nothing, but
                            // markComplete still runs so the tutorial does not stall on it.
                            if (getIntent() != null && getIntent().hasExtra("MSG_INVITE_INFO_EXTRA")) {
                                final MessageInviteInfo inviteInfo =
                                        getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");

                                final Intent autoSelectThreadIntent = new Intent();
                                autoSelectThreadIntent.setClass(DrawerAbstractActivity.this,
                                        NavigationManager.Main.getActivityClass());
                                autoSelectThreadIntent.putExtra("FRAGMENT_ID", FragmentIDs.MESSAGE_THREAD_LIST);

                                // A thread id of -1 means no thread to select; the intent then
                                // opens the plain thread list without EXTRA_AUTO_SELECT_THREAD_ID.
                                if (inviteInfo.mThreadId != -1) {
                                    LOGGER.debug("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = "
                                            + inviteInfo.mThreadId);
                                    autoSelectThreadIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID",
                                            inviteInfo.mThreadId);
                                } else {
                                    DrawerAbstractActivity.LOGGER
                                            .debug("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = -1; "
                                                    + "defaulting to showing thread list");
                                }
                                autoSelectThreadIntent.putExtra("MSG_INVITE_INFO_EXTRA", inviteInfo);
                                startActivity(autoSelectThreadIntent);
                                overridePendingTransition(R.anim.fade_in_fast, 0);
                            }
                            markComplete();
                        }
                    }
                };
                break;
            default:
                return null;
        }

        return ret;
    }

    /**
     * True only while the tip has not been shown and there are several accounts; loadTutorialStep
     * and showSpacesTooltip both depend on it.
     */
    public static boolean canShowAccountSwitchTutorial() {
        return !TutorialTracker.ACCOUNT_SWITCH_SHOWN.wasShown() && Global.accountManager().hasMultipleAccounts();
    }

    public final void setDrawerIndicatorEnabled(final boolean enabled) {
        mIsDrawerIndicatorEnabled = enabled;
    }

    /**
     * Builds the toggle that forwards drawer settle events to this activity's onDrawerOpened and
     * onDrawerClosed and refreshes the toolbar after each, and decides opening or closing when the
     * toolbar navigation icon is tapped.
     */
    public ENActionBarDrawerToggle createActionBarDrawerToggle(final Toolbar toolbar) {
        ENActionBarDrawerToggle drawerToggle = new ENActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigate_up, 0) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                DrawerAbstractActivity.this.onDrawerClosed(view);
                DrawerAbstractActivity.this.refreshToolbar();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerAbstractActivity.this.onDrawerOpened(drawerView);
                DrawerAbstractActivity.this.refreshToolbar();
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
                /*
                    onDrawerClosed does not get called when the screen is tapped at very specific positions.
                    We can avoid this by checking if the drawer is already closed when it is interacted with.
                 */
                if (newState != DrawerLayout.STATE_IDLE && !DrawerAbstractActivity.this.isDrawerOpened()) {
                    DrawerAbstractActivity.this.onDrawerOpenStart();
                }
            }
        };
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The lock mode decides the tap: a visible drawer closes unless locked open;
                // otherwise it opens unless locked closed. Example: with the drawer hidden and
                // LOCK_MODE_LOCKED_CLOSED, a tap does nothing.
                final int drawerLockMode = mDrawerLayout.getDrawerLockMode(Gravity.START);
                if (mDrawerLayout.isDrawerVisible(Gravity.START)
                        && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        return drawerToggle;
    }

    /**
     * Only logs the given toolbar and a five-frame stack trace; initToolbar and
     * onFragmentViewCreated call it, but it changes no state.
     */
    public synchronized void initDrawerArrowToggle(final Toolbar currentToolbar) {
        LOGGER.debug("initDrawerArrowToggle(): " + currentToolbar + " " + SystemUtils.getCurrentStackTraceAsString(5, true));
    }

    public Toolbar getDrawerToggleToolbar(EvernoteFragment fragment) {
        return fragment.getToolbar();
    }

    public Toolbar getDrawerToolbar() {
        // Needs the drawer fragment; initToolbar calls this, so mHomeDrawerFragment must be set by
        // loadFragments before then.
        return mHomeDrawerFragment.getToolbar();
    }

    @Override
    public void initToolbar() {
        LOGGER.debug("initToolbar()");
        super.initToolbar();
        initDrawerArrowToggle(getDrawerToolbar());
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, fragment, v, savedInstanceState);
        initDrawerArrowToggle(getDrawerToggleToolbar(fragment));
    }

    @Override
    public void setActionMode(final ActionMode mode) {
        super.setActionMode(mode);

        // Keep the drawer locked closed while an action mode is active, and always on tablets.
        if (mMode != null || TabletUtil.isTablet()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Overriding the action mode callbacks to lock and unlock the drawer.
     */
    @Override
    public void onActionModeStarted(final ActionMode mode) {
        super.onActionModeStarted(mode);
        // Lock the navigation drawer so it's disabled until the action mode is finished.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        super.onActionModeFinished(mode);
        // Unlock the drawer once the action mode is finished.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount newAccount) {
        if (newAccount.isValid()) {
            registerSSOUpdateReceiver();
        }
    }

    /**
     * Shows the given fragment, hands it the intent and refreshes the toolbar.
     *
     * @param isDeepLevel  when true, the back stack is kept as it is.
     */
    public void handleFragmentIntent(EvernoteFragment fragment, Intent intent, boolean isDeepLevel) {
        if (fragment == null) {
            return;
        }

        setFragment(fragment, isDeepLevel);
        fragment.handleIntent(intent);
        refreshToolbar();
    }

    public void setFragment(final EvernoteFragment fragment, final boolean isDeepLevel) {
        // Posted to the handler so the transaction runs after the current callback and outside any
        // ongoing fragment transaction; the exit check drops it if the activity is closing by
        // then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mbIsExited || isFinishing()) {
                    return;
                }

                FragmentManager fm = getSupportFragmentManager();

                // Taken before any pop, so transitions are set up against the fragment that was on
                // screen when this ran.
                final Fragment oldMainFragment = getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

                // A top-level change pops one entry and pushes one, leaving the back stack depth
                // unchanged; a deep-level change only pushes, so Back returns to the previous
                // fragment.
                if (!isDeepLevel) {
                    // Pop the back stack before showing the new fragment, without running transitions.
                    try {
                        // Transitions are stripped before the immediate pop, so the popped
                        // fragment disappears without animating.
                        for (final Fragment f : fm.getFragments()) {
                            FragmentTransitionManager.removeTransitions(f);
                        }

                        // Errors from the immediate pop are only logged, and the new fragment is
                        // still added.
                        fm.popBackStackImmediate();

                    } catch (Exception e) {
                        LOGGER.error("setFragment - exception thrown calling popBackStack: ", e);
                    }
                }

                // Updates the fragment transitions
                if (mFragmentTransitionManager != null) {
                    mFragmentTransitionManager.setTransitions(fragment, oldMainFragment);
                }

                FragmentTransaction trans = fm.beginTransaction();
                trans.replace(R.id.frag_container, fragment, "EVERNOTE_MAIN_FRAGMENT");

                // Each main fragment gets its own back stack entry, which is what
                // onBackStackChanged relies on to find or lose the main fragment on Back.
                trans.addToBackStack("");
                trans.commitAllowingStateLoss();
                // Running the transaction now makes onBackStackChanged update mMainFragment before
                // this runnable returns.
                getSupportFragmentManager().executePendingTransactions();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the Collect prompt is up, Back only dismisses it and records it as shown, so that
        // it is not offered again.
        if (mCollectFeaturePrompt != null) {
            mCollectFeaturePrompt.dismiss(true);
            mCollectFeaturePrompt = null;
            Pref.COLLECT_POPOVER_SHOWN.setValue(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the spaces tooltip was shown and also when it is skipped for a
     * single-account first launch before the skittle intro; it returns false when any precondition
     * fails.
     */
    public boolean showSpacesTooltip() {
        if (mSpacesTooltip == null
                && getAccount().isBusinessContext()
                && (!Global.accountManager().hasMultipleAccounts() || !canShowAccountSwitchTutorial())
                && Global.prefs().getShowWorkspaceTooltip().getValue()
                && Global.prefs().getHasNewWorkspaces().getValue()
                && !isDrawerOpened()
                && !TabletUtil.isTablet()
                && !TutorialManager.INSTANCE.isInTutorial()) {
                // This early return happens before the tooltip and the preference are touched, so
                // it can still appear on a later call.
                if (!Global.accountManager().hasMultipleAccounts() && TutorialManager.INSTANCE.shouldShowFirstLaunch() && !Pref.SKITTLE_FLE_SHOWN.getValue())
                    return true;
            mSpacesTooltip = ViewTooltip
                    .on(this, ActionBarUtil.getToggleIcon(mMainFragment.getToolbar()))
                    .corner(30)
                    .position(ViewTooltip.Position.BOTTOM)
                        .textColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffffff_11))
                    .color(getResources().getColor(R.color.tooltip_blue))
                    .text(getString(R.string.new_spaces))
                    .autoHide(false, 0)
                    .show();

            // Clearing the preference limits the tooltip to a single showing.
            Global.prefs().getShowWorkspaceTooltip().setValue(false);
            Global.tracker().track("space-tooltip", "show", "spaces_pointer");
            return true;
        }
        return false;
    }

    /**
     * Returns true when a delayed Collect prompt was scheduled. New users wait while the FLE card
     * is queued or the first-launch skittle tutorial is unfinished; when the prompt is no longer
     * allowed, a visible one is dismissed and marked shown.
     */
    public boolean showCollectFeaturePromptIfNeeded() {
        if (canShowCollectFeaturePrompt()) {
            if (Pref.COLLECT_FLE_CARD_DISMISSED.getValue() &&
                    Pref.COLLECT_POPOVER_CHECK_NUMBER.getValue() >= 3) {
                showCollectPromptWithDelay();
                return true;
            } else if (AppAccountManagerUtil.isNewUser(getAccount()) &&
                    (Pref.COLLECT_FLE_CARD_ADDED_TO_SHOW.getValue() ||
                            !TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE).isComplete())) {
                return false;
            } else {
                showCollectPromptWithDelay();
                return true;
            }
        } else if (mCollectFeaturePrompt != null) {
            mCollectFeaturePrompt.dismiss();
            mCollectFeaturePrompt = null;
            Pref.COLLECT_POPOVER_SHOWN.setValue(true);
        }
        return false;
    }

    /**
     * Runs on each fresh onCreate; the counter grows only while the prompt is allowed and the FLE
     * card has been dismissed.
     */
    public void initCollectFeaturePrompt() {
        if (canShowCollectFeaturePrompt()) {
            if (Pref.COLLECT_FLE_CARD_DISMISSED.getValue()) {
                Pref.COLLECT_POPOVER_CHECK_NUMBER.increment();
            }
        }
    }

    public final void showCollectPromptWithDelay() {
        LOGGER.debug("showCollectPromptWithDelay()");
        // The 1.5 s delay lets the toolbar settle before showCollectPrompt looks up the toggle
        // icon as its target.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showCollectPrompt();
                    }
                },
                1500);
    }

    @MainThread
    public final void showCollectPrompt() {
        // The null check stops repeated delayed posts from stacking several prompts; the
        // conditions are checked again because they may have changed during the delay.
        if (mCollectFeaturePrompt == null && canShowCollectFeaturePrompt()) {
            CollectManager.create(this).trackEvent(new CollectAnalyticsEvent("fle_popover", "shown"));

            mCollectFeaturePrompt = new MaterialTapTargetPrompt.Builder(this)
                    .setTargetFinder(new MaterialTapTargetPrompt.ViewFinder() {
                        @Override
                        public View findView() {
                            return ActionBarUtil.getToggleIcon(getToolbarForDrawer());
                        }
                    })
                    .setBackgroundColourFromRes(R.color.new_evernote_green)
                    .setCaptureTouchEventOnFocal(true)
                    .setTextReplacementLayoutId(R.layout.fle_prompt_collect)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        // Set in onHidePrompt and read in onHidePromptComplete, so the analytics
                        // event records whether the user accepted or dismissed.
                        String mTrackingLabel = "dismiss";

                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                            LOGGER.debug("createCollectFeaturePrompt(): " + tappedTarget);

                            // Tapping the target opens the drawer scrolled to the Collect item.
                            if (tappedTarget) {
                                mHomeDrawerFragment.openAndScrollTo(HomeDrawerFragment.HomeDrawerItemTypes.COLLECT);
                            }
                            // Marking the prompt as shown makes canShowCollectFeaturePrompt false
                            // from then on.
                            Pref.COLLECT_POPOVER_SHOWN.setValue(true);
                            mTrackingLabel = tappedTarget ? "accept" : "dismiss";
                            mCollectFeaturePrompt = null;
                        }

                        @Override
                        public void onHidePromptComplete() {
                            CollectManager.create(DrawerAbstractActivity.this)
                                    .trackEvent(new CollectAnalyticsEvent("fle_popover", mTrackingLabel));
                            mCollectFeaturePrompt = null;
                        }
                    })
                    .create();
            mCollectFeaturePrompt.show();
        }
    }

    /**
     * Hide and view-found listener for the account-switch tip. When the target is the business
     * avatar background it swaps the icon's background for a transparent one and tints it accent
     * green, and puts the original back when the prompt hides.
     */
    public class PromptListener implements MaterialTapTargetPrompt.OnHidePromptListener, MaterialTapTargetPrompt.OnViewFoundListener {
        public int targetViewId;
        public ImageView businessIconView;
        public Drawable restoreBackground;

        public PromptListener(int id) {
            targetViewId = id;
        }

        /**
         * Both hide callbacks call this, so the views are restored and mCurrentPrompt is cleared
         * whichever callback fires.
         */
        public final void cleanup() {
            resetViews();
            mCurrentPrompt = null;
        }

        @Override
        public void onHidePrompt(final MotionEvent event, final boolean tappedTarget) {
            cleanup();
        }

        @Override
        public void onHidePromptComplete() {
            cleanup();
        }

        @Override
        public void onViewFound(final View view) {
            // Restores any earlier change first so repeated onViewFound calls do not leave tint or
            // background behind.
            resetViews();
            if (targetViewId != R.id.sub_avatar_business_background) {
                return;
            }
            businessIconView = (ImageView) view.findViewById(R.id.sub_avatar_business_icon);
            if (businessIconView != null && businessIconView.getBackground() != null) {
                // Keeps only the first original background, so later calls do not save the
                // transparent replacement as the original.
                if (restoreBackground == null) {
                    restoreBackground = businessIconView.getBackground();
                }
                businessIconView.setBackgroundResource(R.drawable.transparent);
                businessIconView.setColorFilter(ContextExtensionsKt.getThemeColor(DrawerAbstractActivity.this, com.obnevio.album.R.attr.accentGreen));
            }
        }

        /**
         * Puts back the saved background and removes the tint.
         */
        public final void resetViews() {
            if (restoreBackground != null && businessIconView.getBackground() != null)
                businessIconView.setBackground(restoreBackground);
            if (businessIconView != null) businessIconView.clearColorFilter();
        }
    }

    /**
     * All four conditions must hold: logged in, Collect available, prompt not yet shown, and the
     * Collect screen not yet opened.
     */
    public final boolean canShowCollectFeaturePrompt() {
        return getAccount().isLoggedIn()
                && Global.features().isCollectAvailable()
                && !Pref.COLLECT_POPOVER_SHOWN.getValue()
                && !CollectManager.create(this).getStorage().isCollectScreenOpened();
    }

    public Toolbar getToolbarForDrawer() {
        return mMainFragment.getToolbar();
    }

    @Override
    public Dialog buildDialog(int which) {
        // Dialog ids owned by the drawer fragment are built there; all others go to the
        // superclass.
        if (mHomeDrawerFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(which, mHomeDrawerFragment)) {
            return mHomeDrawerFragment.buildDialog(which);
        }

        return super.buildDialog(which);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The Menu key toggles the drawer and is consumed only when
            // OPTION_MENU_CONTROL_ACTION_BAR is set in default shared preferences; otherwise it is
            // passed on.
            if (sharedPreferences.getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)) {
                // Special behaviour for hardware 'Menu' button.
                // If the drawer is open, close it, else open it.
                if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The fragment that opened the context menu handles the item first; the superclass only
        // sees items it does not consume.
        if (mContextMenuFragment != null && mContextMenuFragment.onContextItemSelected(item)) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Every finger lift while the spaces tooltip shows schedules its dismissal; the event
        // itself is still dispatched as usual.
        if (mSpacesTooltip != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Dismiss the spaces tooltip shortly after the user lifts a finger.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checked because onDrawerOpenStart may already have closed the tooltip
                    // during the 250 ms delay.
                    if (mSpacesTooltip != null) {
                        Global.tracker().track("space-tooltip", "dismiss", "spaces_pointer");
                        mSpacesTooltip.close();
                        mSpacesTooltip = null;
                    }
                }
            }, 250);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Preserved intents can arrive on a new intent as well as at creation.
        launchPreservedIntentIfAvailable(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so the badge receiver only gets broadcasts while
        // the activity is in the foreground.
        unregisterReceiver(mBadgeUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag on each resume, so onStop only launches Clipper education when something
        // set it after this activity resumed.
        Evernote.sLaunchClipperEducation = false;
        EvernoteGCM.getInstance().checkPlayServicesFromUI(this);
        registerReceiver(mBadgeUpdateReceiver, new IntentFilter("com.evernote.collect.ACTION_UPDATE_UI"));
    }

    @Override
    public void onStop() {
        // Disposing stops both badge subscriptions from onStart; onStart builds a fresh container
        // each time.
        mOnStartDisposable.dispose();
        mOnStartDisposable = null;

        // The flag is reset before posting, so a single stop launches the education screen at most
        // once.
        if (Evernote.sLaunchClipperEducation) {
            // Wait two seconds, before showing Clipper Education
            Evernote.sLaunchClipperEducation = false;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent clipperEducation = new Intent();
                    clipperEducation.setClass(DrawerAbstractActivity.this, ClipperEducationDialogActivity.class);
                    clipperEducation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(clipperEducation);
                }
            }, 2000);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mOnStartDisposable = new CompositeDisposable();
        // Only added or deleted images change the number awaiting review, so other image events
        // are filtered out before the badge is recomputed.
        final Disposable toggleSubscription = CollectManager.create(this).getImageContainer().observeImageChanges()
                .filter(new Predicate<ImageChangeEvent>() {
                    @Override
                    public boolean test(final ImageChangeEvent imageChangeEvent) throws Exception {
                        return imageChangeEvent instanceof ImageChangeEvent.ImageAdded
                                || imageChangeEvent instanceof ImageChangeEvent.ImageDeleted;
                    }
                })
                .subscribe(new Consumer<ImageChangeEvent>() {
                    @Override
                    public void accept(final ImageChangeEvent imageChangeEvent) throws Exception {
                        toggleDrawerBadge();
                    }
                });
        mOnStartDisposable.add(toggleSubscription);

        mOnStartDisposable.add(Pref.COLLECT_DOCUMENTS.observeWithDefault()
                // startWith emits the current value right away.
                .startWith(Pref.COLLECT_DOCUMENTS.getValue())
                .distinctUntilChanged()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean aBoolean) throws Exception {
                        toggleDrawerBadge();
                    }
                }));
    }

    /**
     * Shows the badge only when at least one image awaits review, Collect is available and
     * COLLECT_DOCUMENTS is true. Example: 2 images, Collect available, preference false gives no
     * badge.
     */
    public final void toggleDrawerBadge() {
        if (mDrawerToggle != null) {
            final boolean isVisible = CollectManager.create(this).getStorage().getNewImagesToReviewCount() > 0
                    && Global.features().isCollectAvailable()
                    && Pref.COLLECT_DOCUMENTS.getValue();
            mDrawerToggle.setBadgeEnabled(isVisible);
        }
    }

    @RxBusSubscribe
    @Keep
    public void refreshToggleDrawerBadge(final WebSocketBadgeBean webSocketBadgeBean) {
        if(mDrawerToggle != null) {
            mDrawerToggle.setBadgeEnabled(webSocketBadgeBean.getBadgeCount() > 0);
        }
    }

    public final void registerSSOUpdateReceiver() {
        if (getAccount().isLoggedIn() && getAccount().info().isUserBusiness() && mSSOStateUpdateReceiver == null) {
            LOGGER.debug("create SSOStateUpdateReceiver");
            mSSOStateUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores broadcasts while finishing, and otherwise tells the drawer fragment
                    // and then the main fragment that the SSO state changed.
                    if (isFinishing()) return;
                    if ("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED".equals(intent.getAction())) {
                        mHomeDrawerFragment.onSSOStateUpdated();
                        if (mMainFragment != null) {
                            mMainFragment.onSSOStateUpdated();
                        }
                    }
                }
            };
            getLocalBroadcastManager().registerReceiver(mSSOStateUpdateReceiver,
                    new IntentFilter("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED"));
            LOGGER.debug("SSOStateUpdateReceiver registered");
        }
    }

    /**
     * Uses the current main fragment; when it is null the two-argument form only logs and returns.
     */
    public void autoOpenSkittleAndNotebookIfNeeded(@Nullable final Intent intent) {
        autoOpenSkittleAndNotebookIfNeeded(intent, mMainFragment);
    }

    /**
     * Reads three extras: open the skittle, open a notebook by name, and start the skittles
     * tutorial after the notebook. With a notebook name and a NotebookFragment, the follow-up
     * runnable is handed to that fragment; otherwise it runs right away.
     */
    public void autoOpenSkittleAndNotebookIfNeeded(@Nullable final Intent intent,
                                                      @Nullable final Fragment fragment) {
        if (intent == null) {
            LOGGER.warn("autoOpenSkittleAndNotebookIfNeeded - intent is null; aborting");
            return;
        }

        if (fragment == null) {
            LOGGER.warn("autoOpenSkittleAndNotebookIfNeeded - fragment is null; aborting");
            return;
        }

        final boolean autoOpenSkittle = intent.getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA", false);
        final String autoOpenNotebookName = intent.getStringExtra("AUTO_OPEN_NOTEBOOK_NAME");
        final boolean autoOpenSkittleAfterAutoOpenNotebook = intent.getBooleanExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", false);

        final Runnable autoOpenSkittleAfterAutoOpenNotebookRunnable = new Runnable() {
            @Override
            public void run() {
                if (autoOpenSkittle) {
                    autoOpenSkittleImpl(fragment);
                }

                if (autoOpenSkittleAfterAutoOpenNotebook) {
                    TutorialManager.INSTANCE
                            .startTutorial(getAccount(), TutorialManager.TutorialId.OpenSkittles);
                }
            }
        };

        // The notebook fragment runs the runnable itself once the notebook is opened.
        boolean invokeRun = true;
        try {
            if (!TextUtils.isEmpty(autoOpenNotebookName)) {
                if (fragment instanceof NotebookFragment) {
                    invokeRun = false;
                    ((NotebookFragment) fragment).autoOpenNotebookWithName(autoOpenNotebookName, autoOpenSkittleAfterAutoOpenNotebookRunnable);
                } else {
                    LOGGER.warn("autoOpenSkittleAndNotebookIfNeeded - invalid fragment type to auto-open notebook");
                }
            }
        } catch (Exception ex) {
            LOGGER.error("autoOpenSkittleAndNotebookIfNeeded - exception thrown auto-opening notebook: ", ex);
        } finally {
            // The finally block runs the follow-up whenever it was not handed off, including when
            // the name check or type check throws.
            if (invokeRun) {
                autoOpenSkittleAfterAutoOpenNotebookRunnable.run();
            }
        }
    }

    /**
     * Only note list and notebook fragments can open the skittle; any other type, including null,
     * is logged and skipped.
     */
    public void autoOpenSkittleImpl(@Nullable final Fragment fragment) {
        try {
            if (fragment instanceof NoteListFragment) {
                ((NoteListFragment) fragment).autoOpenSkittle();
            } else if (fragment instanceof NotebookFragment) {
                ((NotebookFragment) fragment).autoOpenSkittle();
            } else {
                LOGGER.warn("autoOpenSkittleImpl - invalid fragment type to auto-open skittle");
            }
        } catch (Exception ex) {
            LOGGER.error("autoOpenSkittleImpl - exception thrown auto-opening skittle: ", ex);
        }
    }

    /**
     * True only for the note list fragment with no CONTENT_CLASS and a filter matching the account
     * context. Example: FILTER_BY absent defaults to all notes and gives true; the business filter
     * gives true only in a business context.
     */
    public boolean isAllNotesFragment(String name, Intent intent) {

        // Filter values: 8 = everything, 7 = business, 0 = personal
        int filterBy = intent.getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
        return name.equals(NoteListFragment.class.getName()) && !intent.hasExtra("CONTENT_CLASS") &&
                (filterBy == NotesFilter.FILTER_BY_CURRENT_ALL_NOTES ||
                        (filterBy == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES && getAccount().isBusinessContext()) ||
                        (filterBy == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES && getAccount().isPersonalContext()));
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void setMaskVisibility(boolean visible) {

    }

    /**
     * Shows the privacy dialog. Agreeing hides the mask and makes it neither clickable nor
     * focusable; refusing keeps it visible, so the content stays covered until the user agrees.
     */
    public final void privacyPolicy() {
        PrivacyUtil.INSTANCE.showPrivacyDialog(this, new IPrivacyAgreeListener() {
            @Override
            public void agree() {
                mPrivacyPolicyMask.setClickable(false);
                mPrivacyPolicyMask.setFocusable(false);
                mPrivacyPolicyMask.setVisibility(View.GONE);
            }

            @Override
            public void refuse() {
                mPrivacyPolicyMask.setVisibility(View.VISIBLE);
            }
        });
    }
}
