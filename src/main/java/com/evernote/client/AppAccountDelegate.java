/*
 * Wraps an existing AppAccount so that the same account can be exposed with a chosen
 * business-context flag, while its resources come from the wrapped account. The constructor passes
 * the delegate's info and the given flag up to AppAccountImpl. Each overridden provide method, and
 * sharedPreferences, then forwards to the matching accessor on mDelegate. As a result, databases,
 * helpers, DAOs and preferences are shared with the wrapped account instead of being built a
 * second time.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.downloadmanager.DownloadManager;
import com.evernote.database.dao.SyncDao;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.recipient.RecipientCacheHelper;
import com.evernote.provider.DeleteHelper;
import com.evernote.provider.FileHelper;
import com.evernote.provider.QueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.provider.ShareUtil;
import com.evernote.provider.WriteHelper;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.util.SessionTracker;
import com.evernote.util.ShortcutUtils;

import java.io.IOException;

/**
 * Delegate account that basically is an {@link AppAccountImpl} but takes
 * another {@link AppAccount} as delegate.
 */
public final class AppAccountDelegate extends AppAccountImpl
{

    /**
     * Wrapped account behind every overridden provider. It is set once in the constructor and is
     * annotated non-null there.
     */
    public final AppAccount mDelegate;

    public AppAccountDelegate(@NonNull final AppAccount delegate, final boolean isBusinessContext)
    {
        // The superclass gets the delegate's info, and through it the delegate's user id. The
        // business-context flag is the one passed in, so it may differ from the delegate's own.
        super(delegate.info(), isBusinessContext);
        mDelegate = delegate;
    }

    @Override
    public void invalidate()
    {
        // Invalidation is passed on to the wrapped account instead of being handled in this
        // wrapper.
        mDelegate.invalidate();
    }

    @NonNull
    @Override
    public AppAccountInfo provideAccountInfo()
    {
        // Asks the delegate on every call instead of returning the mAccountInfo that
        // AppAccountImpl stored at construction.
        return mDelegate.info();
    }

    @Override
    public AppAccountPref provideAccountPref()
    {
        return mDelegate.pref();
    }

    @Override
    public AvatarImageFetcher provideAvatarImageFetcher()
    {
        return mDelegate.avatars();
    }

    @Override
    public BillingUtil provideBillingUtil()
    {
        return mDelegate.billingUtil();
    }

    @NonNull
    @Override
    public SQLiteOpenHelper provideDatabaseHelper() throws IOException
    {
        // Replaces AppAccountImpl's helper creation, so this wrapper reuses the delegate's
        // database helper. An IOException from the delegate propagates unchanged.
        return mDelegate.getDatabaseHelper();
    }

    @NonNull
    @Override
    public DeleteHelper provideDeleteHelper()
    {
        return mDelegate.getDeleteHelper();
    }

    @Override
    public DownloadManager provideDownloadManager()
    {
        return mDelegate.downloadManager();
    }

    @NonNull
    @Override
    public FileHelper provideFileHelper()
    {
        return mDelegate.getFileHelper();
    }

    @Override
    public IdentityUtil provideIdentityUtil()
    {
        return mDelegate.identityUtil();
    }

    @NonNull
    @Override
    public NoteLockManager provideNoteLockManager()
    {
        return mDelegate.getNoteLockManager();
    }

    @NonNull
    @Override
    public NoteUtil provideNoteUtil()
    {
        return mDelegate.notes();
    }

    @NonNull
    @Override
    public QueryHelper provideQueryHelper()
    {
        return mDelegate.getQueryHelper();
    }

    @NonNull
    @Override
    public RecipientCacheHelper provideRecipientCacheHelper()
    {
        return mDelegate.getRecipientCacheHelper();
    }

    @NonNull
    @Override
    public SearchHelper provideSearchHelper()
    {
        return mDelegate.getSearchHelper();
    }

    @Override
    public SessionTracker provideSessionTracker()
    {
        return mDelegate.sessionTracker();
    }

    @NonNull
    @Override
    public ShareUtil provideShareUtil()
    {
        return mDelegate.share();
    }

    @Override
    public ShortcutUtils provideShortcutUtils()
    {
        return mDelegate.shortcuts();
    }

    @Override
    public SingleNoteShareClient provideSingleNoteShareClient()
    {
        return mDelegate.singleNoteShareClient();
    }

    @Override
    public SyncDao provideSyncDao()
    {
        return mDelegate.syncDao();
    }

    @Override
    public WorkspaceDao provideWorkspaceDao()
    {
        return mDelegate.workspaceDao();
    }

    @NonNull
    @Override
    public WriteHelper provideWriteHelper()
    {
        return mDelegate.getWriteHelper();
    }

    @NonNull
    @Override
    public SharedPreferences sharedPreferences()
    {
        // Uses the delegate's preferences instead of AppAccountImpl's preferences file named after
        // the user id.
        return mDelegate.sharedPreferences();
    }
}
