/*
 * Answers the note page's JavaScript with search keywords and the image regions that match them.
 * Keywords come from the keyword constructor or from init, which turns a search string into tokens
 * in keywordsArray. Those tokens and mNoteUri are the state every getter reads, and the getters
 * return null or empty results until they are set. Page script can list the note's large images by
 * hash with getResourceHighlightableImages, then ask getHighlightedRegion for each hash, which
 * reads that image's recognition data and matches it against the tokens.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.recognitionIndex.RecoIndexUtilities;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.recognitionIndex.Highlight;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.search.SearchQuery;
import com.evernote.util.Global;
import com.evernote.util.SearchUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript bridge that gives a note web view its search keywords and the image regions matching
 * them. init and the resource queries use mAccount: the given account, or the current one for a
 * bridge made from a note uri and keywords.
 */
public class JSKeywordSearchInfo extends EvernoteJavascriptInterface {
    public static final Logger LOGGER = Logger.getLogger("JSKeywordSearchInfo");
    public AppAccount mAccount;

    /**
     * Stays null until init succeeds or the keyword constructor sets it; while null, the keyword
     * and region getters return null and getKeywordString returns an empty string.
     */
    public String[] keywordsArray = null;
    public Uri mNoteUri;

    public ContentResolver mContentResolver;
    /**
     * Passed as the score threshold to every RecoIndexUtilities.getMatchingRegion call.
     */
    public static final int MIN_SCORE = 0;

    public JSKeywordSearchInfo(AppAccount account, ContentResolver resolver) {
        mContentResolver = resolver;
        mAccount = account;
    }

    /**
     * Takes the current account at construction and stores the keywords as given, without the
     * tokenizing that init applies.
     */
    public JSKeywordSearchInfo(ContentResolver resolver, Uri noteUri, String[] keywords) {
        mContentResolver = resolver;
        mAccount = Global.accountManager().getAccount();
        mNoteUri = noteUri;
        keywordsArray = keywords;
    }

    @android.webkit.JavascriptInterface
    public void init(Uri noteUri, String allWords) {
        // The note uri is set before the lookup, so a failing lookup still leaves it in place
        // while keywordsArray keeps its previous value.
        mNoteUri = noteUri;
        Cursor cursor = null;
        String keywords = null;
        try {
            // Looks for a saved search whose grammar column equals allWords exactly;
            // sqlEscapeString quotes the value so it is compared as a literal.
            cursor = mAccount.getQueryHelper().query(EvernoteContract.SearchDefinitions.CONTENT_URI,
                    new String[] { "words" },
                    "grammar = "
                            + DatabaseUtils.sqlEscapeString(allWords),
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // An empty words value counts as no match, so the fallbacks below still run.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    keywords = cursor.getString(0);
                }
            }
            // The resolved keywords are logged only outside public builds.
            if (!Evernote.isPublicBuild()) {
                LOGGER.info("Init()::searchString=" + keywords);
            } else {
                LOGGER.info("Init()::");
            }
            if (keywords == null) {
                // A string with a colon, such as "tag:work plan", is parsed as a search query and
                // replaced by its search box text; "work plan" is used unchanged.
                if (allWords.contains(":")) {
                    keywords = SearchQuery.populateSearchQuery(
                            Evernote.getEvernoteApplicationContext(), allWords)
                            .getSearchBoxText(Evernote.getEvernoteApplicationContext());
                } else {
                    keywords = allWords;
                }
            }
            if (keywords != null) {
                // The getters use these tokens, not the raw keyword text.
                keywordsArray = SearchUtil.tokenizeSearchWordsForHighlight(keywords);
            }
        } catch (Exception e) {
            LOGGER.error("Adding search error=" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Has no JavascriptInterface annotation, so page script cannot call it on platforms that
     * require one. Tokens are joined by single spaces, e.g. ["cat", "dog"] gives "cat dog".
     */
    public String getKeywordString() {
        if (keywordsArray == null) {
            return "";
        }
        return TextUtils.join(" ", keywordsArray);
    }

    @android.webkit.JavascriptInterface
    public Uri getNoteUri() {
        return mNoteUri;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @android.webkit.JavascriptInterface
    public List<String> getResourceHighlightableImages() {
        // Bound to the selection below: height and width both above 75, and a mime type matching
        // the LIKE pattern image/%, so only images pass.
        String[] selectionArgs = new String[] { "75", "75", "image/%" };
        List<String> imageHashList = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Queries the resources sub-path of the note uri; a null mNoteUri throws here and ends
            // in the empty list.
            Uri uri = mNoteUri.buildUpon().appendEncodedPath("resources").build();
            cursor = mAccount.getQueryHelper().query(uri,
                    new String[] { "hash" },
                    "height > ? AND " +
                            "width > ? AND " +
                            "mime like ?",
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                LOGGER.info("mNoteUri=" + mNoteUri + " cursor count=" + cursor.getCount()
                        + " coln count=" + cursor.getColumnCount());
                do {
                    // The hash column is a blob; its hex form is the key that
                    // getResourceIndexBytes later appends to the recognition-data uri.
                    String resourceHash = EDAMUtil.bytesToHex(
                            cursor.getBlob(0));
                    LOGGER.info("HASH=" + resourceHash);
                    imageHashList.add(resourceHash);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // ignore
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Exceptions are swallowed, so callers get the hashes collected before the failure,
        // possibly none, rather than an error.
        return imageHashList;
    }

    @android.webkit.JavascriptInterface
    public String getHighlightableKeywords() {
        if (keywordsArray == null) {
            return null;
        }

        // Serialises the tokens as a JSON array string, e.g. ["cat","dog"].
        return new JSONArray(Arrays.asList(keywordsArray)).toString();
    }

    @android.webkit.JavascriptInterface
    public JSONObject getHighlightedRegion(String resourceHash) {
        if (keywordsArray == null) {
            return null;
        }
        // call the indexing logic
        byte[] recoIndexBytes = getResourceIndexBytes(resourceHash);
        if (recoIndexBytes == null) {
            return null;
        }

        LOGGER.info("recoIndexBytes::length=" + recoIndexBytes.length
                + " keywordsArray=" + keywordsArray.length);

        JSONObject rectForImageObject = null;
        JSONArray regionArray = null;
        try {
            Collection<Highlight> highlightList =
                    RecoIndexUtilities.getMatchingRegion(recoIndexBytes, keywordsArray, MIN_SCORE);
            for (Highlight h : highlightList) {
                LOGGER.info("getHighlightedRegion()::highlight=" + h.height + " w=" + h.width);
                // The result object is created on the first match only, so an image with no
                // matching region yields null rather than an empty array.
                if (rectForImageObject == null) {
                    rectForImageObject = new JSONObject();
                    rectForImageObject.put("hash", resourceHash);
                    regionArray = new JSONArray();
                }
                JSONObject entry = new JSONObject();
                entry.put("x", h.x);
                entry.put("y", h.y);
                entry.put("h", h.height);
                entry.put("w", h.width);
                regionArray.put(entry);
            }
            if (rectForImageObject != null) {
                rectForImageObject.put("highlight", regionArray);
                return rectForImageObject;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @SuppressWarnings("unused")
    @android.webkit.JavascriptInterface
    public String getHighlightedRegions() {
        if (keywordsArray == null) {
            return null;
        }
        JSONArray images = new JSONArray();
        List<String> imageHashes = getResourceHighlightableImages();
        for (String resourceHash : imageHashes) {
            byte[] recoIndexBytes = getResourceIndexBytes(resourceHash);
            try {
                JSONObject rectForImageObject = null;
                JSONArray rectArray = null;
                Collection<Highlight> highlightList =
                        RecoIndexUtilities.getMatchingRegion(recoIndexBytes, keywordsArray,
                                MIN_SCORE);
                for (Highlight h : highlightList) {
                    if (rectForImageObject == null) {
                        rectForImageObject = new JSONObject();
                        rectForImageObject.put("hash", resourceHash);
                        rectArray = new JSONArray();
                    }
                    rectArray.put(h);
                }
                if (rectForImageObject != null) {
                    rectForImageObject.put("highlights", rectArray);
                    images.put(rectForImageObject);
                }
            } catch (Exception e) {
                // pass
            }
        }
        return images.toString();
    }

    /**
     * Reads the whole recognition stream into memory in 1024-byte chunks while holding the draft
     * editing lock for the note guid. Returns null when the uri has no guid or any step fails.
     */
    private byte[] getResourceIndexBytes(String resourceHash) {
        String guid = getNoteGuid();
        if (guid == null) {
            return null;
        }
        InputStream in = null;
        try {
            DraftManager.getInstance().lockEditing(guid);
            in = getResourceIndexInputStream(resourceHash);
            byte[] readBuffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int readBytes;
            // read returns -1 at end of stream, which ends the loop.
            while ((readBytes = in.read(readBuffer)) >= 0) {
                out.write(readBuffer, 0, readBytes);
            }
            return out.toByteArray();
        } catch (Exception e) {
            LOGGER.error("getResourceIndexBytes()::Error" + e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ig) {
                    // pass
                }
            }
            try {
                // The unlock is in finally so the note is released after a failed read too.
                DraftManager.getInstance().unlockEditing(guid);
            } catch (IOException ig) {
                // pass
            }
        }
        return null;
    }

    /**
     * The guid is the second path segment, e.g. a path /notes/G1 gives G1; fewer than two segments
     * give null.
     */
    private String getNoteGuid() {
        String guid = null;
        if (mNoteUri != null) {
            if (mNoteUri.getPathSegments() != null && mNoteUri.getPathSegments().size() > 1) {
                guid = mNoteUri.getPathSegments().get(1);
            }
        }
        return guid;
    }

    private InputStream getResourceIndexInputStream(String resourceHash)
            throws FileNotFoundException {
        // Builds <note uri>/resources_recodata/<hash> and prefixes the account's user id before
        // opening it; a missing entry throws FileNotFoundException, which getResourceIndexBytes
        // catches.
        Uri resourceIndexUri = mNoteUri.buildUpon().appendEncodedPath("resources_recodata")
                .appendEncodedPath(resourceHash).build();
        resourceIndexUri = EvernoteContract.prependUserId(resourceIndexUri, mAccount.getUserId());
        return mContentResolver.openInputStream(resourceIndexUri);
    }
}
