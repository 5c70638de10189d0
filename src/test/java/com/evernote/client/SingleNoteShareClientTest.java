/*
 * Checks that getNumberOfPeopleWithAccess counts the entries of both recipient maps of a shared
 * note, so an entry with no user id still counts. A dynamic proxy answers for NoteUtil, and an
 * anonymous AppAccount hands it out.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.ui.helper.GetRecipientsOfNoteResult;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.NotesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SingleNoteShareClientTest {

    /** A shared note's locally known recipients: one resolved user and one invitee whose identity has no user id. */
    @Test
    public void peopleWithAccessCountsInviteesWithoutUserId() throws Exception {
        // Proxy.newProxyInstance needs NoteUtil to be an interface; the handler switches on method
        // name.
        NoteUtil notes = (NoteUtil) Proxy.newProxyInstance(NoteUtil.class.getClassLoader(), new Class<?>[]{NoteUtil.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getNoteType": return NotesHelper.NoteType.PUBLIC_SHARE;
                        case "isNoteShared":
                        case "isNoteFromSingleNoteShare": return true;
                        case "isLinkedNote": return false;
                        // One entry in each map, keyed 5 and 7L with null values: the expected
                        // count of 2 is one from each.
                        case "getRecipientsOfNote": return new GetRecipientsOfNoteResult(
                                Collections.singletonMap(5, null), Collections.singletonMap(7L, null));
                        // Other methods get null, which fails with a NullPointerException for any
                        // primitive return type, so the code under test must call only the methods
                        // listed or ones returning objects.
                        default: return null;
                    }
                });
        // Only provideNoteUtil matters here; the other providers return null.
        AppAccount account = new AppAccount(1, false, true) {
            @Override public NoteUtil provideNoteUtil() { return notes; }
            @Override public SQLiteOpenHelper provideDatabaseHelper() { return null; }
            @Override public SharedPreferences sharedPreferences() { return null; }
            @Override public AppAccountInfo provideAccountInfo() { return null; }
        };

        assertEquals(2, new SingleNoteShareClient.SingleNoteShareClientImpl(account).getNumberOfPeopleWithAccess("note-1"));
    }
}
