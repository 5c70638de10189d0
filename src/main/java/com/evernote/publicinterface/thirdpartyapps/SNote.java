/*
 * Registers another external note app as an intent-sync helper, using the inherited broadcast
 * behavior. Installation is checked once when the class initializes, and getInstance creates the
 * singleton only if the app was installed at that moment. Unlike the memo helper, the instance is
 * never cleared or re-checked, and every version counts as compatible.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.common.util.MarketUtils;
import com.evernote.note.composer.draft.Draft;

public class SNote extends IntentSyncAppHelper {
    public static final Logger LOGGER = Logger.getLogger("SNote");
    public static final String SNOTE_PACKAGE_NAME = "com.samsung.android.snote";
    /**
     * Evaluated once at class initialization, so installing or removing the app later goes
     * unnoticed until the process restarts.
     */
    public static final boolean sIsSNoteInstalled = MarketUtils.isPackageInstalled
            (Evernote.getEvernoteApplicationContext(), SNOTE_PACKAGE_NAME);
    public static final String SPD_MIME_TYPE = "application/spd";
    public static final String NUMBER_OF_SNOTES = "NUMBER_OF_SNOTES";

    public static SNote sInstance;

    public static synchronized SNote getInstance() {
        if (sInstance == null) {
            if (sIsSNoteInstalled) {
                sInstance = new SNote();
            }
        }

        return sInstance;
    }

    @Override
    public ContentClass getContentClass() {
        return ContentClass.SAMSUNG_SNOTE;
    }

    @Override
    public Draft.ConflictResolution getConflictResolutionPolicy() {
        return Draft.ConflictResolution.OVERWRITE_WITH_LATEST;
    }

    @Override
    public boolean hasCompatibleAppVersion(Context context) {
        // Every installed version is treated as compatible
        return true;
    }

    @Override
    public boolean dontSendUploadOfDeletes() {
        return true;
    }
}
