/*
 * Checks that the Room database's DataLossReportDao exposes its table as a Flowable. The Flowable
 * emits the current rows on subscription and emits again after an insert changes the table. Each
 * test opens a named database file through EvernoteDatabase.get, and the @After method closes it.
 */
package com.evernote.android.room;

import static org.junit.Assert.assertEquals;

import com.evernote.android.room.dao.DataLossReportDao;
import com.evernote.android.room.entity.DataLossReport;
import com.evernote.edam.error.EDAMErrorCode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvernoteDatabaseTest {

    private EvernoteDatabase database;

    @After
    public void close() {
        // get may throw before the field is set, so only an opened database is closed.
        if (database != null) {
            database.close();
        }
    }

    @Test
    public void daoFlowableEmitsTheTableAgainAfterAnInsert() {
        database = EvernoteDatabase.get(RuntimeEnvironment.getApplication(), "evernote-room-test.db");
        DataLossReportDao dao = database.dataLossReportDao();

        TestSubscriber<List<DataLossReport>> subscriber = dao.getAll().test();
        // The first emission arrives asynchronously. The test polls every 10 ms for up to 5000 ms
        // before failing.
        subscriber.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000);
        subscriber.assertValueAt(0, Collections.<DataLossReport>emptyList());

        // The later assertions compare lists, so the emitted row must equal this report.
        DataLossReport report = new DataLossReport("guid-1", EDAMErrorCode.QUOTA_REACHED, "notes", true);
        // Room refuses queries on the main thread, which is the test's thread under Robolectric.
        Completable.fromAction(() -> dao.insert(report)).subscribeOn(Schedulers.io()).blockingAwait();

        // The insert invalidates the table, so the same subscription receives a second list
        // holding the report.
        subscriber.awaitCount(2, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000);
        subscriber.assertValueAt(1, Collections.singletonList(report));
        // Cancelling stops the table observation before a fresh read and before the database
        // closes.
        subscriber.cancel();

        // A new subscription reads the stored row. The timeout turns a missing emission into a
        // failure instead of a hang.
        assertEquals(Collections.singletonList(report), dao.getAll().timeout(5, TimeUnit.SECONDS).blockingFirst());
    }
}
