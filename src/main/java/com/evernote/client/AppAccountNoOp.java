/*
 * An AppAccount whose methods do nothing or return inert objects: account info and preferences
 * come from no-op singletons, invalidate() is empty, and a database helper is refused with an
 * IOException. INSTANCE offers one shared object, though the public constructor allows more.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.util.SharedPreferencesNoOp;

import java.io.IOException;

public final class AppAccountNoOp extends AppAccount {
    public static final AppAccountNoOp INSTANCE = new AppAccountNoOp();

    public AppAccountNoOp() {
        super(0, false, false);
    }

    @Override
    @NonNull
    public AppAccountInfo provideAccountInfo() {
        return AppAccountInfoNoOp.INSTANCE;
    }

    @Override
    public void invalidate() {
        // no-op
    }

    @NonNull
    @Override
    public SharedPreferences sharedPreferences() {
        return SharedPreferencesNoOp.INSTANCE;
    }

    @Override
    @NonNull
    public EvernoteDatabaseHelper provideDatabaseHelper() throws IOException {
        // Callers asking for a database must handle this exception; no helper is ever returned.
        throw new IOException("AccountNoOp doesn't provide a database");
    }
}
