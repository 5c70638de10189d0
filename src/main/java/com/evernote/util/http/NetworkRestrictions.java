/*
 * A lazily created singleton, built through a holder class, that reacts to events which may lift
 * data-usage blocking. Once SystemUtils no longer requires blocking, it installs the exception
 * handlers and calls AppIndexUtil.initFirebase.
 */
package com.evernote.util.http;

import com.evernote.Pref;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.SystemUtils;

public final class NetworkRestrictions {
    private NetworkRestrictions() {
    }

    public static final class Holder {
        public static final NetworkRestrictions INSTANCE = new NetworkRestrictions();
    }

    public static NetworkRestrictions instance() {
        return Holder.INSTANCE;
    }

    public void onAppLaunched() {
        // Only the first user launch triggers a check. The flag is stored before the check, so
        // later launches do nothing here.
        if (!Pref.APP_LAUNCHED_BY_USER_ONCE.getValue()) {
            Pref.APP_LAUNCHED_BY_USER_ONCE.setValue(true);
            onRestrictionsChanged();
        }
    }

    public void onAllowedToUseNetwork() {
        onRestrictionsChanged();
    }

    public final void onRestrictionsChanged() {
        if (!SystemUtils.needToBlockDataUsage()) {
            SystemUtils.installExceptionHandlers();
            AppIndexUtil.initFirebase();
        }
    }
}
