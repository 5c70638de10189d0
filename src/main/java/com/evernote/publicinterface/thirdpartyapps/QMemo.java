/*
 * Adds a version check and an editor launch intent for one external memo app, named by its
 * package, to the shared intent-sync behavior. getInstance builds the singleton only when that
 * package is installed and hasCompatibleAppVersion accepts it. Later calls check both conditions
 * again and clear the instance when either fails, so callers must always handle null. Queueing,
 * batching and save broadcasts are inherited unchanged.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.common.util.MarketUtils;
import com.evernote.note.composer.draft.Draft;

import java.util.ArrayList;

public class QMemo extends IntentSyncAppHelper {
    public static final String PACKAGE_NAME = "com.lge.qmemoplus";
    /**
     * The installed version code must be strictly greater than this value; an equal code is
     * rejected.
     */
    public static final int MIN_SUPPORTED_VERSION = 451000000;

    public static final String SYSTEM_SERVICE_PACKAGE_NAME = "com.lge.systemservice";
    public static final String BACKGROUND_SERVICE_PACKAGE_NAME = "com.lge.qmemoplus.compatible.evernote";
    public static final Logger LOGGER = Logger.getLogger("QMemo");
    public static final String NUMBER_OF_QMEMO_NOTES = "NUMBER_OF_QMEMO_NOTES";
    public static final String ACTION_OPEN_EDITOR = "com.lge.qmemoplus.action.OPEN_EDITOR";

    public static QMemo sInstance;

    public static synchronized QMemo getInstance() {

        if (sInstance == null) {
            if (!MarketUtils.isPackageInstalled(Evernote.getEvernoteApplicationContext(), PACKAGE_NAME)) {
                // sInstance is still null here, so this returns null when the package is missing.
                return sInstance;
            }

            sInstance = new QMemo();

            if (!sInstance.hasCompatibleAppVersion(Evernote.getEvernoteApplicationContext())) {
                LOGGER.debug("versionCode is not greater than " + MIN_SUPPORTED_VERSION);
                // The instance just built is discarded, so an outdated app yields null.
                sInstance = null;
            }
        } else if (!MarketUtils.isPackageInstalled(Evernote.getEvernoteApplicationContext(), PACKAGE_NAME)
                || !sInstance.hasCompatibleAppVersion(Evernote.getEvernoteApplicationContext())) {
            sInstance = null;
        }

        return sInstance;
    }

    @Override
    public boolean hasCompatibleAppVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(PACKAGE_NAME, 0);
            LOGGER.debug("versionCode = " + info.versionCode);

            // Example: a version code of exactly 451000000 returns false; 451000001 returns true.
            return info.versionCode > MIN_SUPPORTED_VERSION;
        } catch (Exception e) {
            LOGGER.error("Package not found!", e);
        }

        // If there was a problem checking the version, give it a shot
        return true;
    }

    @Override
    public ContentClass getContentClass() {
        return ContentClass.QMEMO;
    }

    @Override
    public Draft.ConflictResolution getConflictResolutionPolicy() {
        return Draft.ConflictResolution.OVERWRITE_WITH_LATEST;
    }

    @Override
    public Intent getLaunchIntent(Context context, ArrayList<Uri> resourceUris, Uri noteUri, String appData) {
        Intent intent = super.getLaunchIntent(context, resourceUris, noteUri, appData);
        // Setting the package limits the intent to that app, and the action replaces whatever the
        // superclass set.
        intent.setPackage(PACKAGE_NAME);
        intent.setAction(ACTION_OPEN_EDITOR);
        return intent;
    }
}
