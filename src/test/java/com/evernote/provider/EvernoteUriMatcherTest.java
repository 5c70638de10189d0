/*
 * Registers two note paths on an EvernoteUriMatcher whose no-match code is -1. It then matches
 * URIs with and without a /user/5 prefix and reads the user ID back from them.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvernoteUriMatcherTest {

    private static final String AUTHORITY = "com.obnevio.everconnection.yinxiangprovider";

    @Test
    public void matchesWithAndWithoutTheUserPrefix() {
        EvernoteUriMatcher matcher = new EvernoteUriMatcher(-1);
        // The $ segment matches IDs such as abc-123 and abc below.
        matcher.addURI(AUTHORITY, "notes/inactive/$", 2);
        matcher.addURI(AUTHORITY, "notes/$", 1);
        Uri plain = Uri.parse("content://" + AUTHORITY + "/notes/abc-123");
        Uri withUser = Uri.parse("content://" + AUTHORITY + "/user/5/notes/abc-123");
        assertEquals(1, matcher.match(plain));
        assertEquals(1, matcher.match(withUser));
        assertEquals(2, matcher.match(Uri.parse("content://" + AUTHORITY + "/user/5/notes/inactive/abc")));
        assertEquals(-1, matcher.match(Uri.parse("content://" + AUTHORITY + "/tags/abc")));
        // The user ID comes from the prefix; without a prefix, parseUserId gives -1.
        assertEquals(5, matcher.parseUserId(withUser));
        assertEquals(-1, matcher.parseUserId(plain));
    }
}
