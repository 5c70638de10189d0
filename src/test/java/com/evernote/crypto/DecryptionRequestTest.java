/*
 * Writes a DecryptionRequest with a null hint to a Parcel and reads it back through CREATOR. It
 * checks that the content and cipher come back and the missing hint stays null instead of breaking
 * the read.
 */
package com.evernote.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecryptionRequestTest {

    @Test
    public void pendingRequestSurvivesParcelWithMissingHint() {
        Parcel parcel = Parcel.obtain();
        new DecryptionRequest("crypted", "AES", null).writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);

        DecryptionRequest read = DecryptionRequest.CREATOR.createFromParcel(parcel);

        assertEquals("crypted", read.mCryptedContent);
        assertEquals("AES", read.mCipher);
        assertNull(read.mHint);
        parcel.recycle();
    }
}
