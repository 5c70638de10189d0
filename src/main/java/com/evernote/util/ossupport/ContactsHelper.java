/*
 * Supplies the URI, projection, selection and sort order for a contacts query of email addresses,
 * with column indexes that match the projection. ContactHolder holds one row's values.
 */
package com.evernote.util.ossupport;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Query parts for looking up email addresses in the device contacts. The typed text filters
 * through the URI (Email.CONTENT_FILTER_URI), never through the selection. The projection is id,
 * name, email in that order.
 */
public class ContactsHelper {

    /**
     * Its fields mirror the three projection columns.
     */
    public static class ContactHolder {
        public int id;
        public String name;
        public String email;
    }

    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    /**
     * All email rows for empty text, else those whose name or address matches the text.
     */
    public static Uri getUri(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        }
        // Encoding keeps characters such as a slash in the typed text from being read as extra
        // path segments.
        return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(filter));
    }

    public static String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Column of the name in the projection.
     */
    public static int getNameProjection() {
        // Must stay equal to the index of DISPLAY_NAME in PROJECTION; reordering the array breaks
        // both index getters.
        return 1;
    }

    /**
     * Column of the email address in the projection.
     */
    public static int getEmailProjection() {
        return 2;
    }

    /**
     * Rows with an address, of contacts in visible groups.
     */
    public static String getSelection(String filter) {
        // Only constant text goes into the selection, so no selection arguments are needed.
        return ContactsContract.CommonDataKinds.Email.ADDRESS + " IS NOT NULL AND "
                + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
    }

    /**
     * For providers without the visible-group column: rows with an address.
     */
    public static String getBackupSelection(String filter) {
        return ContactsContract.CommonDataKinds.Email.ADDRESS + " IS NOT NULL";
    }

    public static String getSortOrder() {
        // COLLATE LOCALIZED sorts names by the device locale's rules rather than by raw character
        // codes.
        return ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    }
}
