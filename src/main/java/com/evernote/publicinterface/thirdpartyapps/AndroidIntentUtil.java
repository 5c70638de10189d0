/*
 * Supplies the app helper for the ANDROID_INTENT_UTIL content class, but only while the package
 * named by PACKAGE_NAME is installed. getInstance checks installation on every call, so callers of
 * ContentClass.getAppHelper may get null here.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.common.util.MarketUtils;
import com.evernote.note.composer.draft.Draft;

public class AndroidIntentUtil extends IntentSyncAppHelper {
    public static final String PACKAGE_NAME = "com.evernote.example.intents";

    public static AndroidIntentUtil sInstance;

    /**
     * Re-checks installation on every call, whether or not an instance exists. If the package is
     * installed on the first call, an instance is created and kept. If it is later removed, the
     * field is cleared and null is returned. A reinstall then yields a new object, so callers
     * should not hold on to the instance.
     */
    public static synchronized AndroidIntentUtil getInstance() {
        if (sInstance == null) {
            boolean installed = MarketUtils.isPackageInstalled(Evernote.getEvernoteApplicationContext(), PACKAGE_NAME);
            if (installed) {
                sInstance = new AndroidIntentUtil();
            }
        } else {
            boolean installed = MarketUtils.isPackageInstalled(Evernote.getEvernoteApplicationContext(), PACKAGE_NAME);
            if (!installed) {
                sInstance = null;
            }
        }

        return sInstance;
    }

    @Override
    public ContentClass getContentClass() {
        return ContentClass.ANDROID_INTENT_UTIL;
    }

    @Override
    public Draft.ConflictResolution getConflictResolutionPolicy() {
        return Draft.ConflictResolution.OVERWRITE_WITH_LATEST;
    }

    @Override
    public boolean hasCompatibleAppVersion(Context context) {
        // No version test is done here; getInstance has already required the package to be
        // installed before this helper can be obtained.
        return true;
    }
}
