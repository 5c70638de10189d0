package com.evernote.ui;

import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.ossupport.StorageHelper;

import java.io.File;

/**
 * Copies the account's database file to external storage under a name like
 * EvernoteDatabase_<millis>.sqlite. It runs on its own thread so the copy stays off the caller's
 * thread.
 */
public class TestPreferenceActivity$13$1 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$1(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        try {
            File dbFile = new File(EvernoteDatabaseHelper.getDBfilePath(this$1.this$0, this$1.this$0.getAccount().info()));
            // If the file is absent, nothing is copied or logged. Any exception, including one
            // from the path lookup, is only logged.
            if (dbFile.exists()) {
                File copiedFile = new File(StorageHelper.getInstance().getExternalStoragePath(this$1.this$0), "EvernoteDatabase_" + System.currentTimeMillis() + ".sqlite");
                FileUtils.copyFile(dbFile, copiedFile);
                TestPreferenceActivity.LOGGER.debug("db file copied to: " + copiedFile);
            }
        } catch (Exception e) {
            TestPreferenceActivity.LOGGER.error("Couldn't move DB", e);
        }
    }
}
