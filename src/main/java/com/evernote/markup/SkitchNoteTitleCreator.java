package com.evernote.markup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.text.DateFormat;
import java.util.Date;

/**
 * Create Skitch appropriate note titles
 */
public class SkitchNoteTitleCreator {

    public static final String SKITCH = "Skitch - ";
    /**
     * Long date and time in the device's default locale. DateFormat is not synchronized, so one
     * instance should not format on several threads at once.
     */
    public DateFormat mFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    public static final String PDF_EXTENTION = ".pdf";

    /**
     * Generate a note name
     *
     * @return The user visible note name
     */
    public String createNoteTitle() {
        Date date = new Date();
        return SKITCH + mFormat.format(date);
    }

    /**
     * Get the note name from a PDF URI
     * Format of the note title is the file name
     * In the case where the file name cannot be determined - it will return null
     *
     * @return The title of the note
     */
    public String getNoteTitleForPDF(Uri fileUri, ContentResolver resolver) {

        String titleName = null;
        // When a cursor is available, the display name is used as is, without the .pdf check that
        // the URI fallback applies.
        Cursor cursor = resolver.query(fileUri, null, null, null, null);
        if (cursor != null) {
            try {
                titleName = getFileNameFromCursor(cursor);
            } finally {
                cursor.close();
            }
        } else {
            // Fallback used when the resolver returns no cursor.
            titleName = getFileNameFromURI(fileUri);
        }
        return titleName;

    }

    /**
     * Attempt to get the file name from the URI's last path segment
     *
     * @return The filename if it ends in .pdf, or null
     */
    public final String getFileNameFromURI(Uri fileUri) {
        String titleName = fileUri.getLastPathSegment();
        // The length check keeps the substring start from going negative. The match ignores case,
        // so "Scan.PDF" is accepted and returned unchanged.
        if ((titleName.length() >= 4) &&
                (titleName.substring(titleName.length() - 4, titleName.length()).toLowerCase().equals(PDF_EXTENTION))) {
            return titleName;
        } else {
            return null;
        }
    }


    public final String getFileNameFromCursor(Cursor cursor) {
        try {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // getColumnIndex returns -1 when the provider has no display name column, and null is
            // returned in that case.
            if (index >= 0) {
                return cursor.getString(index);
            }

        } finally {
            cursor.close();
        }
        return null;

    }
}
