/*
 * Answers the renderer's questions about a note's attachments, each identified by its hash. It
 * provides file names, readable sizes, icon CSS classes, data, ink and thumbnail URIs, pixel
 * dimensions and search highlights. The constructor indexes the given resources by hash once, and
 * every lookup goes through getResourceFromHash, so an unknown hash yields null or a zero size.
 * URIs are built from the account's user id and the linked flag, which selects the linked-notebook
 * variants. Highlights come from the resource's recognition file on disk, matched against the
 * search tokens.
 */
package com.evernote.android.edam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.recognitionIndex.RecoIndexUtilities;
import com.evernote.database.type.Resource;
import com.evernote.enml.Area;
import com.evernote.enml.ResourceAdapter;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.recognitionIndex.Highlight;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see com.evernote.enml.ResourceAdapter
 *
 */
public class AndroidResourceAdapter implements ResourceAdapter {

    public static final Logger LOGGER = Logger.getLogger(AndroidResourceAdapter.class);
    /**
     * The keys are lowercase file extensions, and getIconClass lowercases its lookup to match. The
     * map is built with an instance initializer and then wrapped as unmodifiable.
     */
    public static final Map<String, String> EXTENSIONS_TO_CSS = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                {
                    // Apple
                    put("key", "attachment-type-pres");
                    put("pages", "attachment-type-doc");
                    put("numbers", "attachment-type-xls");
                    // Microsoft Office
                    put("pptx", "attachment-type-pres");
                    put("ppt", "attachment-type-pres");
                    put("pps", "attachment-type-pres");
                    put("ppsx", "attachment-type-pres");
                    put("pptm", "attachment-type-pres");
                    put("xlsx", "attachment-type-xls");
                    put("xls", "attachment-type-xls");
                    put("csv", "attachment-type-xls");
                    put("xlsm", "attachment-type-xls");
                    put("docx", "attachment-type-doc");
                    put("doc", "attachment-type-doc");
                    put("rtf", "attachment-type-doc");
                    put("txt", "attachment-type-doc");
                    put("log", "attachment-type-doc");
                    put("docm", "attachment-type-doc");
                    // PDF
                    put("pdf", "attachment-type-pdf");
                }
            });

    public Context mContext;
    /** Is the client requesting this display inside a linked notebook? */
    public boolean mIsLinked;

    public final AppAccount mAccount;

    /**
     * Keyed by each resource's hashString(); if two resources share a hash, the later one in the
     * list replaces the earlier.
     */
    public Map<String, Resource> map = new HashMap<>();

    /**
     * Create a resource adapter instance for the given list of resources.
     *
     * @param isLinked - true if we are using this adapter for a note in a linked notebook, false otherwise.
     * @param account the currently active evernote account.
     */
    public AndroidResourceAdapter(Context context, List<? extends Resource> resources, boolean isLinked, AppAccount account) {
        mContext = context;
        mIsLinked = isLinked;
        mAccount = account;
        // A null resource list leaves the map empty, so every lookup then misses.
        if (resources != null) {
            for (Resource res : resources) {
                map.put(res.hashString(), res);
            }
        }
    }

    /**
     * The thresholds are strict, so 1024 gives "1024 bytes", 1536 gives "1.5 KB" and 3145728 gives
     * "3.0 MB". String.format uses the default locale, so the decimal separator can vary.
     */
    public static String toFilesize(long size) {
        if (size > 1024 * 1024) {
            return String.format("%.1f MB", size / (1024.0 * 1024.0));
        }
        if (size > 1024) {
            return String.format("%.1f KB", size / (1024.0));
        }
        return "" + size + " bytes";
    }


    @Override
    public String getFilename(String hash) {
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            return null;
        }
        return getResourceFileName(r);
    }

    @Override
    public String getFileSize(String hash) {
        // An unknown hash is reported as "0 bytes" rather than null.
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            return toFilesize(0);
        }
        return toFilesize(r.mLength);
    }

    @Override
    public String getIconClass(String mime) {
        String iconClass = null;
        // The mime type is turned into an extension first. For example, if MimeUtil maps
        // "application/pdf" to "pdf", the result is "attachment-type-pdf". A missing or unmapped
        // extension gives "attachment-type-unknown".
        String extension = MimeUtil.getExtensionForMimeType(mime);
        if (!TextUtils.isEmpty(extension)) {
            iconClass = EXTENSIONS_TO_CSS.get(extension.toLowerCase());
        }
        return TextUtils.isEmpty(iconClass) ? "attachment-type-unknown" : iconClass;
    }

    @Override
    public boolean hasResourceThumbnail(String hash) {
        return false;
    }

    @Override
    public String getResourceURI(String hash, List<String> recognitionAreas, Area targetSize) {
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            LOGGER.error("Resource hash has no resource. Hash:" + hash);
            return null;
        }

        // The exact ink mime type gets the ink data URI; every other type falls through to the
        // plain data URI.
        if ("application/vnd.evernote.ink".equals(r.mMime)) {
            Uri uri = EvernoteContract.ResourceDataUris.ink(mAccount.getUserId(), mIsLinked, r.mGuid);
            LOGGER.info("Resource URI " + uri + " rendered as ink.");
            return uri.toString();

        }

        StringUtils.fileExtentionForMimeType(r.mMime);
        return EvernoteContract.ResourceDataUris
                .data(mAccount.getUserId(), mIsLinked, r.mGuid)
                .toString();
    }

    @Override
    public Area getImageResourceArea(String hash) {
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            return null;
        }
        Area ret = new Area(r.mWidth, r.mHeight);
        // A zero-size area is turned into null, so callers treat it like an unknown resource.
        if (ret.getSize() == 0) {
            return null;
        }
        return ret;
    }

    @Override
    public String getResourceThumbnailURI(String hash, Area targetSize) {
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            LOGGER.error("Resource hash has no resource. Hash:" + hash);
            return null;
        }
        // The linked flag picks the thumbnail provider for linked notebooks instead of the regular
        // one.
        return (mIsLinked ? (EvernoteContract.LinkedThumbnailData.getResourceContentUri(r.mGuid)).toString() : (EvernoteContract.ThumbnailData.getResourceContentUri(r.mGuid)).toString());
    }

    @Override
    public Collection<Highlight> getResourceHighlights(String hash,
            List<String> recognitionAreas) {

        // With no search terms it returns null before any lookup or disk read.
        if (recognitionAreas == null || recognitionAreas.size() == 0) {
            return null;
        }
        Resource r = getResourceFromHash(hash);
        if (r == null) {
            return null;
        }

        try {
            // The recognition file path is derived from the resource guid and hash. Any failure,
            // such as a missing file, is logged and produces null.
            String contents = FileUtils.readFromFile(mAccount.getFileHelper()
                    .getRecoPath(r.mGuid, hash, false, false)).toString();
            String[] tokens = recognitionAreas.toArray(new String[recognitionAreas.size()]);
            return RecoIndexUtilities.getMatchingRegion(contents.getBytes(), tokens, 10);
        } catch (Exception e) {
            LOGGER.error("Failed to load resource for: " + hash);
        }
        return null;
    }

    /**
     * Prefers the stored file name. Otherwise it builds the guid plus "." plus the mime subtype,
     * so guid "abc" with "image/png" gives "abc.png". A null mime type, or one with no slash or a
     * leading slash, leaves just the guid.
     */
    public String getResourceFileName(Resource resource) {
        String fileName = resource.mFileName;
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        fileName = resource.mGuid;
        String mime = resource.mMime;
        if (mime != null) {
            int slash = mime.indexOf('/');
            if (slash > 0 && mime.length() > slash) {
                fileName += "." + mime.substring(slash + 1);
            }
        }

        return fileName;
    }

    /**
     * Plain map lookup, which returns null when no indexed resource has that hash.
     */
    public Resource getResourceFromHash(String hash) {
        return map.get(hash);
    }
}
