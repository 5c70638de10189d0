/*
 * Maps MIME types to file extensions, display labels and category checks for media, archives and
 * documents, and works out a MIME type for a file name or content URI. A file name is resolved
 * first through the class's own extension table, then through the Android MimeTypeMap, and
 * otherwise falls back to octet-stream. A URI is tried first with the ContentResolver, then with
 * its string form treated as a file name, and the result is normalized by updateMime. getBestMime
 * chooses between a remote and a local type, resolves through the URI when needed, and then swaps
 * a wildcard type for a concrete one through the replaceWildcard overloads. All tables are static
 * unmodifiable collections built at class initialization, and some are derived from others, so
 * their declaration order matters.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MimeUtil {

    public static final Logger LOGGER = Logger.getLogger(MimeUtil.class);

    /**
     * Keys are exact, case-sensitive MIME strings. Because the map is wrapped as unmodifiable, any
     * later put throws UnsupportedOperationException.
     */
    public static final Map<String, String> MIME_TO_EXTENSIONS = Collections.unmodifiableMap(new HashMap<String, String>() {{ // NOSONAR

        // Audio
        put("audio/aac", "aac");
        put("audio/amr", "amr");
        put("audio/mp3", "mp3");
        put("audio/mp4", "m4a");
        put("audio/ogg", "oga");
        put("audio/wav", "wav");
        put("audio/webm", "webm");

        // Video
        put("video/ogg", "ogv");
        // Both audio/webm and video/webm map to "webm", so the reverse map below can keep only one
        // of them for that extension.
        put("video/webm", "webm");

        // documents
        put("application/x-iwork-keynote-sffkey", "key");
        put("application/x-iwork-pages-sffpages", "pages");
        put("application/x-iwork-numbers-sffnumbers", "numbers");
        put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");

        // custom mimes
        put("application/vnd.evernote.ink", "inkpng");
        put("application/spd", "spd");
    }});

    /**
     * This is built by inverting MIME_TO_EXTENSIONS, so it must stay declared after that field,
     * because static initializers run in textual order. When two MIME types share an extension, as
     * with "webm", the one iterated last in HashMap order wins, and that order is not specified.
     */
    public static final Map<String, String> EXTENSIONS_TO_MIME = Collections.unmodifiableMap(new HashMap<String, String>() {{ // NOSONAR
        for (String mime : MIME_TO_EXTENSIONS.keySet()) {
            put(MIME_TO_EXTENSIONS.get(mime), mime);
        }
    }});

    /**
     * Entries are lowercase because isArchive lowercases its input before the lookup.
     */
    public static final Set<String> ARCHIVE_MIMES = Collections.unmodifiableSet(new HashSet<String>() {{ // NOSONAR
        add("application/x-tar");
        add("application/x-bzip2");
        add("application/x-gzip");
        add("application/x-compress");
        add("application/x-7z-compressed");
        add("application/vnd.android.package-archive");
        add("application/x-apple-diskimage");
        add("application/x-rar-compressed");
        add("application/zip");
    }});

    public static final Map<String, String> MIME_TO_HUMAN_READABLE = Collections.unmodifiableMap(new HashMap<String, String>() {{ // NOSONAR
        // images
        put("image/*", "Image");
        // audio
        put("audio/*", "Audio");
        // video
        put("video/*", "Video");
        // documents
        put("application/msword", "Document");
        put("application/doc", "Document");
        put("application/vnd.msword", "Document");
        put("application/winword", "Document");
        put("application/word", "Document");
        put("application/x-msw6", "Document");
        put("application/x-msword", "Document");
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Document");
        put("appl/text", "Document");
        put("text/plain", "Document");
        put("text/rtf", "Document");
        put("application/rtf", "Document");
        // spreadsheet
        put("application/vnd.ms-excel", "Spreadsheet");
        put("application/msexcel", "Spreadsheet");
        put("application/x-msexcel", "Spreadsheet");
        put("application/x-ms-excel", "Spreadsheet");
        put("application/vnd.ms-excel", "Spreadsheet");
        put("application/x-excel", "Spreadsheet");
        put("application/x-dos_ms_excel", "Spreadsheet");
        put("application/xls", "Spreadsheet");
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Spreadsheet");
        put("application/x-xls", "Spreadsheet");
        // ppt
        put("application/vnd.ms-powerpoint", "Presentation");
        put("application/mspowerpoint", "Presentation");
        put("application/ms-powerpoint", "Presentation");
        put("application/mspowerpnt", "Presentation");
        put("application/vnd-mspowerpoint", "Presentation");
        put("application/powerpoint", "Presentation");
        put("application/x-powerpoint", "Presentation");
        put("application/x-mspowerpoint", "Presentation");
        put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "Presentation");
        put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "Presentation");
        // pdf
        put("application/pdf", "PDF");

        // iWork
        put("application/x-iwork-keynote-sffkey", "Keynote");
        put("application/x-iwork-pages-sffpages", "Page");
        put("application/x-iwork-numbers-sffnumbers", "Number");

        // custom mimes
        put("application/spd", "SNote");

        // This loop depends on ARCHIVE_MIMES being initialized first, so that field must stay
        // declared above this one. Each archive type gets the label "Archive".
        for (String archiveType : ARCHIVE_MIMES) {
            put(archiveType, "Archive");
        }

    }});

    /**
     * This is the fallback returned whenever no better type can be resolved, including for empty
     * or null input.
     */
    public static final String MIME_OCTET_STREAM = "application/octet-stream";

    public static final String ENEX = "application/enex";
    /**
     * getBestMime treats this type the same as a missing remote type and resolves the URI in its
     * place.
     */
    public static final String MIME_URI_LIST = "text/uri-list";

    /**
     * This covers PDF, word-processing, plain and rich text, spreadsheet (including CSV) and
     * presentation types. The set is unmodifiable, so the getter below hands it out directly.
     */
    public static final Set<String> SEARCH_UPSELL_MIMES = Collections.unmodifiableSet(new HashSet<String>() {{ // NOSONAR
        // pdf
        add("application/pdf");

        // word documents
        add("application/msword");
        add("application/doc");
        add("application/vnd.msword");
        add("application/winword");
        add("application/word");
        add("application/x-msw6");
        add("application/x-msword");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document"); // docx files

        // text
        add("appl/text");
        add("text/plain");
        add("text/rtf");
        add("application/rtf");

        // excel documents
        add("application/vnd.ms-excel");
        add("application/msexcel");
        add("application/x-msexcel");
        add("application/x-ms-excel");
        add("application/vnd.ms-excel");
        add("application/x-excel");
        add("application/x-dos_ms_excel");
        add("application/xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // xlsx
        add("application/x-xls");
        add("text/csv");
        add("text/comma-separated-values");

        // ppt
        add("application/vnd.ms-powerpoint");
        add("application/mspowerpoint");
        add("application/ms-powerpoint");
        add("application/mspowerpnt");
        add("application/vnd-mspowerpoint");
        add("application/powerpoint");
        add("application/x-powerpoint");
        add("application/x-mspowerpoint");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation"); // pptx
        add("application/vnd.openxmlformats-officedocument.presentationml.slideshow"); // ppsx

    }});


    public static String mimeTypeForFile(String fullFileName) {
        if (TextUtils.isEmpty(fullFileName)) {
            return MIME_OCTET_STREAM;
        }

        // give priority to the application list and then to the Android mapping
        String ext = StringUtils.pathExtensionForFilename(fullFileName);
        // The application table is consulted before the platform map, so an extension such as
        // "amr" resolves to audio/amr from the table without querying MimeTypeMap.
        String mime = EXTENSIONS_TO_MIME.get(ext);
        if (TextUtils.isEmpty(mime)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        if (TextUtils.isEmpty(mime)) {
            mime = MIME_OCTET_STREAM;
        }

        LOGGER.info("mimeTypeForFile()::extension=" + ext + " mimeType=" + mime);
        return mime;
    }

    public static String mimeTypeForUri(Uri uri, Context context) {
        if (uri == null) {
            return MIME_OCTET_STREAM;
        }

        String mime = null;
        try {
            // The resolver may return null for URIs it does not know, and the same empty check
            // below handles both null and an exception.
            mime = context.getContentResolver().getType(uri);
        } catch (Exception e) {
            // Ignore any exceptions and fall back to the file name below
        }

        if (TextUtils.isEmpty(mime)) {
            // The whole URI string is used as a file name. A content URI whose path has no
            // recognizable extension therefore ends up as octet-stream.
            mime = mimeTypeForFile(uri.toString());
        }

        mime = TextUtils.isEmpty(mime) ? MIME_OCTET_STREAM : mime;
        mime = updateMime(mime);

        return mime;
    }

    public static String updateMime(String mime) {
        // Deal with Excel mime issue
        if (mime.equals("application/excel")) {
            mime = "application/vnd.ms-excel";
        }

        // wildcard mimes fall back to a concrete type
        if (mime.endsWith("/*")) {
            if (mime.startsWith("image")) {
                mime = "image/jpeg";
            } else {
                mime = MIME_OCTET_STREAM;
            }
        }
        return mime;
    }

    public static boolean isVideo(String mime) {
        // The prefix check is case-insensitive, so "VIDEO/MP4" counts as video. Null returns
        // false, and the same holds for isAudio and isImage.
        return mime != null && mime.toLowerCase().startsWith("video/");
    }

    public static boolean isAudio(String mime) {
        return mime != null && mime.toLowerCase().startsWith("audio/");
    }

    public static boolean isImage(String mime) {
        return mime != null && mime.toLowerCase().startsWith("image/");
    }

    /**
     * Returns null for empty input. The table lookup is exact and case-sensitive; if it misses,
     * MimeTypeMap is asked, and its answer may also be null.
     */
    public static String getExtensionForMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        String extensionFromSetMap = MIME_TO_EXTENSIONS.get(mimeType);
        if (extensionFromSetMap != null) {
            return extensionFromSetMap;
        }

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(mimeType);
    }

    public static boolean canSlideshowMimeType(String mimeType) {
        // Unlike isImage and isVideo, this check does not lowercase, so "Image/png" returns false.
        if (mimeType != null) {
            return mimeType.startsWith("image/") || mimeType.startsWith("video/");
        }
        return false;
    }

    public static boolean canShowInGallery(String mimeType) {
        // These are exact matches against a fixed list, so null and any type with parameters, such
        // as "image/png; q=1", return false.
        return "image/jpeg".equals(mimeType) ||
               "image/png".equals(mimeType) ||
               "image/bmp".equals(mimeType) ||
               "image/gif".equals(mimeType) ||
               "image/x-ms-bmp".equals(mimeType);
    }

    public static boolean isVcard(String mime) {
        return "text/vcard".equals(mime)
                || "text/x-vcard".equals(mime)
                || "text/directory;profile=vCard".equals(mime)
                || "text/directory".equals(mime);
    }

    public static boolean canAnnotate(String mime) {
        return "image/jpeg".equals(mime) || "image/png".equals(mime);
    }

    /**
     * Returns true when ActivityUtil reports at least one activity for an ACTION_VIEW intent
     * carrying this URI and type. canEditMimeType does the same with ACTION_EDIT.
     */
    public static boolean canViewMimeType(Uri resourceUri, String mimeType) {
        return ActivityUtil.queryAccessibleIntentActivities(new Intent(Intent.ACTION_VIEW).setDataAndType(resourceUri,
                mimeType)).size() > 0;
    }

    public static boolean canEditMimeType(Uri resourceUri, String mimeType) {
        return ActivityUtil.queryAccessibleIntentActivities(new Intent(Intent.ACTION_EDIT).setDataAndType(resourceUri,
                mimeType)).size() > 0;
    }

    /**
     * The name is a category prefix followed by the current epoch milliseconds. Example: "
     * Audio/MPEG" is trimmed and lowercased to "audio/mpeg", which gives "Audio_" plus the millis.
     * Two calls in the same millisecond for the same category return the same name.
     */
    public static String generateFileName(String mime) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(mime)) {
            sb.append("File_");
        } else {
            String lowerMime = mime.toLowerCase().trim();
            if (lowerMime.startsWith("image")) {
                sb.append("Image_");
            } else if (lowerMime.startsWith("audio")) {
                sb.append("Audio_");
            } else if (lowerMime.startsWith("video")) {
                sb.append("Video_");
            } else if (MIME_TO_HUMAN_READABLE.containsKey(mime)) {
                sb.append(MIME_TO_HUMAN_READABLE.get(mime));
            } else {
                sb.append("File_");
            }
        }

        sb.append(System.currentTimeMillis());

        return sb.toString();
    }

    public static boolean isArchive(String mime) {
        // Lowercasing the input lets "APPLICATION/ZIP" match the lowercase entries in the set.
        return mime != null && ARCHIVE_MIMES.contains(mime.toLowerCase());
    }

    public static Set<String> getSearchUpsellMimeTypes() {
        return SEARCH_UPSELL_MIMES;
    }

    public static boolean endsWithWildcard(@Nullable String mime) {
        return !TextUtils.isEmpty(mime) && mime.endsWith("/*");
    }

    /**
     * Returns the first non-null mime out of mimeTypeOnline (resolved from dealUri when it is null
     * or a uri list), mimeTypeLocal, default octet-stream; a wildcard in the result is then
     * resolved through dealUri where possible.
     */
    @NonNull
    public static String getBestMime(@Nullable String mimeTypeOnline,
                                     @Nullable String mimeTypeLocal,
                                     @Nullable Uri dealUri,
                                     Context context) {
        // Precedence from lowest to highest is octet-stream, then the local type, then the remote
        // type, which may itself be resolved from the URI.
        String bestMime = MIME_OCTET_STREAM;
        if (mimeTypeLocal != null) {
            bestMime = mimeTypeLocal;
        }
        if (mimeTypeOnline == null || MimeUtil.MIME_URI_LIST.equals(mimeTypeOnline)) {
            if (dealUri != null) {
                // The result of mimeTypeForUri is never null, so once a URI is given, the remote
                // branch always overrides the local type.
                mimeTypeOnline = MimeUtil.mimeTypeForUri(dealUri, context);
            }
        }

        if (mimeTypeOnline != null) {
            bestMime = mimeTypeOnline;
        }

        String formattedMime = replaceWildcard(bestMime, dealUri, context);
        return formattedMime;
    }

    /**
     * If the mime has a wildcard, tries to change it to a real mime by resolving the given uri.
     * The result may still be a wildcard mime if nothing better can be resolved.
     */
    public static String replaceWildcard(@Nullable String mime,
                                         @Nullable Uri dealUri,
                                         @Nullable Context context) {
        if (!TextUtils.isEmpty(mime) &&
                endsWithWildcard(mime) &&
                dealUri != null &&
                context != null) {
            // mimeTypeForUri never returns a wildcard type, so the two-argument overload receives
            // a concrete type whenever this branch runs.
            String mimeTypeFromUri = mimeTypeForUri(dealUri, context);
            return replaceWildcard(mime, mimeTypeFromUri);
        }
        return mime;
    }

    /**
     * If there is a wildcard in mimeTypeOld,
     * attempt to replace with valid mimeTypeNew
     *
     * Note: If mimeTypeNew ends with a wildcard
     * mimeTypeOld is returned unchanged
     * @return a mimeType without wildcard, or unmodified if no mimeTypeNew was available
     */
    public static String replaceWildcard(@Nullable String mimeTypeOld,
                                         @Nullable String mimeTypeNew) {
        if (!TextUtils.isEmpty(mimeTypeOld) &&
                endsWithWildcard(mimeTypeOld) &&
                !TextUtils.isEmpty(mimeTypeNew) &&
                !endsWithWildcard(mimeTypeNew)) {
            String strippedOld = mimeTypeOld.substring(0, mimeTypeOld.length() - 1);
            if (mimeTypeNew.startsWith(strippedOld)) {
                return mimeTypeNew;
            } else if (!mimeTypeNew.contains("*")) {
                return mimeTypeNew;
            }
        }
        return mimeTypeOld;
    }

}
