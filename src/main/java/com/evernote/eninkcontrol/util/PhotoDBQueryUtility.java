/*
 * Queries the external image media store for the row with the highest _ID and returns that row's
 * ID and date taken as a Pair, or null.
 */
package com.evernote.eninkcontrol.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;

public class PhotoDBQueryUtility {

    @SuppressLint("NewApi") 
    public Pair<Long, Long> getLastPhotoIDandDate(Context context) {
        Pair<Long, Long> lastPhotoIDandDate = null;
        Cursor theCursor = null;
        try {
            // Sorting by _ID descending puts the largest ID first; DATE_TAKEN only breaks ties, so
            // the first row is not necessarily the latest by date.
            theCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                                           new String[] {MediaStore.Images.Media._ID,
                                                                         MediaStore.Images.Media.DATE_TAKEN},
                                                           null, null,
                                                           MediaStore.Images.Media._ID +" DESC , " + MediaStore.Images.Media.DATE_TAKEN+" DESC");
            
            // An exception, a null cursor or an empty result leaves the result null; the cursor is
            // closed in finally either way.
            if (theCursor != null && theCursor.moveToFirst() && theCursor.getCount() > 0) {
                lastPhotoIDandDate = new Pair<Long, Long>(theCursor.getLong(0), theCursor.getLong(1));
            }
        } catch (Exception e) {
        } finally {
            if (null != theCursor) {
                theCursor.close();
            }
        }
        return lastPhotoIDandDate;
    }

}
