/*
 * Chooses and obtains note thumbnails. getThumbnailMimeType ranks a note's resources by MIME
 * rating and then size, and picks the type a thumbnail should represent. getThumbnail first asks
 * the provider for a stored bitmap. On a miss it fills in a missing USN, type or resource GUID
 * from the snippet summary, picks a linked, single-share or plain session, and hands off to
 * createOrDownloadBitmap. That method renders a cached video resource locally or downloads
 * thumbnail bytes, stores the result through SyncService, and can announce it with an ordered
 * broadcast; the result is finally scaled to any requested size.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.ossupport.BitmapHelper;
import com.evernote.widget.Utils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Class for fetching, creating and storing thumbnail data
 */
public class ThumbnailUtils
{

    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger("ThumbnailUtils");
    /**
     * Application-data key whose presence on a resource marks it as a post-it; see
     * isPostItResource.
     */
    public static final String POST_IT_RESOURCE_KEY = "postit";
    /**
     * Columns are read by position in getThumbnail (0 is the USN, 1 the MIME type, 2 the resource
     * GUID), so their order must match those getInt and getString calls.
     */
    public static final String[] SUMMARY_THUMBNAIL_PROJECTION = {
            "notes.usn",
            "snippets_table.mime_type",
            "snippets_table.res_guid"
    };

    /**
     * If a mime type can be downloaded as a thumbnail
     */
    public static boolean isDownloadableThumbnailMimeType(String mimeType)
    {
        // Null or empty types are never downloadable. Matching is by prefix, so a type counts when
        // it starts with any listed entry, whatever subtype or parameters follow.
        if (!TextUtils.isEmpty(mimeType)) {
            for (String type : EvernoteContract.DOWNLOADABLE_THUMBNAIL_MIME_TYPES) {
                if (mimeType.startsWith(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generates a SQL where clause for downloadable thumbnail MIME types
     *
     * @return SQL statement for where clause
     */
    public static String getDownloadableThumbnailMimeTypeWhereClause()
    {
        // Every LIKE pattern ends in %, so each is a prefix match; SQLite's LIKE ignores ASCII
        // case by default.
        return "( mime_type Like 'image%' OR mime_type Like 'video%' OR mime_type Like 'application/pdf%' OR mime_type Like 'application/vnd.evernote.ink%') ";
    }

    /**
     * Convenience overload that takes the MIME type from the widget snippet when one exists. It
     * passes width and height 0, so no scaling happens, plus no resource GUID and USN -1, which
     * makes the full overload look up the snippet summary.
     */
    public static Bitmap getThumbnail(Context context, String noteGuid, boolean linkedNote, boolean broadcast, AppAccount account)
    {
        String mimeType = null;
        Utils.Snippet snippet = Utils.getSnippet(account, linkedNote, noteGuid);
        if (snippet != null) {
            mimeType = snippet.mimeType;
        }
        return getThumbnail(context, noteGuid, linkedNote, 0, 0, mimeType, null, -1, broadcast, account);
    }

    /**
     * Mutable summary of the best resource candidate found so far in getThumbnailMimeType.
     */
    public static class ResourceDesc
    {
        // maximum rating for an item
        public static final int MAX_RATING = 100;

        // mime type
        public String mimeType = null;

        // resource size
        public int size = 0;

        // rating derived from the mime type, see getMimeRating()
        public int rating = 0;

        /**
         * Set to 1 only when a post-it resource decides the result, otherwise left at 0.
         */
        public int mBitMask;
        /**
         * GUID of the post-it resource that decided the result; ordinary resources never set it.
         */
        public String mGuid;

        public ResourceDesc()
        {
        }

        /**
         * Copy constructor. getDescMimeType returns copies, so the caller's reused scratch
         * descriptor can be overwritten on the next iteration without changing the current winner.
         */
        public ResourceDesc(ResourceDesc resourceDesc)
        {
            this.mimeType = resourceDesc.mimeType;
            this.size = resourceDesc.size;
            this.rating = resourceDesc.rating;
            this.mGuid = resourceDesc.mGuid;
            this.mBitMask = resourceDesc.mBitMask;
        }
    }

    /**
     * A higher rating wins in getDescMimeType. Prefixes are checked in order, so "video/mp4" gives
     * 100 (MAX_RATING) and an unknown type such as "text/plain" or the placeholder "none" gives 1.
     * A null type throws, and getThumbnailMimeType never passes one.
     */
    public static int getMimeRating(String mimeType)
    {
        if (mimeType.startsWith("video")) {
            return 100;
        } else if (mimeType.startsWith("audio")) { // slightly more important than a sketch
            return 11;
        } else if (mimeType.startsWith("skitch/pdf")) { // skitch are slightly more important than images
            return 10;
        } else if (mimeType.startsWith("image")) {
            return 9;
        } else if (mimeType.startsWith("application/pdf")) {
            // an image is more important than a PDF
            return 8;
        } else if (mimeType.startsWith("application/vnd.evernote.ink")) {
            return 7;
        } else {
            return 1;
        }
    }

    /**
     * Returns whichever candidate ranks higher, recomputing only right's rating; left keeps the
     * rating it already has. On equal ratings the larger size wins, and on a full tie left is
     * kept, so the earlier resource stays. When right wins a copy is returned, because right is
     * the reused scratch object.
     */
    public static ResourceDesc getDescMimeType(ResourceDesc left, ResourceDesc right)
    {
        right.rating = getMimeRating(right.mimeType);

        if (right.rating > left.rating) {
            return new ResourceDesc(right);
        }

        if (left.rating > right.rating) {
            return left;
        }

        // Give larger attachments higher priority.
        if (right.size > left.size) {
            return new ResourceDesc(right);
        }

        return left;
    }

    /**
     * Example: content class "evernote.skitch.pdf" with "application/pdf" yields "skitch/pdf".
     * getMimeRating ranks that 10, above images at 9 and PDFs at 8. Any other combination returns
     * mimeType unchanged.
     */
    public static String getContentClassMimeType(String contentClass, String mimeType)
    {
        // so knowing the content class of a note, 'evernote.skitch.pdf', and that the data type is APDF,
        // we will save 'skitch/pdf' for the thumbnail so everyone in the stack does something appropriate
        if (contentClass != null && "evernote.skitch.pdf".equals(contentClass) && "application/pdf".equals(mimeType)) {
            return "skitch/pdf";
        }
        // otherwise just return the original mimeType
        return mimeType;
    }

    /**
     * Gets the greater of all the resources' MIME types
     */
    public static ResourceDesc getThumbnailMimeType(String contentClass, Iterator<Resource> resources)
    {
        // Same as the three-argument form with no linked note GUID.
        return getThumbnailMimeType(contentClass, resources, null);
    }

    /**
     * Gets the greater of all the resources' MIME types
     */
    public static ResourceDesc getThumbnailMimeType(String contentClass, Iterator<Resource> resources,
                                                    String linkedNoteGuid)
    {
        // A null iterator yields null, the same as a note with no usable resources.
        if (null == resources) {
            return null;
        }
        // Running best candidate. It starts with no type and rating 0, and every rating is at
        // least 1, so the first resource that gets this far always replaces it.
        ResourceDesc mimeType = new ResourceDesc();

        // Scratch descriptor reused for every resource; getDescMimeType copies it whenever it
        // wins.
        ResourceDesc tmpDecs = new ResourceDesc();

        String tmpMimeType = null;

        int minSize = minimumThumbnailSize();

        boolean isImage = false;
        while (resources.hasNext()) {
            Resource r = resources.next();
            String mime = r.getMime();
            // Resources without a MIME type still compete under the placeholder "none", rated 1.
            // If that placeholder wins, it is turned into a null result at the end.
            if (TextUtils.isEmpty(mime)) {
                tmpMimeType = "none";
                isImage = false;
            } else {
                tmpMimeType = mime.toLowerCase(Locale.ENGLISH).trim();
                isImage = tmpMimeType.startsWith("image");
                // skip images that are too small for a thumbnail
                if (isImage && (r.getHeight() < minSize || r.getWidth() < minSize)) {
                    continue;
                }
            }

            // once a video was found, only images are still considered
            if (mimeType.rating == ResourceDesc.MAX_RATING && !isImage) {
                continue;
            }

            // Ordinary resources are merged into the running best, while a post-it resource ends
            // the scan.
            if (!isPostItResource(r)) {
                if (contentClass != null) {
                    tmpMimeType = getContentClassMimeType(contentClass, tmpMimeType);
                }
                tmpDecs.mimeType = tmpMimeType;
                tmpDecs.rating = 0;

                mimeType = getDescMimeType(mimeType, tmpDecs);
                continue;
            }

            // A post-it overrides anything chosen so far: the result becomes a generic "image"
            // with rating 0, the post-it's GUID and bit mask 1. No later resources are examined.
            mimeType.mimeType = "image";
            mimeType.rating = 0;
            mimeType.mGuid = r.getGuid();
            mimeType.mBitMask = 1;
            break;
        }
        // An empty iterator, only undersized images, or only untyped resources leave no real type,
        // and the result is null.
        return (TextUtils.isEmpty(mimeType.mimeType) || "none".equals(mimeType.mimeType))
                ? null
                : mimeType;
    }

    /**
     * Get a thumbnail bitmap for the given resource
     *
     * @param noteGuid             The GUID of the note to which the resource belongs
     * @param width                The requested width of the resource
     * @param height               The requested height of the resource
     * @param mimeType             The MIME type of the resource
     * @param resourceGuid         The GUID of the resource
     * @param usn                  The Update Sequence Number of the resource
     * @param broadcastOnDownload  If a broadcast should be sent on a successful download
     * @return Bitmap of the resource thumbnail
     */
    public static Bitmap getThumbnail(Context context, String noteGuid, boolean linked, int width, int height, String mimeType,
                                      String resourceGuid, int usn, boolean broadcastOnDownload, AppAccount account)
    {
        // The provider's stored thumbnail is used first; only a miss leads to the snippet summary
        // or the network.
        Bitmap bitmap = ProviderUtils.getThumbnail(noteGuid, account);
        if (bitmap == null) {
            // try the data from the provider
            String type = mimeType;
            String resGuid = resourceGuid;
            // USN -1 or a missing type means the caller lacks the snippet data. The first summary
            // row for this note with snippet USN 0 and a non-null MIME type then replaces usn,
            // type and resGuid. If no row matches, the caller's values stay.
            if (usn == -1 || type == null) {
                Cursor summaryCursor = null;
                try {
                    summaryCursor = account.getQueryHelper().query(
                            EvernoteContract.Notes.CONTENT_URI_SNIPPET_RESOURCES_SUMMARY,
                            SUMMARY_THUMBNAIL_PROJECTION,
                            "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL",
                            new String[]{"0", noteGuid}, null);
                    if (summaryCursor != null && summaryCursor.moveToFirst()) {
                        usn = summaryCursor.getInt(0);
                        type = summaryCursor.getString(1);
                        resGuid = summaryCursor.getString(2);
                    }
                } catch (Exception e) {
                    // Query failures are logged and treated like finding no row, so a type the
                    // caller supplied can still be used.
                    LOGGER.error("getThumbnail()::", e);
                } finally {
                    if (summaryCursor != null) {
                        summaryCursor.close();
                    }
                }
            }

            if (type == null) {
                LOGGER.error("getThumbnail() - mimeType is null; aborting and returning null " + noteGuid);
                return null;
            }

            try {
                EvernoteSession session = EvernoteService.getSession(context, account.info());
                BaseSession sessionToUse;
                // Session choice. A linked note needs its linked notebook's session, and the
                // method returns null if that notebook isn't found. A note from a single-note
                // share uses that share's session, and any other note uses the account's own
                // session.
                if (linked) {
                    LinkedNotebook ln = account.getQueryHelper().loadLinkedNotebookByNoteGuid(noteGuid);
                    if (ln == null) {
                        return null;
                    }
                    sessionToUse = session.getLinkedNotebookSession(context, ln);
                } else if (account.notes().isNoteFromSingleNoteShare(noteGuid)) {
                    sessionToUse = session.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                } else {
                    sessionToUse = session;
                }
                // type and resGuid here may come from the summary lookup rather than from the
                // arguments.
                bitmap = createOrDownloadBitmap(context, account, sessionToUse, noteGuid, linked, type, resGuid, usn, broadcastOnDownload);
            } catch (Exception e) {
                // Any failure in session setup or download is logged and leaves bitmap null, so
                // null is returned instead of an exception.
                LOGGER.error("Error downloading thumbnail " + e, e);
            }
        }

        if (bitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Scaling happens only when both requested sides are positive and differ from the
            // bitmap's. Example: a 300x300 bitmap requested at 150x100 becomes 150x100, ignoring
            // aspect ratio. Width 0 keeps the original size.
            boolean forceScaling = (width > 0 && height > 0);
            if (forceScaling) {
                options.outWidth = width;
                options.outHeight = height;
                forceScaling = !(options.outWidth == bitmap.getWidth() && options.outHeight == bitmap.getHeight());
            } else {
                options.outWidth = bitmap.getWidth();
                options.outHeight = bitmap.getHeight();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            if (forceScaling) {
                Bitmap scaledBitmap = null;
                try {
                    // A filter value of false gives nearest-neighbour scaling. Running out of
                    // memory returns null rather than the unscaled bitmap.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                } catch (OutOfMemoryError e) {
                    LOGGER.error("couldn't create scaled thumbnail", e);
                    return null;
                }
                if (scaledBitmap != null) {
                    bitmap = scaledBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * Smallest image side, in pixels, that getThumbnailMimeType accepts as a thumbnail source.
     */
    public static int minimumThumbnailSize()
    {
        return 75;
    }

    /**
     * Produces a note thumbnail and records it, or returns null when the type can't be thumbnailed
     * or no bitmap could be made. Videos, and notes whose content class uses local thumbnails, are
     * rendered from a resource cached on the device; everything else is downloaded. The outcome is
     * stored through SyncService, and errors from that store are logged, not thrown.
     */
    public static Bitmap createOrDownloadBitmap(Context context, AppAccount account, BaseSession session, String noteGuid, boolean linkedNote, String mimeType,
                                                String resourceGuid, int usn, boolean broadcastOnDownload)
            throws Exception
    {
        if (!isDownloadableThumbnailMimeType(mimeType)) {
            return null;
        }
        Bitmap bitmap = null;
        byte[] data = null;
        // isGridView is false here, so phones use the photo-only width and tablets the grid
        // height. The value serves as both sides, making the thumbnail square.
        int size = decideSnippetThumbnailSize(context, false);
        // if this is a video (or the content class asks for it) then create the thumbnail locally
        boolean createLocal = false;
        // A failure to read the content class is logged and ignored, which leaves the decision to
        // the MIME type alone.
        try {
            ContentClass contentClass = ContentClass.of(account.notes().getContentClass(noteGuid, linkedNote));
            createLocal = contentClass.usesLocalThumbnail();
        } catch (Throwable t) {
            LOGGER.error("failed to fetch content class");
        }

        if (mimeType != null && (mimeType.startsWith("video") || createLocal)) {
            Cursor c = null;

            try {
                Uri videoContentUri;
                if (linkedNote) {
                    videoContentUri = EvernoteContract.LinkedResources.CONTENT_URI;
                } else {
                    videoContentUri = EvernoteContract.Resources.CONTENT_URI;
                }

                // Only resources already cached on the device for this note are candidates, taken
                // from the linked or the personal resource table as appropriate.
                c = account.getQueryHelper().query(videoContentUri,
                        new String[]{
                                "guid",
                                "mime"
                        },
                        "cached = '1' AND note_guid = ?",
                        new String[]{
                                noteGuid
                        },
                        null);
                if (c != null && c.moveToFirst()) {
                    do {
                        // The first cached resource whose MIME type equals the thumbnail type,
                        // ignoring case, is rendered. If rendering yields null, continue moves to
                        // the next row. After a success, break stops the scan.
                        if (mimeType.equalsIgnoreCase(c.getString(1))) {
                            Uri contentUri =
                                    videoContentUri.buildUpon().appendEncodedPath(c.getString(0)).build();
                            try {
                                // Editing of the note stays locked while its resource is read. The
                                // finally releases the lock even when rendering throws or the loop
                                // continues.
                                DraftManager.getInstance().lockEditing(noteGuid);
                                bitmap = BitmapHelper.getInstance().getOptimisedUriThumbBitmap(
                                        account, context,
                                        contentUri,
                                        1, size, size);

                                if (bitmap == null) {
                                    LOGGER.info("Couldn't create a video thumbnail, probably a format Android doesn't support yet");
                                    // continue to look into other video streams
                                    continue;
                                }
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // JPEG at quality 80 becomes the stored bytes for a locally made
                                // thumbnail.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                data = bos.toByteArray();
                            } finally {
                                DraftManager.getInstance().unlockEditing(noteGuid);
                            }
                            break;
                        }
                    } while (c.moveToNext());
                } else {
                    bitmap = null;
                    data = null;
                }
            } catch (Exception e) {
                // Any query or rendering error returns null without storing anything.
                LOGGER.error("createOrDownloadBitmap()", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // With no matching cached resource, or none that could be rendered, nothing is stored.
            if (bitmap == null) {
                return null;
            }
        } else {
            long availableSpace = 0;
            // The preference selects which storage the free-space check measures.
            if (Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
                availableSpace = MemoryStatus.getAvailableInternalMemorySize();
            } else {
                availableSpace = MemoryStatus.getAvailableExternalMemorySize();
            }

            // check the available space first, 100MB is minimum
            if (availableSpace >= 0 && availableSpace < 104857600L) {
                LOGGER.debug("cannot download thumbnails, space threshold not met:" + availableSpace);
                return null;
            }

            if (Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("THUMBNAIL_DB_CORRUPTED", false)) {
                // bad case, we can not afford to download thumb data from server
                LOGGER.debug("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP");
                return null;
            } else {
                // good case, we can safely download thumb data from server and insert them into thumbnail db
                if (!TextUtils.isEmpty(resourceGuid)) {
                    // With a resource GUID, that resource's thumbnail is requested; otherwise the
                    // note's snippet thumbnail is. Both use the square size chosen above.
                    data = session.getSnippetResourceThumbnail(resourceGuid, size, true);
                } else {
                    data = session.getSnippetThumbnail(noteGuid, size);
                }
                if (data != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four, halving decoded memory at
                    // the cost of transparency.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    if (null == bitmap) {
                        // Undecodable or missing data is only logged. Execution falls through, so
                        // a ThumbnailInfo with a null bitmap still goes to updateNoteThumbnail.
                        LOGGER.error("*** Thumbnail data from server cannot be decoded ***");
                    }
                } else {
                    LOGGER.error("*** Thumbnail data from server is null ****");
                }
            }
        }

        ThumbnailInfo tbInfo = new ThumbnailInfo(mimeType, bitmap, data);

        boolean updated;
        try {
            // Only an update that reports success is announced by broadcast.
            updated = SyncService.updateNoteThumbnail(account, noteGuid, linkedNote, usn, tbInfo);
        } catch (Exception e) {
            // continue in case there are problems with the cache dir. This will make
            // subsequent calls try the update again
            LOGGER.error("Unable to save thumbnail data", e);
            // A failed store still returns the bitmap. Because nothing was recorded, a later call
            // will try the store again.
            return tbInfo.mBitmap;
        }
        if (updated && broadcastOnDownload) {
            Intent broadcast = new Intent("com.obnevio.everconnection.action.THUMBNAIL_DONE");
            // The receiver learns which note's thumbnail is ready from this GUID and from the
            // account attached below.
            broadcast.putExtra("note_guid", noteGuid);
            // Add account extra since we are in a background thread
            Global.accountManager().putAccount(broadcast, account);
            ContextKt.sendOrderedEvernoteBroadcast(context, broadcast);
        }

        return tbInfo.mBitmap;
    }

    /**
     * Size in pixels from dimension resources, truncated to int. Tablets always use the grid
     * height whatever isGridView says, while phones use the snippet height for grids and the
     * photo-only width otherwise.
     */
    public static int decideSnippetThumbnailSize(Context context, boolean isGridView)
    {
        int size;

        if (TabletUtil.isTablet()) {
            size = (int)context.getResources().getDimension(R.dimen.snippet_grid_height);
        } else {
            if (isGridView) {
                size = (int)context.getResources().getDimension(R.dimen.snippet_height);
            } else {
                size = (int)context.getResources().getDimension(R.dimen.snippet_photo_only_width);
            }
        }

        return size;
    }

    /**
     * Bundle passed to SyncService.updateNoteThumbnail. mCompressedBytes is null when a download
     * returned no data.
     */
    public static class ThumbnailInfo
    {
        public Bitmap mBitmap;
        public byte[] mCompressedBytes;
        public String mMimeType;

        public ThumbnailInfo(String mimeType, Bitmap bitmap, byte[] data)
        {
            mMimeType = mimeType;
            mBitmap = bitmap;
            mCompressedBytes = data;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("ThumbnailInfo type=").
                    append(mMimeType).append(" bitmap = ").
                    append(mBitmap).append(" len =").append(mCompressedBytes == null ? -1 : mCompressedBytes.length);
            return sb.toString();
        }
    }

    /**
     * Returns the USN of the first snippet row for the note. No row or a query error gives -1, the
     * value getThumbnail treats as unknown.
     */
    public static int getThumbnailUSN(@NonNull AppAccount account, String noteGuid)
    {
        Cursor summaryCursor = null;
        try {
            summaryCursor = account.getQueryHelper().query(EvernoteContract.Snippets.CONTENT_URI, new String[]{"usn"},
                    "note_guid =? ", new String[]{noteGuid}, null);
            if (summaryCursor != null && summaryCursor.moveToFirst()) {
                return summaryCursor.getInt(0);
            }
        } catch (Exception e) {
            LOGGER.error("getThumbnailUSN()", e);
        } finally {
            if (summaryCursor != null) {
                summaryCursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns true as soon as a resource's type differs from the reference type, consuming the
     * iterator. Null types are skipped only until a reference exists; a later null then counts as
     * different. Example: image/png, image/png, application/pdf returns true at the third.
     */
    public static boolean hasMultipleMimes(Iterator<Resource> resources)
    {
        if (null == resources) {
            return false;
        }
        String mime = null;
        while (resources.hasNext()) {
            Resource resource = resources.next();
            if (null == mime) {
                mime = resource.getMime();
            } else if (!mime.equals(resource.getMime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the resource has attributes whose application-data keys include "postit".
     * Each missing level along the way answers false.
     */
    public static boolean isPostItResource(Resource resource)
    {
        if (resource == null) {
            return false;
        }
        if (!resource.isSetAttributes()) {
            return false;
        }

        ResourceAttributes attributes = resource.getAttributes();

        if (attributes == null) {
            return false;
        }
        if (!attributes.isSetApplicationData()) {
            return false;
        }
        LazyMap applicationData = attributes.getApplicationData();
        if (applicationData == null) {
            return false;
        }
        Set<String> keys = applicationData.getKeysOnly();
        return keys != null && keys.contains(POST_IT_RESOURCE_KEY);
    }
}
