/*
 * Represents one user account and serves as its per-account service locator. Each helper, such as
 * queries, writes, notes, notebooks, preferences and DAOs, is built on first use by an overridable
 * provideX method and cached in a Kotlin Lazy. Subclasses or tests can therefore swap
 * implementations while callers go through the final getters. Subclasses must supply the account
 * info, database helper and shared preferences. A validity flag and VALIDITY_LOCK coordinate
 * invalidate() with getDatabaseHelper(), so no new database helper is opened once invalidation has
 * completed. Equality depends only on the concrete class, the user ID and the legacy business
 * flag.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.account.Account;
import com.evernote.android.account.AccountType;
import com.evernote.android.account.service.ServiceInfo;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.downloadmanager.DownloadManager;
import com.evernote.database.dao.SyncDao;
import com.evernote.database.dao.SyncDaoImpl;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.database.dao.WorkspaceDaoImpl;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.recipient.RecipientCacheHelper;
import com.evernote.provider.DeleteHelper;
import com.evernote.provider.FileHelper;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.QueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.provider.ShareUtil;
import com.evernote.provider.TagUtil;
import com.evernote.provider.WriteHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.util.Global;
import com.evernote.util.SessionTracker;
import com.evernote.util.SessionTrackerDataProductionContainer;
import com.evernote.util.ShortcutUtils;

import ext.com.evernote.edam.type.ServiceLevelKt;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for accounts; subclasses provide the account info, database and preferences.
 */
public abstract class AppAccount implements Account {

    /**
     * Monitor shared by invalidate() and the creation step of getDatabaseHelper(). Holding it lets
     * a caller read isValid() and act on the answer without invalidate() changing it in between.
     */
    public final Object VALIDITY_LOCK = new Object();


    /**
     * Together with mLegacyBusinessContext, this is the only state used by equals and hashCode.
     */
    public final int mUserId;
    // if this is true and the account is a legacy business account then {@link #isBusinessContext()} returns true.
    public final boolean mLegacyBusinessContext;

    /**
     * Volatile, so isValid() called without the lock still sees the latest write. Within this
     * class it is set in the constructor and only ever cleared, by invalidate().
     */
    public volatile boolean mIsValid;
    /**
     * Cached database helper. getDatabaseHelper() writes it under VALIDITY_LOCK and
     * resetDatabase() clears it. It is volatile so the unlocked first read in getDatabaseHelper()
     * sees a fully published reference.
     */
    public volatile SQLiteOpenHelper mDatabaseHelper;
    public volatile SQLiteOpenHelper mPronunciationDatabaseHelper;

    /**
     * Kotlin's lazy() defaults to synchronized mode, so the provider's result is computed on the
     * first getValue() and then shared by all threads. Every Lazy field below follows this pattern
     * with its own provideX method.
     */
    public final Lazy<AppAccountInfo> mAccountInfoLazy = LazyKt.lazy(new Function0<AppAccountInfo>() {
        @Override
        public AppAccountInfo invoke() {
            return provideAccountInfo();
        }
    });

    public final Lazy<RecipientCacheHelper> mRecipientCacheHelperLazy = LazyKt.lazy(new Function0<RecipientCacheHelper>() {
        @Override
        public RecipientCacheHelper invoke() {
            return provideRecipientCacheHelper();
        }
    });

    public final Lazy<DeleteHelper> mDeleteHelperLazy = LazyKt.lazy(new Function0<DeleteHelper>() {
        @Override
        public DeleteHelper invoke() {
            return provideDeleteHelper();
        }
    });

    public final Lazy<QueryHelper> mQueryHelperLazy = LazyKt.lazy(new Function0<QueryHelper>() {
        @Override
        public QueryHelper invoke() {
            return provideQueryHelper();
        }
    });

    public final Lazy<SearchHelper> mSearchHelperLazy = LazyKt.lazy(new Function0<SearchHelper>() {
        @Override
        public SearchHelper invoke() {
            return provideSearchHelper();
        }
    });

    public final Lazy<WriteHelper> mWriteHelperLazy = LazyKt.lazy(new Function0<WriteHelper>() {
        @Override
        public WriteHelper invoke() {
            return provideWriteHelper();
        }
    });

    public final Lazy<FileHelper> mFileHelperLazy = LazyKt.lazy(new Function0<FileHelper>() {
        @Override
        public FileHelper invoke() {
            return provideFileHelper();
        }
    });

    public final Lazy<NoteLockManager> mNoteLockManagerLazy = LazyKt.lazy(new Function0<NoteLockManager>() {
        @Override
        public NoteLockManager invoke() {
            return provideNoteLockManager();
        }
    });

    public final Lazy<NoteUtil> mNoteUtilLazy = LazyKt.lazy(new Function0<NoteUtil>() {
        @Override
        public NoteUtil invoke() {
            return provideNoteUtil();
        }
    });

    public final Lazy<NotebookUtil> mNotebookUtilLazy = LazyKt.lazy(new Function0<NotebookUtil>() {
        @Override
        public NotebookUtil invoke() {
            return provideNotebookUtil();
        }
    });

    public final Lazy<TagUtil> mTagUtilLazy = LazyKt.lazy(new Function0<TagUtil>() {
        @Override
        public TagUtil invoke() {
            return provideTagUtil();
        }
    });

    public final Lazy<ShareUtil> mShareUtilLazy = LazyKt.lazy(new Function0<ShareUtil>() {
        @Override
        public ShareUtil invoke() {
            return provideShareUtil();
        }
    });

    public final Lazy<MessageUtil> mMessageUtilLazy = LazyKt.lazy(new Function0<MessageUtil>() {
        @Override
        public MessageUtil invoke() {
            return provideMessageUtil();
        }
    });

    public final Lazy<AppAccountPref> mAccountPrefLazy = LazyKt.lazy(new Function0<AppAccountPref>() {
        @Override
        public AppAccountPref invoke() {
            return provideAccountPref();
        }
    });

    public final Lazy<ShortcutUtils> mShortcutUtilsLazy = LazyKt.lazy(new Function0<ShortcutUtils>() {
        @Override
        public ShortcutUtils invoke() {
            return provideShortcutUtils();
        }
    });

    public final Lazy<SingleNoteShareClient> mSingleNoteShareClientLazy = LazyKt.lazy(new Function0<SingleNoteShareClient>() {
        @Override
        public SingleNoteShareClient invoke() {
            return provideSingleNoteShareClient();
        }
    });

    public final Lazy<IdentityUtil> mIdentityUtilLazy = LazyKt.lazy(new Function0<IdentityUtil>() {
        @Override
        public IdentityUtil invoke() {
            return provideIdentityUtil();
        }
    });

    public final Lazy<BillingUtil> mBillingUtilLazy = LazyKt.lazy(new Function0<BillingUtil>() {
        @Override
        public BillingUtil invoke() {
            return provideBillingUtil();
        }
    });

    public final Lazy<SessionTracker> mSessionTrackerLazy = LazyKt.lazy(new Function0<SessionTracker>() {
        @Override
        public SessionTracker invoke() {
            return provideSessionTracker();
        }
    });

    public final Lazy<DownloadManager> mDownloadManagerLazy = LazyKt.lazy(new Function0<DownloadManager>() {
        @Override
        public DownloadManager invoke() {
            return provideDownloadManager();
        }
    });

    public final Lazy<AvatarImageFetcher> mAvatarImageFetcherLazy = LazyKt.lazy(new Function0<AvatarImageFetcher>() {
        @Override
        public AvatarImageFetcher invoke() {
            return provideAvatarImageFetcher();
        }
    });

    public final Lazy<WorkspaceDao> mWorkspaceDaoLazy = LazyKt.lazy(new Function0<WorkspaceDao>() {
        @Override
        public WorkspaceDao invoke() {
            return provideWorkspaceDao();
        }
    });

    public final Lazy<SyncDao> mSyncDaoLazy = LazyKt.lazy(new Function0<SyncDao>() {
        @Override
        public SyncDao invoke() {
            return provideSyncDao();
        }
    });

    /**
     * Built from the host and shard in info(), so the first read also forces the account info to
     * load. The strings are captured at that moment, and the resulting object is cached for the
     * life of this account.
     */
    public final Lazy<ServiceInfo> mServiceInfoLazy = LazyKt.lazy(new Function0<ServiceInfo>() {
        @Override
        public ServiceInfo invoke() {
            return new AppServiceInfo(info().getServiceHost(), info().getShardId());
        }
    });

    /**
     * No provider runs here, only on first use. Subclass fields that a provideX method relies on
     * are therefore ready, provided no getter is called during construction.
     */
    public AppAccount(int userId, boolean legacyBusinessContext, boolean isValid) {
        mUserId = userId;
        mLegacyBusinessContext = legacyBusinessContext;
        mIsValid = isValid;
    }

    @Override
    public int getUserId() {
        return mUserId;
    }

    @NotNull
    public ServiceInfo getServiceInfo() {
        return mServiceInfoLazy.getValue();
    }

    @NonNull
    public AppAccountInfo info() {
        return mAccountInfoLazy.getValue();
    }

    /**
     * @throws IllegalStateException If there's no auth token available.
     */
    @NotNull
    public String getAuthToken() {
        // The null check upholds the @NotNull return contract. An empty token string still passes
        // it.
        if (info().getAuthToken() == null) {
            throw new IllegalStateException("Authentication token is not available");
        }
        return info().getAuthToken();
    }

    @NotNull
    @Override
    public String getUserName() {
        return info().getUsername();
    }

    @Nullable
    public String getBusinessName() {
        return info().getBusinessName();
    }

    @NotNull
    public AccountType getAccountType() {
        // Converts the server service level into an AccountType using the ServiceLevelKt
        // extension.
        return ServiceLevelKt.toAccountType(info().getServiceLevel());
    }

    /**
     * These getters are final, so a subclass can change behaviour only through the provideX
     * methods. Each getter returns the same cached instance on every call.
     */
    @NonNull
    public final RecipientCacheHelper getRecipientCacheHelper() {
        return mRecipientCacheHelperLazy.getValue();
    }

    @NonNull
    public final DeleteHelper getDeleteHelper() {
        return mDeleteHelperLazy.getValue();
    }

    @NonNull
    public final QueryHelper getQueryHelper() {
        return mQueryHelperLazy.getValue();
    }

    @NonNull
    public final SearchHelper getSearchHelper() {
        return mSearchHelperLazy.getValue();
    }

    @NonNull
    public final WriteHelper getWriteHelper() {
        return mWriteHelperLazy.getValue();
    }

    @NonNull
    public final FileHelper getFileHelper() {
        return mFileHelperLazy.getValue();
    }

    @NonNull
    public final NoteLockManager getNoteLockManager() {
        return mNoteLockManagerLazy.getValue();
    }

    @NonNull
    public final NoteUtil notes() {
        return mNoteUtilLazy.getValue();
    }

    @NonNull
    public final NotebookUtil notebooks() {
        return mNotebookUtilLazy.getValue();
    }

    @NonNull
    public final TagUtil tags() {
        return mTagUtilLazy.getValue();
    }

    @NonNull
    public final ShareUtil share() {
        return mShareUtilLazy.getValue();
    }

    @NonNull
    public final MessageUtil messages() {
        return mMessageUtilLazy.getValue();
    }

    @NonNull
    public final AppAccountPref pref() {
        return mAccountPrefLazy.getValue();
    }

    @NonNull
    public final ShortcutUtils shortcuts() {
        return mShortcutUtilsLazy.getValue();
    }

    @NonNull
    public final SingleNoteShareClient singleNoteShareClient() {
        return mSingleNoteShareClientLazy.getValue();
    }

    @NonNull
    public final IdentityUtil identityUtil() {
        return mIdentityUtilLazy.getValue();
    }

    /**
     * Non-final providers like this one are hooks: overriding one changes what the matching getter
     * returns for this account.
     */
    public AppAccountPref provideAccountPref() {
        return new AppAccountPref(this);
    }

    public ShortcutUtils provideShortcutUtils() {
        return ShortcutUtils.create(this);
    }

    public SingleNoteShareClient provideSingleNoteShareClient() {
        return SingleNoteShareClient.create(this);
    }

    public IdentityUtil provideIdentityUtil() {
        return IdentityUtil.create(this);
    }

    public final BillingUtil billingUtil() {
        return mBillingUtilLazy.getValue();
    }

    @NonNull
    public final SessionTracker sessionTracker() {
        return mSessionTrackerLazy.getValue();
    }

    @NonNull
    public final DownloadManager downloadManager() {
        return mDownloadManagerLazy.getValue();
    }

    @NonNull
    public final AvatarImageFetcher avatars() {
        return mAvatarImageFetcherLazy.getValue();
    }

    @NonNull
    public final WorkspaceDao workspaceDao() {
        return mWorkspaceDaoLazy.getValue();
    }

    @NonNull
    public final SyncDao syncDao() {
        return mSyncDaoLazy.getValue();
    }

    /**
     * Exposes VALIDITY_LOCK so outside code can synchronize on the same monitor that invalidate()
     * and getDatabaseHelper() use.
     */
    public final Object getValidityLock() {
        return VALIDITY_LOCK;
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Taking the lock makes this wait for any helper creation already in progress in
     * getDatabaseHelper(). Afterwards no new helper is created, though an already cached one is
     * still returned.
     */
    public void invalidate() {
        synchronized (getValidityLock()) {
            mIsValid = false;
        }
    }

    /**
     * Returns true if this is a business-only account or if it's a legacy business account
     * and the user wants to see business data.
     */
    @Override
    public boolean isBusinessContext() {
        AppAccountInfo info = info();

        // && binds tighter than ||. A business-only account always qualifies, while a legacy
        // business account qualifies only if this instance was built with the legacy flag. For
        // example, a legacy account with the flag false gives false here, so isPersonalContext()
        // returns true.
        return info.isUserBusinessOnlyAccount() || mLegacyBusinessContext && info.isUserLegacyBusinessAccount();
    }

    @Override
    public boolean isPersonalContext() {
        return !isBusinessContext();
    }

    @Override
    public boolean isLegacyBusinessAccount() {
        return info().isUserLegacyBusinessAccount();
    }

    public final EvernoteSession session() throws UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        // Delegates to EvernoteService.getSession, which may throw any of the declared
        // client-support, EDAM or Thrift exceptions.
        return EvernoteService.getSession(this);
    }

    public final boolean isLoggedIn() {
        AppAccountInfo info = info();
        // Requires a valid account, a non-empty username and either a non-empty token or a
        // non-empty password. For example, a username with an empty token but a stored password
        // counts as logged in.
        return isValid() && !TextUtils.isEmpty(info.getUsername()) && (!TextUtils.isEmpty(info.getAuthToken()) || !TextUtils.isEmpty(info.getPassword()));
    }

    @NonNull
    public final SQLiteOpenHelper getDatabaseHelper() throws IOException {
        // Double-checked locking: the fast path reads the volatile field without locking. Only
        // when it is empty does the code lock and re-read, so two threads racing here produce a
        // single helper.
        SQLiteOpenHelper helper = mDatabaseHelper;
        if (helper == null) {
            synchronized (getValidityLock()) {
                helper = mDatabaseHelper;
                if (helper == null) {
                    // This check runs under the same lock invalidate() takes, so a helper cannot
                    // be opened once invalidation has finished. Callers learn of that case through
                    // the IOException.
                    if (!isValid()) {
                        throw new IOException("Cannot open a new database after an account has been invalidated.");
                    }
                    // The provider runs while VALIDITY_LOCK is held, so a slow open also blocks
                    // invalidate() and other callers. If it throws, mDatabaseHelper stays null and
                    // the next call tries again.
                    helper = provideDatabaseHelper();
                    mDatabaseHelper = helper;
                }
            }
        }
        return helper;
    }

    /**
     * getDatabaseHelper() calls this under VALIDITY_LOCK, and only when no helper is cached and
     * the account is still valid.
     */
    @NonNull
    public abstract SQLiteOpenHelper provideDatabaseHelper() throws IOException;

    /**
     * Nothing caches this value here, so the subclass decides whether to return the same instance
     * each time.
     */
    @NonNull
    public abstract SharedPreferences sharedPreferences();

    /**
     * Reached through mAccountInfoLazy, and nearly every accessor in this class reads its result
     * via info().
     */
    @NonNull
    public abstract AppAccountInfo provideAccountInfo();

    @NonNull
    public RecipientCacheHelper provideRecipientCacheHelper() {
        // Uses RecipientCacheHelper.getInstance() instead of building a helper from this account.
        return RecipientCacheHelper.getInstance();
    }

    @NonNull
    public DeleteHelper provideDeleteHelper() {
        return DeleteHelper.create(this);
    }

    @NonNull
    public QueryHelper provideQueryHelper() {
        return QueryHelper.create(this);
    }

    @NonNull
    public SearchHelper provideSearchHelper() {
        return SearchHelper.create(this);
    }

    @NonNull
    public WriteHelper provideWriteHelper() {
        // Passes Global.clock() alongside the account.
        return WriteHelper.create(this, Global.clock());
    }

    @NonNull
    public FileHelper provideFileHelper() {
        return FileHelper.create(this);
    }

    @NonNull
    public NoteLockManager provideNoteLockManager() {
        return NoteLockManager.create(this);
    }

    @NonNull
    public NoteUtil provideNoteUtil() {
        return NoteUtil.Factory.createNoteUtil(this);
    }

    @NonNull
    public NotebookUtil provideNotebookUtil() {
        return NotebookUtil.create(this);
    }

    @NonNull
    public TagUtil provideTagUtil() {
        return TagUtil.create(this);
    }

    @NonNull
    public ShareUtil provideShareUtil() {
        return ShareUtil.create(this);
    }

    @NonNull
    public MessageUtil provideMessageUtil() {
        return MessageUtil.create(this);
    }

    public BillingUtil provideBillingUtil() {
        return BillingUtil.create(this);
    }

    public SessionTracker provideSessionTracker() {
        // Wraps the account in a SessionTrackerDataProductionContainer rather than passing it
        // directly.
        return new SessionTracker(new SessionTrackerDataProductionContainer(this));
    }

    public DownloadManager provideDownloadManager() {
        return DownloadManager.create(this);
    }

    public AvatarImageFetcher provideAvatarImageFetcher() {
        return AvatarImageFetcher.create(this);
    }

    public WorkspaceDao provideWorkspaceDao() {
        return new WorkspaceDaoImpl(this);
    }

    public SyncDao provideSyncDao() {
        return new SyncDaoImpl(this);
    }

    public final synchronized void resetDatabase() {
        // Clearing the field makes the next getDatabaseHelper() build a new helper through
        // provideDatabaseHelper(). That call fails with IOException if the account has been
        // invalidated by then.
        mDatabaseHelper = null;
    }

    @Override
    public String toString() {
        // Calls info(), so printing an account can trigger provideAccountInfo() on its first use.
        return "Account{" +
                "mUserId=" + mUserId +
                ", username=" + info().getUsername() +
                ", class=" + getClass().getSimpleName() +
                ", mLegacyBusinessContext=" + mLegacyBusinessContext +
                '}';
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals(). For example, user 5 hashes to 156 with the legacy
        // flag and 155 without it.
        return mUserId * 31 + (mLegacyBusinessContext ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass() test, two different subclasses with the same user ID and flag
        // are unequal. The same user ID with different legacy flags also counts as a different
        // account.
        if (o == null || getClass() != o.getClass()) return false;

        AppAccount that = (AppAccount) o;

        if (mLegacyBusinessContext != that.mLegacyBusinessContext) return false;
        return mUserId == that.mUserId;
    }
}
