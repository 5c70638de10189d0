/*
 * Recognises, parses and builds the different forms of note link: in-app scheme links with a
 * "view" path, web links under /shard/<id>/nl/, public share URLs handled by PublicNoteUrl, and
 * short /l/ links. The predicate methods classify a Uri, and getNoteLinkInfo then uses them in a
 * fixed order to pull out the guid, shard, note store URL and user id. Short links are first
 * resolved over the network with a HEAD request, so that path must run off the main thread.
 * Converting an in-app link into a web link uses the account's web prefix URL, with its shard
 * swapped for the shard found in the link.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.constants.ServiceURLs;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;

import java.util.List;
import java.util.StringTokenizer;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public class NoteLinkHelper {

    public static final Logger LOGGER = Logger.getLogger("NoteLinkHelper");

    public static final String NOTE_LINK_REGEX = ".+//[^/]+/shard/s.*/nl/\\d+/.*";
    public static final String NOTE_LINK_SHORT_REGEX = ".+//[^/]+/l/.*";

    /**
     * Holds either the parsed parts of a full link or only a shortened URL; each constructor
     * leaves the other group null, and userId 0.
     */
    public static class NoteLinkInfo {
        public final String guid;
        public final String shardId;
        public final String noteStoreUrl;
        public final String shortenedUrl;
        public final int userId;

        public NoteLinkInfo(String guid, String shardId, String noteStoreUrl, int userId) {
            this.guid = guid;
            this.shardId = shardId;
            this.noteStoreUrl = noteStoreUrl;
            this.userId = userId;
            this.shortenedUrl = null;
        }

        public NoteLinkInfo(String shortenedUrl) {
            this.shortenedUrl = shortenedUrl;
            this.guid = null;
            this.shardId = null;
            this.noteStoreUrl = null;
            this.userId = 0;
        }

    }

    public static boolean containsEvernoteWebNoteLink(CharSequence s) {
        StringTokenizer st = new StringTokenizer(s.toString(), "\n\t ", false);
        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            int pos = token.indexOf("https://");
            if (pos == -1) {
                continue;
            }

            Uri uri = Uri.parse(token.substring(pos));
            List<String> pathSegs = uri.getPathSegments();
            if (pathSegs.size() == 5 && "shard".equalsIgnoreCase(pathSegs.get(0)) && "nl".equalsIgnoreCase(pathSegs.get(2))) {
                return true;
            }
        }

        return false;
    }

    public static String convertEvernoteNoteLinkToPublicUrl(AppAccount account, String noteLinkInString) {
        try {
            Uri uri = Uri.parse(noteLinkInString);
            if (noteLinkInString.startsWith("evernote:///view")) {
                List<String> pathSegments = uri.getPathSegments();
                // At least five segments are required, i.e. view, user, shard, guid and the
                // repeated guid written by getEvernoteNoteLinkingUri.
                if (pathSegments.size() > 4) {
                    String userId = pathSegments.get(1);
                    String shardId = pathSegments.get(2);
                    String noteGuid = pathSegments.get(3);
                    if (!TextUtil.isEmpty(noteGuid) && !TextUtil.isEmpty(userId) && !TextUtil.isEmpty(shardId)) {
                        String prefixUrl = account.info().getWebPrefixUrl();
                        int shardIndex = prefixUrl.indexOf("shard");
                        if (shardIndex != -1) {
                            prefixUrl = prefixUrl.substring(0, shardIndex) + "shard/" + shardId + "/";
                        }

                        return NoteLinkHelper.createEvernoteWebNoteLink(noteGuid, userId, prefixUrl);
                    } else {
                        LOGGER.error("cannot convert evernote link, invalid url");
                    }
                } else {
                    LOGGER.error("cannot convert evernote link too few segments:" + noteLinkInString);
                }
            }
        } catch (Throwable e) {
            LOGGER.error("convertEvernoteNoteLinkToPublicUrl", e);
        }

        return null;
    }

    /**
     * The prefix must already end with "/". The result looks like prefix + "nl/123/guid/", which
     * is the shape NOTE_LINK_REGEX and containsEvernoteWebNoteLink accept.
     */
    public static String createEvernoteWebNoteLink(String noteGuid, String userId, String prefixUrl) {
        return new StringBuilder()
                .append(prefixUrl)
                .append("nl/")
                .append(userId)
                .append("/")
                .append(noteGuid)
                .append("/")
                .toString();
    }

    public static String createEvernoteWebNoteLink(String noteGuid, int userId, String prefixUrl) {
        return createEvernoteWebNoteLink(noteGuid, userId + "", prefixUrl);
    }

    @NonNull
    public static Uri getEvernoteNoteLinkingUri(AppAccount account, String noteGuid, String hash) {
        return getEvernoteNoteLinkingUri(noteGuid, hash, Integer.toString(account.getUserId()), account.info().getShardId());
    }

    @NonNull
    public static Uri getEvernoteNoteLinkingUri(NoteLinkInfo info, String hash) {
        return getEvernoteNoteLinkingUri(info.guid, hash, Integer.toString(info.userId), info.shardId);
    }

    @NonNull
    public static Uri getEvernoteNoteLinkingUri(String guid, String hash, String userId, String shardId) {
        Uri uri = EvernoteContract.EVERNOTE_SCHEME_URI.buildUpon()
                .appendEncodedPath("view")
                .appendPath(userId)
                .appendPath(shardId)
                .appendEncodedPath(guid)
                .appendEncodedPath(guid).build();
        if (!TextUtil.isEmpty(hash)) {
            uri = uri.buildUpon().appendEncodedPath(hash).build();
        }

        // Appending an empty segment only adds a trailing slash; getPathSegments skips it, so the
        // segment count is unchanged.
        uri = uri.buildUpon().appendPath("").build();
        return uri;
    }

    @Nullable
    public static String getGuidFromNoteLink(Uri uri) {
        if (isEvernoteNoteLinkingUri(uri)) {
            return uri.getPathSegments().get(3);
        }
        if (PublicNoteUrl.isValid(uri)) {
            return PublicNoteUrl.fromUri(uri).getNoteGuid();
        }
        if (isWebNoteLink(uri)) {
            return uri.getPathSegments().get(4);
        }
        return null;
    }

    public static boolean isInnerEvernoteNoteLinking(@Nullable String link) {
        if (link != null) {
            // normalizeScheme lowercases the scheme, so a mixed-case scheme still matches the
            // prefix check.
            Uri uri = Uri.parse(link).normalizeScheme();
            if (uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString())
                    || uri.toString().startsWith(EvernoteContract.OBNEVIO_SCHEME_URI.toString())) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 3 && "view".equalsIgnoreCase(pathSegments.get(0))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Also accepts any https URL whose path starts with "view" and has more than three segments.
     * It logs at info level on every call.
     */
    public static boolean isEvernoteNoteLinkingUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        LOGGER.info("isEvernoteNoteLinkingUri()::uri=" + uri + "\n EvernoteContract.AUTHORITY_URI:"
                + EvernoteContract.AUTHORITY_URI);
        return (uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString())
                || uri.toString().startsWith(EvernoteContract.OBNEVIO_SCHEME_URI.toString())
                || uri.toString().startsWith("https://"))
                && uri.getPathSegments().size() > 3
                && "view".equalsIgnoreCase(uri.getPathSegments().get(0));
    }

    public static boolean isWebNoteLink(Uri uri) {
        return uri != null && uri.toString().matches(NOTE_LINK_REGEX);
    }

    public static boolean isShortNoteLink(Uri uri) {
        return uri != null && uri.toString().matches(NOTE_LINK_SHORT_REGEX);
    }

    public static boolean isNoteLink(Uri uri) {
        // The checks are short-circuited in this order, so a Uri counts as the first form it
        // matches.
        return isEvernoteNoteLinkingUri(uri) || isPublicUrl(uri) || isShortNoteLink(uri) || isWebNoteLink(uri);
    }

    public static boolean isPublicUrl(Uri uri) {
        return PublicNoteUrl.isValid(uri);
    }

    @Nullable
    @WorkerThread
    public static Uri getTargetUriFromShortened(Uri uri) {
        if (uri != null && ServiceURLs.isTrustedHost(uri)) {
            Request request = new Request.Builder()
                    .url(uri.toString())
                    .head()
                    .build();

            ResponseBody responseBody = null;
            try {
                Response response = Global.httpClient().newCall(request).execute();
                responseBody = response.body();

                if (response.isSuccessful()) {
                    return Uri.parse(response.request().url().toString());
                } else {
                    // Thrown only so that the catch below logs non-success codes the same way as
                    // network errors.
                    throw new TTransportException("HTTP Response code: " + response.code());
                }
            } catch (Exception ex) {
                LOGGER.info("Failure trying to request url: " + request.url() + " : " + ex.getMessage(), ex);
            } finally {
                // Closes the body on every path, including the success return, so the connection
                // is released.
                Util.closeQuietly(responseBody);
            }

            return null;
        } else {
            return uri;
        }
    }

    @Nullable
    public static NoteLinkInfo getNoteLinkInfo(AppAccount account, Uri uri) {
        AppAccountInfo info = account.info();
        if (isEvernoteNoteLinkingUri(uri)) {
            List<String> segments = uri.getPathSegments();
            int userId = Integer.parseInt(segments.get(1));
            String noteStoreUri;
            // Links to the account's own notes reuse its note store URL; for other users one is
            // built as service host + /shard/<shard>/notestore.
            if (info.getUserId() == userId) {
                noteStoreUri = info.getNotestoreUrl();
            } else {
                noteStoreUri = Uri.parse(info.getServiceHost())
                        .buildUpon()
                        .appendPath("shard")
                        .appendPath(segments.get(2))
                        .appendPath("notestore")
                        .build().toString();
            }

            return new NoteLinkInfo(segments.get(3), segments.get(2), noteStoreUri, userId);
        } else if (isWebNoteLink(uri)) {
            List<String> segments = uri.getPathSegments();
            return new NoteLinkInfo(segments.get(4), segments.get(1),
                    uri.buildUpon()
                            .path(segments.get(0))
                            .appendPath(segments.get(1))
                            .appendPath("notestore")
                            .build().toString(),
                    Integer.parseInt(segments.get(3)));
        } else if (isPublicUrl(uri)) {
            PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(uri);
            return new NoteLinkInfo(publicNoteUrl.getNoteGuid(), publicNoteUrl.getShardId(),
                    publicNoteUrl.getNoteStoreUrl().toString(),
                    info.getUserId());
        } else if (isShortNoteLink(uri)) {
            Uri target = getTargetUriFromShortened(uri);
            // The recursive call is made only for a public URL, which can match only the public
            // URL branch, so the recursion is at most one level deep.
            return target != null && isPublicUrl(target) ? getNoteLinkInfo(account, target) : null;
        }

        return null;
    }
}
