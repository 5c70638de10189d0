/*
 * Answers the app-service queries about login, service level, user id and business context by
 * reading the AppAccount passed to the constructor. It forwards pin-lock start and stop to a
 * PinLockHandler that it creates itself. The fields are final, so the account, context and handler
 * stay fixed for the adapter's lifetime.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;
import com.evernote.common.app.connector.EvernoteAppService;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.pinlock.PinLockHandler;

/**
 * Implementation of the External App Interface between Evernote Library and Evernote App
 */

public class LibraryActivityAdapter extends EvernoteAppService {

    /**
     * Each adapter gets its own handler, so pin-lock calls on different adapters reach different
     * handlers.
     */
    public final PinLockHandler mPinLockHandler;
    public final Context mContext;
    public final AppAccount mAccount;


    public LibraryActivityAdapter(@NonNull Context libraryActivity, @NonNull AppAccount account) {
        mContext = libraryActivity;
        mAccount = account;
        mPinLockHandler = new PinLockHandler();
    }

    @Override
    public boolean isLoggedIn() {
        return mAccount.isValid();
    }

    @Override
    @NonNull
    public ServiceLevel getServiceLevel() {
        return mAccount.info().getServiceLevel();
    }

    @Override
    public int getUserId() {
        return mAccount.getUserId();
    }

    @Override
    public boolean isBusinessContext() {
        return mAccount.isBusinessContext();
    }

    /**
     * Start passes the context stored at construction; stop takes no context.
     */
    @Override
    public void pinLockOnStart(@NonNull String pinLockHandlerId) {
        mPinLockHandler.onStart(mContext, pinLockHandlerId, false);
    }

    @Override
    public void pinLockOnStop(@NonNull String pinLockHandlerId) {
        mPinLockHandler.onStop(pinLockHandlerId, false);
    }
}
