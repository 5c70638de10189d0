/*
 * Opens and upgrades an account's SQLite database through EvernoteDatabaseHelper under
 * Robolectric. setUp points the app context at the Robolectric application and registers a Dagger
 * interceptor that builds the app component. It then resets Global and creates account 4711.
 * tearDown removes the interceptor and resets Global again, so later tests don't see this
 * component. One test opens a recorded path on unmounted external storage. Two others run upgrade
 * steps on in-memory databases.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.client.AppAccount;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** The account's database as the app opens it: where it finds the file, and the upgrade of an older one. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteDatabaseHelperTest {

    private AppAccount account;
    /**
     * Kept in a field so tearDown can remove the very instance that setUp added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // Reset after the interceptor is registered, so the component that Global builds next is
        // made with it in place.
        Global.resetComponent();
        account = Global.accountManager().createAccount(4711);
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void aDatabaseOnStorageThatIsOutIsKeptForLater() throws Exception {
        // the account's database on external storage, which is unmounted for the moment
        String path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Evernote.db").getPath();
        // The account remembers this path as its last database file, and the card manager is told
        // it is not mounted.
        account.info().setLastDBFilePath(path);
        Global.sdCardManager(RuntimeEnvironment.getApplication()).mMounted = false;
        // newInstance must throw IOException. Returning normally would mean the file was treated
        // as lost, which fail reports.
        try {
            EvernoteDatabaseHelper.newInstance(RuntimeEnvironment.getApplication(), account);
            fail("opened as if the database were lost");
        } catch (IOException expected) {
            // the card's status, as for a file that is there
        }
        // The recorded path must be unchanged after the failed open, so a later open can still
        // look there.
        assertEquals(path, account.info().getLastDBFilePath());
    }

    @Test
    public void aDatabaseOfAnEarlierReleaseIsUpgradedWithItsNotebooks() {
        // a database that a release with stored version 126 left, with a notebook in it
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // create(null) gives an in-memory database. It receives the current tables, then one
        // notebook row with the columns this insert names.
        EvernoteDatabaseHelper.createTables(db);
        db.execSQL("INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES ('nb-1', 'Trips', 1, 0, 0, 0)");
        // A helper built only to call onUpgrade, which runs every step from stored version 126 up
        // to DATABASE_VERSION on the database above.
        new EvernoteDatabaseHelper(RuntimeEnvironment.getApplication(), account, null)
                .onUpgrade(db, 126, EvernoteDatabaseHelper.DATABASE_VERSION);
        // queryNumEntries counts the rows that match the where clause, so 1 means the notebook was
        // neither dropped nor duplicated.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "notebooks", "name = 'Trips'"));
        db.close();
    }

    @Test
    public void linkedNotebooksUpgradedToVersion89CountTheirNotes() {
        // linked_notebooks as the step to version 89 finds it, for a notebook with two active notes
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Only the columns that the version-89 step meets exist, declared without types, which
        // SQLite accepts.
        db.execSQL("CREATE TABLE linked_notebooks (guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded,"
                + " sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id,"
                + " subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up)");
        db.execSQL("INSERT INTO linked_notebooks (guid, usn, share_name, uploaded, sync_mode, notebook_guid)"
                + " VALUES ('lnb-1', 1, 'Team', 1, 1, 'nb-team')");
        db.execSQL("CREATE TABLE linked_notes (guid, notebook_guid, is_active)");
        // Two active notes whose notebook_guid is nb-team, the linked notebook's notebook_guid, so
        // the count should be 2.
        db.execSQL("INSERT INTO linked_notes VALUES ('ln-1', 'nb-team', 1), ('ln-2', 'nb-team', 1)");
        // Runs just the version-89 step of the remote notebooks upgrade, without going through the
        // helper.
        RemoteNotebooksTableUpgrade.upgrade(db, 89);
        // longForQuery reads the first column of the first row, and the table holds only the one
        // linked notebook.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT note_count FROM linked_notebooks", null));
        db.close();
    }
}
