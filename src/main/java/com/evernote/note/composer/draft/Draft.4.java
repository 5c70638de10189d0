package com.evernote.note.composer.draft;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.Utils;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ThumbnailUtils;
import com.evernote.util.ossupport.BitmapHelper;

import ext.android.content.ContextKt;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Draft {

    public static final Logger LOGGER = Logger.getLogger("Draft");

    @NonNull
    public MetaInfo mMetaInfo;

    public AppAccount mAccount;

    public boolean mbRegenerateThumbnail;

    public List<DraftResource> mAttachedResources = null;

    /**
     * Rebuilds this note's snippet row and thumbnail from its attached resources, but only when
     * mbRegenerateThumbnail is set and the note is not a web clip. mAttachedResources must be
     * non-null by this point because its size is read directly.
     */
    public void createAndStoreThumbnailIfNeeded(Context ctx) {
        try {

            if (!mbRegenerateThumbnail) {
                return;
            }

            ContentClass ctClass = mMetaInfo.getContentClass();

            // don't create thumbnails for web clipping notes.
            if (ContentClass.WEB_CLIP.equals(ctClass)) {
                return;
            }

            // The old thumbnail is deleted before any early return below. A low-memory or
            // out-of-memory exit therefore leaves the note with no thumbnail rather than a stale
            // one.
            SyncService.deleteNoteThumbnail(mAccount, mMetaInfo.getGuid(), false);

            ContentResolver resolver = ctx.getContentResolver();
            int resourceCount = mAttachedResources.size();

            if (resourceCount == 0) {
                LOGGER.debug("no attached resources, clearing thumbnail...");
                ContentValues values = new ContentValues();
                values.put("note_guid", mMetaInfo.getGuid());
                values.putNull("mime_type");
                values.put("usn", 0);
                values.put("has_multiple_mime_types", false);
                values.put("res_count", 0);
                values.putNull("res_guid");
                values.put("bit_mask", 0);

                // This is an upsert keyed on note_guid. A row is inserted only when the update
                // matched none.
                if (mAccount.getWriteHelper().update(
                        EvernoteContract.Snippets.CONTENT_URI,
                        values,
                        "note_guid=?",
                        new String[]{mMetaInfo.getGuid()}) == 0) {
                    mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
                }
                return;
            }


            // When memory is short, the method returns after the delete without writing a snippet
            // row.
            if (!MemoryStatus.enoughMemoryToContinue(ctx)) {
                return;
            }

            boolean hasMultipleMimeTypes = false;

            //check if all resources has same mime type
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            for (DraftResource resource : mAttachedResources) {
                map.put(resource.mMime, true);
            }
            hasMultipleMimeTypes = map.size() > 0;

            String unsavedContent = getUnsavedContent();
            boolean hasContent = unsavedContent != null && TextUtils.getTrimmedLength(unsavedContent) > 0;
            // The thumbnail size depends on whether the note has any non-blank text.
            int thumbnailSize = ThumbnailUtils.decideSnippetThumbnailSize(ctx, hasContent);

            String thumbnailMimeType = null;
            String thumbdbGuid = null;
            Uri resourceUri = null;
            int bitmask = 0;

            int originalWidth = 0;
            int originalHeight = 0;
            int minOldSize = 0;

            int min_side = ThumbnailUtils.minimumThumbnailSize();


            // Try to get resource for image
            for (DraftResource res : mAttachedResources) {
                String mime = res.mMime;

                if (TextUtils.isEmpty(mime)) {
                    continue;
                }

                // Stop at the PDF of a Skitch PDF note.
                if (!mMetaInfo.getContentClass().isEmpty() &&
                    ContentClass.SKITCH_PDF.equals(mMetaInfo.getContentClass()) &&
                    "application/pdf".equals(mime)) {
                    break;
                }
                else if (mime.toLowerCase().startsWith("video")) {
                    // An Evernote URI is used only if the query finds at least one cached row for
                    // it. A query failure is logged, and the scan goes on.
                    if (Utils.isEvernoteUri(res.getUri())) {
                        // get original image if it's cached
                        try {
                            Cursor cur = mAccount.getQueryHelper().query(res.getUri(), new String[]{"guid"}, "cached = '1'", null, null);
                            if (cur != null) {
                                try {
                                    while (cur.moveToNext()) {
                                        resourceUri = res.getUri();
                                        if (resourceUri != null) {
                                            break;
                                        }
                                    }
                                } finally {
                                    cur.close();
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("getBitmap()::Bitmap was null", e);
                        }
                    } else {
                        resourceUri = res.getUri();
                    }

                    thumbnailMimeType = mime;
                    // A video with no usable URI lets later resources be tried. The first usable
                    // video ends the scan.
                    if (resourceUri == null) {
                        continue;
                    } else {
                        break;
                    }
                } else if (mime.toLowerCase().startsWith("image")) {

                    InputStream is = null;
                    try {

                        is = resolver.openInputStream(res.getUri());

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, only the dimensions are decoded and no
                        // pixels are allocated, so probing every image stays cheap. The chosen
                        // image is reopened later for the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        LOGGER.debug("read height & width of the file=" + options.outWidth + "::" + options.outHeight);

                        int newHeight = options.outWidth;
                        int newWidth = options.outHeight;
                        int oldSize = Math.min(newHeight, newWidth);

                        // keep the image with the largest shorter side above the minimum size
                        if ((newHeight > min_side) && (newWidth > min_side) && (oldSize > minOldSize)) {
                            minOldSize = oldSize;
                            resourceUri = res.getUri();
                            originalWidth = options.outWidth;
                            originalHeight = options.outHeight;
                            // A resource whose app data has "postit" wins at once and records its
                            // guid with bit mask 1.
                            if (res.mAppData != null && res.mAppData.containsKey("postit")) {
                                thumbdbGuid = res.mGuid;
                                bitmask = 1;
                                thumbnailMimeType = mime;
                                break;
                            }
                        }
                    }
                    catch (OutOfMemoryError e) {
                        LOGGER.error(e.toString(), e);
                    }
                    catch (FileNotFoundException e) {
                        LOGGER.error("Cannot read resource", e);
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // eat it
                            }
                        }
                    }
                    thumbnailMimeType = mime;
                }
            }

            LOGGER.debug("thumbnail ::found resourceUri=" + resourceUri);

            Bitmap bitmap;

            if (resourceUri != null) {

                try {
                    // The bitmap is a square of thumbnailSize. RGB_565 has no alpha, so the white
                    // fill below is the background wherever the image does not cover.
                    bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oom) {
                    LOGGER.error("couldn't create bitmap because out of memory", oom);
                    return;
                }

                Canvas canvas = new Canvas(bitmap);
                final int w = bitmap.getWidth();
                final int h = bitmap.getHeight();
                canvas.drawColor(0xFFFFFFFF);

                if (thumbnailMimeType.startsWith("video")) {
                    bitmap = BitmapHelper.getInstance().getOptimisedUriThumbBitmap(mAccount, ctx, resourceUri, 1, w, h);
                } else {

                    InputStream is = null;
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The sample size is the whole-number ratio of the original to the target
                        // on the tighter side. For 2000x1500 at 300, it is min(6, 5) = 5. The
                        // decoder treats values below 1 as 1 and may round down to a power of two.
                        options.inSampleSize = Math.min(originalWidth / thumbnailSize, originalHeight / thumbnailSize);
                        options.inJustDecodeBounds = false;
                        is = resolver.openInputStream(resourceUri);

                        Bitmap original = BitmapFactory.decodeStream(is, null, options);
                        if (original != null) {
                            int cropW, cropH;
                            int originalW = original.getWidth();
                            int originalH = original.getHeight();

                            // center crop
                            if (originalW < originalH) {
                                cropH = (int) ((float) w / originalW * originalH);
                                // If the scaled height falls short of the square, scale up so the
                                // height fills it instead.
                                if (cropH < h) {
                                    cropW = (int) ((float) h / cropH * w);
                                    cropH = h;
                                } else {
                                    cropW = w;
                                }
                                // Subtraction binds tighter than the shift, so this is (cropW - w)
                                // / 2.
                                int offsetX = cropW - w >> 1;
                                int offsetY = cropH - h >> 1;

                                canvas.drawBitmap(original, new Rect(0, 0, originalW, originalH), new Rect(-offsetX, -offsetY, cropW + (-offsetX), cropH + (-offsetY)), null);
                            } else {
                                cropW = (int) ((float) h / originalH * originalW);
                                if (cropW < w) {
                                    cropH = (int) ((float) w / cropW * h);
                                    cropW = w;
                                } else {
                                    cropH = h;
                                }
                                int offsetX = cropW - w >> 1;
                                int offsetY = cropH - h >> 1;

                                canvas.drawBitmap(original, new Rect(0, 0, originalW, originalH), new Rect(-offsetX, -offsetY, cropW + (-offsetX), cropH + (-offsetY)), null);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        LOGGER.error(e.toString(), e);

                    } catch (FileNotFoundException e) {
                        LOGGER.error("Cannot read resource", e);

                    }finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                //eat it
                            }
                        }
                    }
                }
            } else {
                // With no image or video chosen, no bitmap is stored. The snippet's mime type,
                // guid and bit mask come from the content class and the resource mime types.
                bitmap = null;
                // if there is no cover image found in the attachment,
                // pick a thumbnail type from the content class and the mime types.
                List<com.evernote.edam.type.Resource> listOfResource = new ArrayList<>();

                for (Resource res : mAttachedResources) {
                    com.evernote.edam.type.Resource edamResource = new com.evernote.edam.type.Resource();
                    edamResource.setMime(res.mMime);
                    listOfResource.add(edamResource);
                }

                ThumbnailUtils.ResourceDesc desc = ThumbnailUtils.getThumbnailMimeType(
                        mMetaInfo.getContentClass().value(),
                        listOfResource.iterator());

                // With no match, the mime type stays null, so no thumbnail is written below.
                if (desc != null) {
                    thumbnailMimeType = desc.mimeType;
                    thumbdbGuid = desc.mGuid;
                    bitmask = desc.mBitMask;
                } else {
                    thumbnailMimeType = null;
                }
            }

            LOGGER.debug("Inserting Thumbnail into DB - type=" + thumbnailMimeType);
            ContentValues values = new ContentValues();
            values.put("note_guid", mMetaInfo.getGuid());
            values.put("mime_type", thumbnailMimeType);
            values.put("usn", 0);
            values.put("has_multiple_mime_types", hasMultipleMimeTypes);
            values.put("res_count", resourceCount);
            values.put("res_guid", thumbdbGuid);
            values.put("bit_mask", bitmask);
            // This is the same upsert on note_guid as above. usn 0 marks the row as locally
            // generated.
            if (mAccount.getWriteHelper().update(
                    EvernoteContract.Snippets.CONTENT_URI,
                    values,
                    "note_guid=?",
                    new String[]{mMetaInfo.getGuid()}) == 0) {
                mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
            }

            try {
                // Only image or video types store a bitmap. The broadcast is sent only when
                // putThumbnail reports success.
                if (!TextUtils.isEmpty(thumbnailMimeType)
                        && (thumbnailMimeType.startsWith("image") || thumbnailMimeType.startsWith("video"))
                        && ProviderUtils.putThumbnail(mMetaInfo.getGuid(), bitmap, mAccount)) {
                    // Thumbnail updated, send a broadcast
                    Intent intent = new Intent("com.obnevio.everconnection.action.THUMBNAIL_DONE");
                    intent.putExtra("note_guid", mMetaInfo.getGuid());
                    intent.putExtra("usn", 0);
                    intent.putExtra("index", 0);
                    intent.putExtra("count", 1);
                    ContextKt.sendOrderedEvernoteBroadcast(ctx, intent);
                }
            } catch (Exception e) {
                LOGGER.error("Cannot write thumbnail", e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
