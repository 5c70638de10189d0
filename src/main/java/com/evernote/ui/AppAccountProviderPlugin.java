/*
 * Tracks which account an activity works in and keeps it in step with the app-wide active account.
 * The constructor registers lifecycle callbacks that act only for this one activity. On creation
 * they take the account from the intent or from saved state; on creation, start and resume they
 * subscribe to account-change events while the activity listens; on destroy they unregister. Every
 * switch goes through setAccount, which writes the account into the activity's intent and, when a
 * UI update is asked for, notifies the activity and each AccountListener fragment, nested ones
 * included.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.Transformers;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountBundler;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.util.Global;
import com.evernote.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Allow an activity to implement account context management
 */
public class AppAccountProviderPlugin<T extends Activity & AppAccountProviderPlugin.AccountDependent> {

    /**
     * Fragments implementing this receive the new account during notifyFragments' walk of the
     * fragment tree.
     */
    public interface AccountListener {
        void onActiveAccountChanged(@NonNull AppAccount account);
    }

    /**
     * isListeningToAccountChanges gates every subscription and intent check in this class.
     */
    public interface AccountDependent extends AccountListener {
        boolean isListeningToAccountChanges();

        void setAccount(@NonNull AppAccount account, boolean shouldUpdateUI);

        @NonNull
        AppAccount getAccount();
    }


    public static final Logger LOGGER = Logger.getLogger(AppAccountProviderPlugin.class);

    public final T mActivity;

    /**
     * Starts as the manager's current account and is replaced only by setAccount or a state
     * restore; saved through AppAccountBundler.
     */
    @NonNull
    @State(AppAccountBundler.class)
    public AppAccount mAccount;

    /**
     * User id of the app-wide active account when last recorded; checkForAccountChange compares it
     * with the current one to catch a switch made while not subscribed.
     */
    @State
    public int mActiveAccountId;

    /**
     * User id of mAccount, updated with it in setAccount; after restore a mismatch with the
     * restored account's id triggers a deferred change notification.
     */
    @State
    public int mAccountId;

    /**
     * Null until the first subscription; a null or disposed value is what lets
     * subscribeToAccountChange subscribe again.
     */
    public Disposable mActiveAccountChangedDisposable;
    /**
     * Registered on the whole Application, so every callback first checks that the event concerns
     * this plugin's activity.
     */
    public final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public final boolean isCurrentActivity(Activity activity) {
            return activity == mActivity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isCurrentActivity(activity)) {
                Intent intent = mActivity.getIntent();
                if (savedInstanceState == null) {
                    // Fresh start: record the active id, then take the intent's account or the
                    // active one without notifying the UI.
                    mActiveAccountId = AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount());
                    setAccount(Global.accountManager().getAccountOrActive(intent), false);
                } else {
                    StateSaver.restoreInstanceState(AppAccountProviderPlugin.this, savedInstanceState);
                    if (mAccountId != AppAccountManagerUtil.getUserIdCompat(mAccount)) {
                        // Posted rather than called directly, so it runs after the current
                        // creation step returns; the run re-checks that the activity still listens
                        // and is not finishing.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity.isListeningToAccountChanges() && !mActivity.isFinishing()) {
                                    onActiveAccountChanged(mAccount);
                                }
                            }
                        });
                    }
                    // mAccount equals itself here, so this call only rewrites the intent when the
                    // intent names a different account.
                    setAccount(mAccount, false);
                }
                subscribeToAccountChange();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isCurrentActivity(activity)) {
                Application application = getApplication();
                // Unregistering on destroy drops the Application's reference to these callbacks
                // and through them to the plugin and its activity.
                application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (isCurrentActivity(activity)) {
                // A no-op while an undisposed subscription exists; otherwise it catches missed
                // changes and subscribes again.
                subscribeToAccountChange();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isCurrentActivity(activity)) {
                subscribeToAccountChange();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (isCurrentActivity(activity)) {
                StateSaver.saveInstanceState(AppAccountProviderPlugin.this, outState);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    };

    /**
     * Registration only sees future events, so onActivityCreated runs here only if the plugin
     * exists before the activity's creation callbacks fire; start and resume still subscribe
     * otherwise.
     */
    public AppAccountProviderPlugin(T activity) {
        mActivity = activity;
        mAccount = Global.accountManager().getAccount();
        mAccountId = AppAccountManagerUtil.getUserIdCompat(mAccount);
        getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * Puts the current account into the intent if it carries no account id yet
     *
     * @param intent which to attach the account id for new intent
     * @return the intent
     */
    public Intent addAccountIfNecessary(Intent intent) {
        // Only an intent whose EXTRA_ACCOUNT_ID is missing or 0 gets the account; a null intent is
        // returned as is.
        if (intent != null && intent.getIntExtra("EXTRA_ACCOUNT_ID", 0) == 0) {
            Global.accountManager().putAccount(intent, mAccount);
        }
        return intent;
    }

    /**
     * With UI updates on, the activity is told first and then the support fragment tree is walked;
     * component names are gathered only for the debug log. With updates off, nothing is notified
     * and only a log line is written.
     */
    public final void notifyListeners(@NonNull AppAccount account, boolean shouldUpdateUI) {
        if (shouldUpdateUI) {
            StringBuilder notifiedComponents = new StringBuilder(mActivity.getClass().getName());
            mActivity.onActiveAccountChanged(account);

            if (mActivity instanceof AppCompatActivity) {
                FragmentManager manager = ((AppCompatActivity) mActivity).getSupportFragmentManager();
                notifyFragments(manager, account, notifiedComponents);
            }
            LOGGER.debug("notifyComponents, notified " + notifiedComponents);
        } else {
            LOGGER.debug("notifyComponents, shouldUpdateUi is false, notify no component " + "about account "
                    + account);
        }
    }

    /**
     * Depth-first: each fragment that is an AccountListener is notified before its children, and
     * each fragment's children are visited whether or not it listens. A null manager or empty list
     * ends that branch.
     */
    @SuppressLint("RestrictedApi")
    public final void notifyFragments(@Nullable FragmentManager fragmentManager, @NonNull AppAccount account,
                                 @NonNull StringBuilder notifiedComponents) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof AccountListener) {
                notifiedComponents.append(", ").append(fragment.getClass().getName());
                ((AccountListener) fragment).onActiveAccountChanged(account);
            }
            FragmentManager childFragmentManagerSafe = ViewUtil.getChildFragmentManagerSafe(fragment);
            notifyFragments(childFragmentManagerSafe, account, notifiedComponents);
        }
    }

    /**
     * Always called on UI Thread
     *
     * @param account the new active account
     */
    public final void onActiveAccountChanged(@NonNull AppAccount account) {
        // Shortcut that always asks for a UI update.
        onActiveAccountChanged(account, true);
    }

    /**
     * Always called on UI Thread
     *
     * @param account the new active account
     */
    public final void onActiveAccountChanged(@NonNull AppAccount account, boolean shouldUpdateUI) {
        LOGGER.debug("onActiveAccountChanged, new active account = " + account);
        setAccount(account, shouldUpdateUI);
    }

    public void onNewIntent(Intent intent) {
        checkForAccountChange(intent);
    }

    @NonNull
    public AppAccount getAccount() {
        return mAccount;
    }

    /**
     * A different account replaces mAccount and mAccountId, is written into the activity's intent
     * so creation from that intent picks it up, and is passed to notifyListeners. An equal account
     * notifies nobody, and the intent is rewritten only if it names a different account.
     */
    public synchronized void setAccount(@NonNull AppAccount currentActiveAccount, boolean shouldUpdateUI) {
        Intent intent = mActivity.getIntent();

        if (!mAccount.equals(currentActiveAccount)) {
            mAccount = currentActiveAccount;
            mAccountId = AppAccountManagerUtil.getUserIdCompat(mAccount);
            Global.accountManager().putAccount(intent, mAccount);
            notifyListeners(currentActiveAccount, shouldUpdateUI);
        } else {
            if (Global.accountManager().hasDifferentAccount(intent, mAccount)) {
                Global.accountManager().putAccount(intent, mAccount);
            }
        }
    }

    public final void subscribeToAccountChange() {
        if (mActivity.isListeningToAccountChanges()) {
            // Checks for missed changes before recording the active id; reversing these two steps
            // would make the id comparison in checkForAccountChange always match. Events are then
            // handled on the main thread while the activity is visible.
            if (mActiveAccountChangedDisposable == null || mActiveAccountChangedDisposable.isDisposed()) {
                checkForAccountChange(mActivity.getIntent());
                mActiveAccountId =
                        AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount());
                mActiveAccountChangedDisposable = Global.accountManager()
                        .observeAccountChanges()
                        .compose(Transformers.bindObservableWhileVisible(mActivity))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AppAccountChangedEvent>() {
                            @Override
                            public void accept(AppAccountChangedEvent appAccountChangedEvent) throws Exception {
                                // The event's own shouldRefreshUI flag decides whether listeners
                                // are notified.
                                onActiveAccountChanged(appAccountChangedEvent.getCurrentAccount(),
                                        appAccountChangedEvent.getShouldRefreshUI());
                            }
                        });
            }
        }
    }

    /**
     * Three cases, tried in order: the intent names a different account, so switch to it; the
     * intent names none and the active account differs, so switch to that; otherwise switch to the
     * active account only if its id differs from mActiveAccountId. With the intent naming
     * mAccount, a recorded id of 5 and the manager now at 7, the third case fires.
     */
    public final void checkForAccountChange(Intent intent) {
        if (mActivity.isListeningToAccountChanges()) {
            AppAccount newAccount = Global.accountManager().getAccount(intent);
            if (newAccount != null && !mAccount.equals(newAccount)) {
                onActiveAccountChanged(newAccount);
            } else {
                AppAccount activeAccount = Global.accountManager().getAccount();
                if (newAccount == null && !mAccount.equals(activeAccount)) {
                    onActiveAccountChanged(activeAccount);
                } else {
                    if (mActiveAccountId != AppAccountManagerUtil.getUserIdCompat(activeAccount)) {
                        // The active account changed since its id was last recorded.
                        onActiveAccountChanged(activeAccount);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the app-wide context, cast to Application, when the activity returns none.
     */
    public final Application getApplication() {
        Application app = mActivity.getApplication();
        return app == null ? (Application) Evernote.getEvernoteApplicationContext() : app;
    }

}
