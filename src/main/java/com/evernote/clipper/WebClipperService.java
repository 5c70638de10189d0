/*
 * Background job that wakes the web clip controller for an account. start stores the account in an
 * Intent and enqueues it, and onHandleWork reads the account back, fetches the shared controller
 * once per service instance and starts it. Exceptions are logged rather than rethrown.
 */
package com.evernote.clipper;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;
import com.obnevio.clipper.WebClipController;

@SuppressWarnings("unused")
public class WebClipperService extends EvernoteJobIntentService {

    public static final Logger LOGGER = Logger.getLogger("WebClipperService");
    public WebClipController mWebClipController;

    public static void start(@NonNull AppAccount account) {
        Intent intent = Global.accountManager().putAccount(new Intent(), account);
        enqueue(WebClipperService.class, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            // Reads the account that start stored in the Intent.
            AppAccount account = Global.accountManager().getAccountOrActive(intent);
            if (mWebClipController == null) {
                mWebClipController = Global.webClipController();
            }
            mWebClipController.start(account);
        } catch (Exception e) {
            LOGGER.error("Error waking clipper or uploader up", e);
        }
    }

}
