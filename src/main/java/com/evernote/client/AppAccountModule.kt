/*
 * Supplies per-account dependencies, each taken from the AppAccount bound through the component
 * builder.
 */
package com.evernote.client

import android.database.sqlite.SQLiteDatabase
import com.evernote.android.account.Account
import com.evernote.android.edam.EDAMUtil
import com.evernote.database.dao.WorkspaceDao
import com.evernote.edam.userstore.UserStore
import com.evernote.messaging.MessageUtil
import com.evernote.provider.FileHelper
import com.evernote.util.FileSupport
import dagger.Binds
import dagger.Module
import dagger.Provides
import java.io.File

@Module
abstract class AppAccountModule {

    /**
     * Code that asks for the generic Account receives the bound AppAccount.
     */
    @Binds
    abstract fun bindAccount(@Suppress("UNUSED") account: AppAccount): Account

    /**
     * The JvmStatic provides methods let Dagger call them without a module instance.
     */
    @Module
    companion object {
        /**
         * These providers are unscoped, so Dagger calls them again on every request.
         */
        @Provides
        @JvmStatic
        fun provideDatabase(account: AppAccount): SQLiteDatabase =
            account.databaseHelper.writableDatabase

        @Provides
        @JvmStatic
        fun provideFileHelper(account: AppAccount): FileHelper =
                account.fileHelper

        @Provides
        @JvmStatic
        fun provideMessageUtil(account: AppAccount): MessageUtil = account.messages()

        /**
         * Builds the client from the account's user store URL and passes FileSupport's temp path
         * as a File.
         */
        @Provides
        @JvmStatic
        fun provideUserStoreClient(
                account: AppAccount,
                fileSupport: FileSupport): UserStore.Client = EDAMUtil.getUserStoreClient(
            account.info().userStoreUrl,
            File(fileSupport.tempPath))

        @Provides
        @JvmStatic
        fun provideWorkspaceDao(account: AppAccount): WorkspaceDao = account.workspaceDao()
    }
}
