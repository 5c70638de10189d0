/*
 * Checks that EnexImportAdapter.finishResource throws a RuntimeException when it cannot write a
 * resource's file. The test builds the application component through an added Dagger interceptor,
 * creates account 4711 and its data path, and then puts a directory on the resource's file path
 * before the call. tearDown removes the interceptor and resets Global, so later tests rebuild
 * their component without it.
 */
package com.evernote.util;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An imported ENEX note's resources are written to the note's folder (EnexImportAdapter.finishResource). */
@RunWith(RobolectricTestRunner.class)
public class EnexImportAdapterTest {

    /**
     * Kept in a field so that tearDown removes the same lambda instance that the test added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        // Resets after the removal so the next Global lookup no longer goes through this
        // interceptor.
        Global.resetComponent();
    }

    @Test(expected = RuntimeException.class)
    public void resourceThatCannotBeWrittenFailsTheImport() throws Exception {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // Resets after adding the interceptor so the next Global lookup builds its component
        // through it.
        Global.resetComponent();
        AppAccount account = Global.accountManager().createAccount(4711);
        Global.file().setEvernoteDataPath(true, account);
        Note note = new Note();
        note.setGuid("note-1");
        Resource resource = new Resource();
        resource.setGuid("res-1");
        Data data = new Data();
        data.setBody(new byte[]{1, 2, 3});
        // The path computed below is hex-encoded from the same 16 hash bytes, which ties the
        // blocking folder to this resource.
        data.setBodyHash(new byte[16]);
        resource.setData(data);
        // the resource's file cannot be written: its path is taken by a folder
        new File(account.getFileHelper().getResourcePath("note-1", EDAMUtil.bytesToHex(new byte[16]), false, true)).mkdirs();

        // The test passes only if this call throws a RuntimeException or a subclass of it.
        new EnexImportAdapter(RuntimeEnvironment.getApplication(), account, "nb-1").finishResource(note, resource);
    }
}
