/*
 * Checks that an Attachment reports an image's size, whether built from a note's synced image
 * resource or from a local image file. Setup registers an application interceptor that builds the
 * app's Dagger component and resets Global's component. Teardown removes that interceptor and
 * resets again, so later tests do not get it. The first test signs in an account, writes a 3 by 2
 * PNG at the resource's path, and builds the resource's URI from the same hash.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor opening a note builds an attachment of each resource (NewNoteFragment.buildAttachmentMap);
 * attaching a file builds one of its URI.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /**
     * Kept in a field so tearDown removes the same instance it added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void syncedImageOfANoteOpensThroughTheAppsProvider() throws Exception {
        // the signed-in account, as the sign-in adds it
        AppAccount account = Global.accountManager().createAccount(4711);
        Global.accountManager().addAccount(account, Global.accountManager().createAccountComponent(account));
        Global.file().setEvernoteDataPath(true, account);
        byte[] md5 = new byte[16];
        // The file path and the content URI both use this hex of the MD5 bytes, so they name the
        // same resource.
        String hash = EDAMUtil.bytesToHex(md5);
        // the image as the sync downloads it into the note's folder
        try (FileOutputStream out = new FileOutputStream(account.getFileHelper().getResourcePath("note-1", hash, false, true))) {
            // 3 wide and 2 high, so a swapped width and height fails the asserts.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the resource as the note's resource list gives it (NoteNotesHelper.buildResourceList): guid, hash, mime, URI
        DraftResource resource = new DraftResource(EvernoteContract.ResourceDataUris.data(4711, false, "note-1", hash),
                md5, "image/png");
        resource.mGuid = "res-1";

        Attachment attachment = new Attachment(RuntimeEnvironment.getApplication(), 0, null, resource, true);

        assertEquals(Attachment.TYPE_IMAGE, attachment.mType);
        // Width 3 can only come from the PNG written above.
        assertEquals(3, attachment.mWidth);
    }

    @Test
    public void attachedLocalImageKeepsItsWidthAndHeight() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Attachment attachment = new Attachment(RuntimeEnvironment.getApplication(), Uri.fromFile(photo), "image/png");

        assertEquals(3, attachment.mWidth);
        // Height 2 and width 3 together show the bitmap's own size was read, with width and height
        // not swapped.
        assertEquals(2, attachment.mHeight);
    }
}
