/*
 * Helper routines for the home-screen widgets. They report which of this app's widget providers
 * have widgets placed, report which note-list types the list widgets show, and read a note's
 * snippet and thumbnail from the account's content provider. broadcastWidgetStatus combines
 * getWidgetsOnHomeScreen, the stored list-widget settings and getNoteListTypeBroadcastValue into
 * one broadcast intent. getSnippet and getThumbnail query through the account's query helper, log
 * any exception the query raises, and return what they obtained.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.publicinterface.EvernoteContract;

import ext.android.content.ContextKt;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
    public static final String TAG = "widget.Utils";
    public static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * When true, getSnippet and getThumbnail log row contents and timings.
     */
    public static boolean DEBUG;

    public static class Snippet {
        public String snippetText;
        public String mimeType;
        public boolean linked;
        public int contentLength;
    }

    /**
     * Broadcast status of home screen change that includes which widget list
     * types are on the home screen.
     */
    public static void broadcastWidgetStatus(Context ctx, boolean removed) {

        String[] widgets = getWidgetsOnHomeScreen(ctx);
        Intent intent = new Intent("com.evernote.widget.STATUS_NOTIFICATION");
        // The analytics event fires only when removed is false and no provider still has widgets.
        // The status broadcast at the end is sent in every case.
        if (!removed && widgets.length == 0) {
            LOGGER.debug("widget-analytics there are no more widgets on the home screen");
            GATracker.trackDataWarehouseEvent("widget", "remove_widget", "removed_all_widgets");
        }

        // Only list-widget settings are read, and null entries are skipped. The set drops
        // duplicates, so two widgets both showing reminders add a single "reminders".
        List<WidgetSettingsValues> widgetList = AppWidgetSettings
                .getWidgetSettings(ctx, EvernoteWidgetListProvider.class);
        Set<String> noteListTypeSet = new HashSet<String>();
        for (WidgetSettingsValues widget : widgetList) {
            if (widget == null) {
                continue;
            }
            String v = getNoteListTypeBroadcastValue(widget.mNoteListType);
            if (v != null) {
                noteListTypeSet.add(v);
            }
        }

        // When no list widget has a known type, the WIDGET_LIST_TYPES extra is left off entirely
        // rather than sent as an empty array.
        if (!noteListTypeSet.isEmpty()) {
            String[] noteListTypes = new String[noteListTypeSet.size()];
            noteListTypes = noteListTypeSet.toArray(noteListTypes);
            intent.putExtra("WIDGET_LIST_TYPES", noteListTypes);
        }
        ContextKt.sendEvernoteBroadcast(ctx, intent);
    }

    public static String getNoteListTypeBroadcastValue(int noteListType) {
        // Ids unknown to getNoteListType come back null, and so does the result; for example, 4
        // resolves to TAG and returns "tag".
        SettingsTable.NoteListType type = SettingsTable.NoteListType.getNoteListType(noteListType);
        if (type != null) {
            switch (type) {
                case LAST_VIEWED:
                    return "last_viewed";
                case LAST_UPDATED:
                    return "last_updated";
                case REMINDERS:
                    return "reminders";
                case NOTEBOOK:
                    return "notebook";
                case TAG:
                    return "tag";
                case SAVED_SEARCH:
                    return "saved_search";
                case SHORTCUTS:
                    return "shortcuts";
            }
        }
        return null;
    }

    public static Snippet getSnippet(AppAccount account, boolean linked, String guid) {
        Snippet snippet = new Snippet();
        // Linked and personal notes live under different content URIs, and the same split is
        // applied to the content-length query below.
        Uri contentUri = linked ? EvernoteContract.LinkedNoteSnippet.getContentUri(guid) 
                : EvernoteContract.NoteSnippet.getContentUri(guid);
        
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (DEBUG) {
                    LOGGER.debug("Snippet" + cursor.getString(0) + " Type=" + cursor.getInt(1));
                    LOGGER.debug("Snippet thumbnail type=" + cursor.getString(1));
                }
                snippet.snippetText = cursor.getString(0);
                snippet.mimeType = cursor.getString(1);
                snippet.linked = linked;
                
                // Query for the content length also
                Uri contentUriNote = linked ? EvernoteContract.LinkedNotes.getContentUri(guid) 
                        : EvernoteContract.Notes.getContentUri(guid);
                // The snippet cursor is closed before the variable is reused, because the finally
                // block only sees whichever cursor the variable holds last.
                cursor.close();
                cursor = account.getQueryHelper().query(contentUriNote, new String[] { "content_length" }, null,
                        null, null);
                // If the note row is missing, contentLength keeps its default of 0 while the
                // snippet fields stay filled.
                if (cursor != null && cursor.moveToFirst()) {
                    snippet.contentLength = cursor.getInt(0);
                }
            }
        } catch (Exception exception) {
            // On failure, the snippet is returned as far as it was filled; unset fields stay null,
            // false or 0.
            LOGGER.error("Error while querying for snippet for guid: " + guid, exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return snippet;
    }

    /**
     * Determine from the mime type whether this is something that needs to be
     * downloaded separately.
     */
    public static boolean isUniqueThumbnailMimeType(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            // This is a prefix match, so a mime type that starts with any listed type counts. A
            // null or empty mime type returns false.
            for (String type : EvernoteContract.DOWNLOADABLE_THUMBNAIL_MIME_TYPES) {
                if (mimeType.startsWith(type)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static Bitmap getThumbnail(
            AppAccount account,
            String noteGuid,
            boolean linked,
            int preferredWidth,
            int preferredHeight) {
        long startTime = System.currentTimeMillis();
        Uri contentUri = linked ? EvernoteContract.LinkedThumbnailData.getContentUri(noteGuid)
                : EvernoteContract.ThumbnailData.getContentUri(noteGuid);

        Cursor cursor = null;
        Bitmap bmp = null;
        try {
            cursor = account.getQueryHelper().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Row layout read here: column 0 is width, column 1 is height, column 2 is the raw
                // pixel blob and column 3 is the Bitmap.Config ordinal.
                int width = cursor.getInt(0);
                int height = cursor.getInt(1);
                int config = cursor.getInt(3);
                byte[] bytes = cursor.getBlob(2);
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
                // Any stored ordinal other than ARGB_8888's falls back to RGB_565.
                if (config == Bitmap.Config.ARGB_8888.ordinal()) {
                    bitmapConfig = Bitmap.Config.ARGB_8888;
                }

                if (DEBUG) {
                    LOGGER.debug("getThumbnail width=" + width + " height=" + height);
                }

                bmp = Bitmap.createBitmap(width, height, bitmapConfig);
                // The blob is copied as raw pixels in the chosen config's layout, for example 2
                // bytes per pixel for RGB_565.
                bmp.copyPixelsFromBuffer(buffer);
            }
        } catch (Exception exception) {
            LOGGER.error("Error while querying for thumbnail data for guid: " + noteGuid, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (DEBUG) {
            LOGGER.debug("time to get thumbnail from provider=" + (System.currentTimeMillis() - startTime));
        }

        if (bmp != null) {
            final int targetWidth;
            final int targetHeight;
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            final boolean scale;

            // Scaling happens only when both preferred sizes are positive and differ from the
            // source. A 200x150 thumbnail asked for at 100x75 is scaled. A preferred size of 0 or
            // a matching size keeps the original.
            if (preferredWidth > 0 && preferredHeight > 0) {
                opt.outHeight = targetHeight = preferredHeight;
                opt.outWidth = targetWidth = preferredWidth;
                scale = !(preferredWidth == bmp.getWidth() && preferredHeight == bmp.getHeight());
            } else {
                opt.outHeight = targetWidth = bmp.getWidth();
                opt.outWidth = targetHeight = bmp.getHeight();
                scale = false;
            }
            if (scale) {
                startTime = System.currentTimeMillis();
                // we know that this won't recycle the bitmap, so no need to do
                // cleanup.
                Bitmap scaled;
                try {
                    // Filtering is off, so the resize uses nearest-neighbour sampling. Running out
                    // of memory here returns null, and the unscaled thumbnail is not returned
                    // either.
                    scaled = Bitmap.createScaledBitmap(bmp, targetWidth,
                            targetHeight, false);
                } catch (OutOfMemoryError e) {
                    LOGGER.error("couldn't create scaled thumbnail because out of memory ----");
                    return null;
                }
                // If no scaled copy is produced, the unscaled bitmap is returned instead.
                if (scaled != null) {
                    bmp = scaled;
                }
                if (DEBUG) {
                    LOGGER.debug("time to recreate thumbnail="
                            + (System.currentTimeMillis() - startTime));
                }
            }
        }
        return bmp;
    }

    /**
     * Returns the class names of this app's widget providers that have
     * widgets on the home screen.
     */
    public static String[] getWidgetsOnHomeScreen(Context ctx) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
            List<AppWidgetProviderInfo> widgetProviders = manager.getInstalledProviders();

            Set<String> widgetList = new HashSet<String>();
            for (AppWidgetProviderInfo provider : widgetProviders) {
                // Counts only providers from this app's package. Each class name is added once if
                // the provider has at least one widget id.
                if (provider != null && provider.provider != null && provider.provider.getPackageName().equals(ctx.getPackageName())) {
                    int[] ids = manager.getAppWidgetIds(provider.provider);
                    if (ids != null && ids.length > 0) {
                        widgetList.add(provider.provider.getClassName());
                    }
                }
            }
            String[] widgets = new String[widgetList.size()];
            widgets = widgetList.toArray(widgets);
            return widgets;
        } catch (Exception e) {
            // Any failure here yields an empty array, which broadcastWidgetStatus treats the same
            // as having no widgets on the home screen.
            LOGGER.error("Couldn't get widgets on home screen", e);
        }
        return new String[0];
    }
}
