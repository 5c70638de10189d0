/*
 * Binds an AppAccount to one fixed AppAccountInfo. It passes the info's user id and a
 * business-context flag up to AppAccount, and serves the info, a database helper and per-user
 * preferences from that binding.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.EvernoteDatabaseHelper;

import java.io.IOException;

/**
 * Basic implementation of {@link AppAccount} that will always stick to a user id/account info,
 * and is aware of which business context it provides.
 */
public class AppAccountImpl extends AppAccount
{

    public final AppAccountInfo mAccountInfo;

    public AppAccountImpl(@NonNull final AppAccountInfo accountInfo, final boolean isBusinessContext)
    {
        super(accountInfo.getUserId(), isBusinessContext, true);
        mAccountInfo = accountInfo;
    }

    public AppAccountImpl(@NonNull final AppAccountInfo accountInfo)
    {
        // When no flag is given, the account is treated as business context (true).
        this(accountInfo, true);
    }

    @NonNull
    @Override
    public AppAccountInfo provideAccountInfo()
    {
        return mAccountInfo;
    }

    @NonNull
    @Override
    public SQLiteOpenHelper provideDatabaseHelper() throws IOException
    {
        // Calls EvernoteDatabaseHelper.newInstance on every call, with the application context and
        // this account.
        return EvernoteDatabaseHelper.newInstance(Evernote.getEvernoteApplicationContext(), this);
    }

    @NonNull
    @Override
    public SharedPreferences sharedPreferences()
    {
        // The preferences file name is the decimal user id, opened in private mode. For example,
        // user 42 reads and writes the file "42".
        return Evernote.getEvernoteApplicationContext().getSharedPreferences(String.valueOf(getUserId()), Context.MODE_PRIVATE);
    }
}
