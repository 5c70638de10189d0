/*
 * Sets the database and file helper fields of a ThirdPartyIntegrationProvider from two providers.
 * injectMembers reads the database provider once, at injection time. The file helper provider is
 * wrapped with DoubleCheck.lazy, so it is not called until the field's get(), and that first
 * result is then reused.
 */
package com.evernote.provider;

import android.database.sqlite.SQLiteDatabase;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class ThirdPartyIntegrationProvider_MembersInjector implements MembersInjector<ThirdPartyIntegrationProvider> {
    public final Provider<SQLiteDatabase> databaseProvider;
    public final Provider<FileHelper> fileHelperProvider;

    public ThirdPartyIntegrationProvider_MembersInjector(Provider<SQLiteDatabase> databaseProvider, Provider<FileHelper> fileHelperProvider) {
        this.databaseProvider = databaseProvider;
        this.fileHelperProvider = fileHelperProvider;
    }

    public static MembersInjector<ThirdPartyIntegrationProvider> create(Provider<SQLiteDatabase> databaseProvider, Provider<FileHelper> fileHelperProvider) {
        return new ThirdPartyIntegrationProvider_MembersInjector(databaseProvider, fileHelperProvider);
    }

    @Override
    public void injectMembers(ThirdPartyIntegrationProvider instance) {
        // The database is resolved eagerly, so its provider must be ready when injection runs.
        injectDatabase(instance, databaseProvider.get());
        injectFileHelper(instance, DoubleCheck.lazy(fileHelperProvider));
    }

    public static void injectDatabase(ThirdPartyIntegrationProvider instance, SQLiteDatabase database) {
        instance.database = database;
    }

    public static void injectFileHelper(ThirdPartyIntegrationProvider instance, Lazy<FileHelper> fileHelper) {
        instance.fileHelper = fileHelper;
    }
}
