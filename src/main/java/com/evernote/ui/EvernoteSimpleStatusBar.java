/*
 * Shows the current account's sync state as an icon plus one line of text, and starts or cancels a
 * manual sync when the bar or its icon is tapped. While attached to a window it merges five
 * refresh triggers (an immediate subject, a 200 ms debounced subject, a 15-second timer, sync
 * status changes for the current account and account-sync-completed events) into one stream. That
 * stream is moved to the main thread, turned into an indicator of text and spinner state, and
 * applied to the views. The current account comes from account-change events and is shared by that
 * stream, the preference listener and the click handler. Detaching disposes every subscription.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.widget.RotatingImageView;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class EvernoteSimpleStatusBar extends LinearLayout {

    /**
     * DEFAULT makes the refresh mapping check the stored sync status against whether a sync is
     * actually running and correct the text when they disagree; IGNORE_INCONSISTENCIES skips that
     * check and shows the stored status as it is.
     */
    public enum RefreshType {
        DEFAULT,
        IGNORE_INCONSISTENCIES
    }

    public static final Logger LOGGER = Logger.getLogger("EvernoteSimpleStatusBar");
    /**
     * Refresh requests applied without delay; being a BehaviorSubject seeded with DEFAULT, it
     * replays its latest value on subscribe, so each attach triggers one refresh at once, and
     * toSerialized lets onNext be called from any thread.
     */
    @NonNull
    public final Subject<RefreshType> mRefreshUiSubject = BehaviorSubject.createDefault(RefreshType.DEFAULT).toSerialized();
    /**
     * Requests that pass through a 200 ms debounce, so a burst of calls, such as an account switch
     * plus a preference change, collapses into one refresh emitted 200 ms after the last call.
     */
    @NonNull
    public final Subject<RefreshType> mRefreshUiSubjectWithDebounce = BehaviorSubject.createDefault(RefreshType.DEFAULT).toSerialized();

    public ImageView mSyncIcon;
    public RotatingImageView mSyncProgressIcon;
    public TextView mSyncText;

    /**
     * Set only by the account subscription in onAttachedToWindow, so it is null before the first
     * attach; getAccount, authNeeded and toggleManualSync rely on it being set.
     */
    public AppAccount mAccount;

    /**
     * Holds every subscription made in onAttachedToWindow; a new container is created on each
     * attach because a disposed CompositeDisposable disposes anything added to it later.
     */
    public CompositeDisposable mDisposables;

    @NonNull
    private AppAccount getAccount() {
        return mAccount;
    }

    /**
     * Exactly one of the two icons is visible: the rotating one is shown and started while
     * syncing, and stopped before being hidden otherwise.
     */
    private void setSyncProgressAnimating(boolean syncProgressAnimating) {
        if (syncProgressAnimating) {
            mSyncIcon.setVisibility(GONE);
            mSyncProgressIcon.setVisibility(VISIBLE);
            mSyncProgressIcon.start();
        } else {
            mSyncIcon.setVisibility(VISIBLE);
            mSyncProgressIcon.stop();
            mSyncProgressIcon.setVisibility(GONE);
        }
    }

    private void setSyncText(String syncText) {
        mSyncText.setText(syncText);
    }

    /**
     * Watches the current account's preferences; only a change to the search-indexing flag
     * triggers a refresh, debounced, since the mapping shows indexing text ahead of any sync
     * status. A null key is ignored rather than compared.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key == null) {
                return;
            }
            if (key.equals("SEARCH_INDEXING_IN_PROGRESS")) {
                refreshUi(true);
            }
        }
    };

    public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvernoteSimpleStatusBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns true and opens the landing screen with the reauth extra set when the current account
     * is not logged in, so callers skip the sync action; returns false otherwise.
     */
    public final boolean authNeeded() {
        if (!getAccount().isLoggedIn()) {
            LOGGER.debug("checkAuthNeeded()::we need new authentication");
            Intent i = new Intent(getContext(), LandingActivityV7.class);
            i.putExtra("reauth", true);
            getContext().startActivity(i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflates the layout into this view and attaches one shared listener to both the whole bar
     * and the icon frame; both ids take the same check-login-then-toggle path and differ only in
     * the label of the tracked click event.
     */
    public final void init(Context context) {
        LayoutInflater inflater = SystemService.layoutInflater(context);
        inflater.inflate(R.layout.evernote_simple_status_bar, this, true);
        View statusBar = findViewById(R.id.status_bar);
        View syncIconFrame = statusBar.findViewById(R.id.sync_icon_frame);
        mSyncIcon = (ImageView) statusBar.findViewById(R.id.sync_icon);
        mSyncProgressIcon = (RotatingImageView) statusBar.findViewById(R.id.sync_progress_icon);
        mSyncText = (TextView) statusBar.findViewById(R.id.sync_text);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.status_bar:
                        GATracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncBar", 0);
                        if (!authNeeded()) {
                            toggleManualSync();
                        }
                        break;
                    case R.id.sync_icon_frame:
                        GATracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncIcon", 0);
                        if (!authNeeded()) {
                            toggleManualSync();
                        }
                        break;
                }
            }
        };
        syncIconFrame.setOnClickListener(l);
        statusBar.setOnClickListener(l);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mDisposables = new CompositeDisposable();
        // Account stream: each change event is mapped to its current account, the account known
        // now is emitted first during subscribe, and repeats are dropped so listener moves and
        // refreshes happen only on a real switch.
        mDisposables.add(Global.accountManager().observeAccountChanges()
                .map(new Function<AppAccountChangedEvent, AppAccount>() {
                    @Override
                    public AppAccount apply(AppAccountChangedEvent appAccountChangedEvent) throws Exception {
                        return appAccountChangedEvent.getCurrentAccount();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .startWith(Global.accountManager().getAccount())
                .distinctUntilChanged()
                .subscribe(new Consumer<AppAccount>() {
                    @Override
                    public void accept(AppAccount appAccount) throws Exception {
                        // Moves the preference listener from the previous account to the new one
                        // so only the current account's indexing flag is watched; mAccount is null
                        // only before the very first emission.
                        if (mAccount != null) {
                            mAccount.info().unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
                        }
                        mAccount = appAccount;
                        mAccount.info().registerOnSharedPreferenceChangeListener(mPreferenceListener);

                        refreshUi(true);
                    }
                }));

        // Emits the last request only after 200 ms pass with no newer one; the timer runs on the
        // computation scheduler, which is why the merged stream later moves to the main thread.
        Observable<RefreshType> debounceRefresh = mRefreshUiSubjectWithDebounce.debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation());

        // Periodic refresh every 15 seconds, the first one 15 seconds after attach, so the text is
        // updated even when no event arrives.
        Observable<RefreshType> tick = Observable.interval(15, TimeUnit.SECONDS, Schedulers.computation())
                .map(new Function<Long, RefreshType>() {
                    @Override
                    public RefreshType apply(Long aLong) throws Exception {
                        return RefreshType.DEFAULT;
                    }
                });

        // Only SyncStatusChange events whose account equals the one shown pass; mAccount is read
        // per event, so the filter follows account switches.
        Observable<RefreshType> syncStatusListener = Global.syncEventSender()
                .observeSyncEvents()
                .filter(new Predicate<SyncEvent>() {
                    @Override
                    public boolean test(SyncEvent syncEvent) throws Exception {
                        return syncEvent instanceof SyncEvent.SyncStatusChange
                                && syncEvent.getAccount().equals(mAccount);
                    }
                })
                .map(new Function<SyncEvent, RefreshType>() {

                    @Override
                    public RefreshType apply(SyncEvent syncEvent) throws Exception {
                        // SyncDone and SyncError events refresh without the running-versus-stored
                        // check; every other passing status change gets the check.
                        if (syncEvent instanceof SyncEvent.SyncDone
                                || syncEvent instanceof SyncEvent.SyncError) {
                            return RefreshType.IGNORE_INCONSISTENCIES;
                        } else {
                            return RefreshType.DEFAULT;
                        }
                    }
                });

        // Any account-sync-completed event triggers a refresh, with no account filter here; the
        // mapping still reads only the current account.
        Observable<RefreshType> accountSyncCompletedListener = SyncService
                .observeSyncEvents(SyncEvent.AccountSyncCompleted.class)
                .map(new Function<SyncEvent.AccountSyncCompleted, RefreshType>() {
                    @Override
                    public RefreshType apply(SyncEvent.AccountSyncCompleted accountSyncCompleted) throws Exception {
                        return RefreshType.DEFAULT;
                    }
                });

        // Merges all five triggers; observeOn puts the mapping on the main thread, where it reads
        // account state and resources and the result updates views. The unchecked suppression
        // covers the generic varargs call to Arrays.asList.
        @SuppressWarnings("unchecked")
        Observable<EvernoteSimpleStatusBarProgressIndicator> refreshUi = Observable.merge(Arrays.asList(
                mRefreshUiSubject,
                debounceRefresh,
                tick,
                syncStatusListener,
                accountSyncCompletedListener))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<RefreshType, EvernoteSimpleStatusBarProgressIndicator>() {
                    @Override
                    public EvernoteSimpleStatusBarProgressIndicator apply(@NonNull RefreshType refreshType) throws Exception {
                        AppAccount account = getAccount();
                        if (!account.isLoggedIn()) {
                            LOGGER.warn("Account with userid" + mAccount.getUserId() + " is not logged in");
                            return new EvernoteSimpleStatusBarProgressIndicator(mAccount,
                                    getContext().getString(R.string.last_sync_completed_without_time),
                                    false);
                        }

                        if (account.info().isSearchIndexingInProgress()) {
                            return new EvernoteSimpleStatusBarProgressIndicator(account,
                                    getContext().getString(R.string.search_indexing_started),
                                    true);
                        }

                        SyncStatus syncStatus = account.info().getSyncStatus();

                        boolean isSyncStatusInProgressModeInternal = SyncStatus.isSyncStatusInProgress(syncStatus.getStatus());
                        boolean isSyncRunning = SyncService.isAccountSyncing(account);

                        int progress = syncStatus.getProgress();
                        String text = syncStatus.getStatusMsg();
                        // If a sync runs but the stored status is not in progress, the text
                        // becomes the sync-started text only when the sync is pending, else the
                        // stored message stays; if no sync runs but the stored status says in
                        // progress, the last-sync text is shown. Either case sets progress to -2
                        // so no percentage is added.
                        if (refreshType != RefreshType.IGNORE_INCONSISTENCIES) {
                            if (isSyncRunning && !isSyncStatusInProgressModeInternal) {
                                if (SyncService.isAccountSyncPending(account)) {
                                    text = getContext().getString(R.string.sync_started);
                                }
                                LOGGER.warn("AccountInfo sync status is inconsistent with actual sync state, probably account is in queue, sync state: " + SyncService.dumpSyncStateFlags());
                                progress = -2; //indeterminate
                            } else if (!isSyncRunning && isSyncStatusInProgressModeInternal) {
                                text = getContext().getString(R.string.last_sync_completed_without_time);
                                progress = -2; //indeterminate
                                LOGGER.warn("AccountInfo sync status is inconsistent with actual sync state");
                            }
                        }

                        //grab the progress if we can
                        if (!TextUtils.isEmpty(text)) {
                            if (progress != -1 && progress != -2) {
                                text = text + " [" + (progress == 0 ? 1 : progress) + "%]";
                            }
                        }

                        // An empty message, stored or left so by the check above, falls back to
                        // the last-sync text so the bar is not left blank.
                        if (TextUtils.isEmpty(text)) {
                            text = getContext().getString(R.string.last_sync_completed_without_time);
                        }

                        // The spinner follows whether a sync is actually running, not the stored
                        // status.
                        return new EvernoteSimpleStatusBarProgressIndicator(account, text, isSyncRunning);
                    }
                })
                .filter(new Predicate<EvernoteSimpleStatusBarProgressIndicator>() {
                    @Override
                    public boolean test(EvernoteSimpleStatusBarProgressIndicator progressIndicator) throws Exception {
                        return getAccount().equals(progressIndicator.getAccount());
                    }
                });

        // Applies each indicator to the views on the main thread. An error ends the stream, so the
        // bar then stays idle with the last-sync text until the next attach subscribes again.
        mDisposables.add(refreshUi.subscribe(new Consumer<EvernoteSimpleStatusBarProgressIndicator>() {
            @Override
            public void accept(EvernoteSimpleStatusBarProgressIndicator progressIndicator) throws Exception {
                setSyncProgressAnimating(progressIndicator.getSyncing());
                setSyncText(progressIndicator.getText());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LOGGER.error("Error while listening to sync changes", throwable);
                setSyncProgressAnimating(false);
                setSyncText(getContext().getString(R.string.last_sync_completed_without_time));
            }
        }));
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops every trigger and the account subscription first so no refresh runs after the
        // listener is removed; mAccount stays set, and the next attach's first account emission
        // unregisters from it again.
        mDisposables.dispose();
        if (mAccount != null) {
            mAccount.info().unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * true goes through the 200 ms debounce, false refreshes at once; both send DEFAULT, so the
     * running-versus-stored check applies to these refreshes.
     */
    public final void refreshUi(boolean debounce) {
        if (debounce) {
            mRefreshUiSubjectWithDebounce.onNext(RefreshType.DEFAULT);
        } else {
            mRefreshUiSubject.onNext(RefreshType.DEFAULT);
        }
    }

    /**
     * Toggles the state of the Manual Sync.
     */
    public final void toggleManualSync() {
        // Starts a manual sync and refreshes without debounce when no sync runs for the current
        // account; otherwise cancels the sync, through a call that takes no account.
        if (!SyncService.isAccountSyncing(getAccount())) {
            LOGGER.debug("startManualSync()");
            SyncService.startSync(getContext(), new SyncService.SyncOptions(false,
                    SyncService.SyncType.MANUAL), "manual sync status bar," + getClass().getName());
            refreshUi(false);
        } else {
            SyncService.cancelSync();
        }
    }
}
