/*
 * Background job that rebuilds the app index for each account returned by the account manager, at
 * most once per configured period. onHandleWork first initializes release properties, then stops
 * unless the app indexing feature is available for any account. The period in milliseconds comes
 * from a split-testing value. The run is skipped unless that much time has passed since the stored
 * last-indexed timestamp, and that timestamp is updated before reindexing starts.
 */
package com.evernote.android.appindexing;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;

public class AppIndexingService extends EvernoteJobIntentService {
    public static final Logger LOGGER = Logger.getLogger("AppIndexingService");

    public static void enqueue() {
        enqueue(AppIndexingService.class, new Intent());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ReleaseProperties.initialize(getApplicationContext());

        if (!Global.features().isFeatureAvailableForAnyAccount(FeatureUtil.FeatureList.APP_INDEXING)) {
            return;
        }

        // The period arrives as a string and must be parsed before it can be compared with the
        // stored timestamp.
        String indexPeriodString = SplitTesting.getInstance().getValue(TestId.APP_INDEX_SERVICE_PERIOD);
        int indexPeriod = 0;
        try {
            // A null or non-numeric value makes Integer.valueOf throw; the catch logs it and
            // leaves indexPeriod at 0, and the run continues to the elapsed check.
            indexPeriod = Integer.valueOf(indexPeriodString);
        } catch (Exception e) {
            LOGGER.error("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:"
                    + indexPeriodString);
        }

        if (!Pref.APP_INDEX_SERVICE_LAST_INDEXED.hasElapsed(indexPeriod)) {
            LOGGER.error("***** APPINDEXSERVICE: " + indexPeriodString + " ms has not yet elapsed. Skipping. ");
            return;
        }

        // The timestamp is written before indexing, so if reindexAll throws partway through, that
        // run still counts as the last one and the next attempt waits a full period.
        Pref.APP_INDEX_SERVICE_LAST_INDEXED.setValue(System.currentTimeMillis());

        LOGGER.info("***** APPINDEXSERVICE: Build index for existing notes. Period " + indexPeriodString + " ms has passed.");

        for (AppAccount account : Global.accountManager().getAccounts()) {
            AppIndexUtil.getAppIndexer().reindexAll(account);
        }
    }
}
