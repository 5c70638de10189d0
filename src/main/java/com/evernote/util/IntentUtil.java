/*
 * Extracts shared file URIs and their MIME types from an incoming Intent. getUriAndMimes tries
 * four sources in order: clip data, the EXTRA_STREAM list, the Intent data, then a single
 * EXTRA_STREAM. It stops at the first source that yields any entry. Each append helper adds to a
 * caller-supplied list and ignores null inputs. The file also offers Parcelable lookup with a
 * default and a check of an Intent's target class.
 */
package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class IntentUtil {
    public final static Logger LOGGER = Logger.getLogger(IntentUtil.class.getSimpleName());

    /**
     * A URI paired with its resolved MIME type; the mime may still be null when nothing could
     * resolve it.
     */
    public static class UriAndMime {
        public Uri uri;
        public String mime;
    }

    /**
     * Does nothing if any argument is null, so callers can pass an absent URI without checking.
     * The Intent's declared type goes through MimeUtil first, with Utils.getType as the fallback.
     */
    public static void appendUriAndMime(Context context, List<UriAndMime> uriAndMimes, String type, Uri fileUri) {
        if (fileUri != null && context != null && uriAndMimes != null) {
            LOGGER.info("****** getUriAndMimes(): Intent received to share uri: " + fileUri);
            UriAndMime controlUri = new UriAndMime();
            controlUri.uri = fileUri;
            controlUri.mime = MimeUtil.replaceWildcard(type, fileUri, context);
            if (controlUri.mime == null) {
                // last-ditch effort to get mype type: use getType(), which is generally not the best
                controlUri.mime = Utils.getType(controlUri.uri);
            }
            uriAndMimes.add(controlUri);
        }
    }

    // file uri(s) are in data
    public static void appendUriFromIntentData(Intent intent, Context context, List<UriAndMime> uriAndMimes) {
        if(intent == null) {
            return;
        }
        Uri uri = intent.getData();
        appendUriAndMime(context, uriAndMimes, intent.getType(), uri);
    }

    // file uri(s) are in EXTRA_STREAM
    public static void appendUriFromExtraStream(Intent intent, Context context, List<UriAndMime> uriAndMimes) {
        if (intent == null || context == null || uriAndMimes == null) {
            return;
        }
        // Only ACTION_SEND carries a single stream URI here; for other actions streamUri stays
        // null and nothing is appended.
        String action = intent.getAction();
        Uri streamUri = null;
        if (Intent.ACTION_SEND.equals(action)) {
            streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        appendUriAndMime(context, uriAndMimes, intent.getType(), streamUri);
    }

    // file uris are in EXTRA_STREAM (ArrayList)
    public static void appendUrisFromExtraStreamList(Intent intent, Context context, List<UriAndMime> uriAndMimes) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            // The list is read only for ACTION_SEND_MULTIPLE or the app's own create-note action,
            // and only when EXTRA_STREAM is present.
            if ((Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.obnevio.everconnection.action.CREATE_NEW_NOTE".equals(action))) {
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (fileUris == null) {
                    return;
                }
                for (Uri uri : fileUris) {
                    UriAndMime controlUri = new UriAndMime();
                    controlUri.uri = uri;
                    controlUri.mime = MimeUtil.getBestMime(null, intent.getType(),
                            uri, context);
                    uriAndMimes.add(controlUri);
                }
            }
        }
    }

    // file uris are clip data
    public static void appendUrisFromClipData(Intent intent, Context context, List<UriAndMime> uriAndMimes) {
        // Clip data is read only on Jelly Bean MR2 or later.
        if (!SystemUtils.isJellyBeanMR2OrGreater() || uriAndMimes == null || intent == null || context == null) {
            return;
        }
        ClipData clip = intent.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            LOGGER.debug("appendUrisFromClipData(): Extracted clip data with item count:" + clip.getItemCount());
            ClipDescription description = clip.getDescription();
            for (int i = 0; i < clip.getItemCount(); i++) {
                UriAndMime controlMime = new UriAndMime();
                controlMime.uri = clip.getItemAt(i).getUri();
                //get best mime type
                controlMime.mime = MimeUtil.getBestMime(controlMime.mime, intent.getType(), controlMime.uri, context);
                // Falls back to the clip description's type at the same index, with a bounds check
                // because the description may list fewer types than there are items.
                if (TextUtils.isEmpty(controlMime.mime) && description != null
                        && i < description.getMimeTypeCount()) {
                    controlMime.mime = description.getMimeType(i);
                }
                uriAndMimes.add(controlMime);
            }
        }
    }

    /**
     * extra stream uris could be either in either the stream parcelable array list or in the data.
     */
    public static List<UriAndMime> getUriAndMimes(Intent intent) {
        Context context = Evernote.getEvernoteApplicationContext();
        ArrayList<UriAndMime> uriAndMimes = new ArrayList<UriAndMime>();
        appendUrisFromClipData(intent, context, uriAndMimes);
        if (uriAndMimes.isEmpty()) {
            appendUrisFromExtraStreamList(intent, context, uriAndMimes);
        }
        if (uriAndMimes.isEmpty()) {
            LOGGER.info("****** getUriAndMimes(): No files attached from lists.");
            appendUriFromIntentData(intent, context, uriAndMimes);
        }
        if (uriAndMimes.isEmpty()) {
            LOGGER.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.");
            appendUriFromExtraStream(intent, context, uriAndMimes);
        }
        return uriAndMimes;
    }

    @NonNull
    public static <T extends Parcelable> T getParcelable(Intent intent, String key,
                                                         @NonNull T defaultValue) {
        return getParcelable(intent.getExtras(), key, defaultValue);
    }

    @NonNull
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key,
                                                         @NonNull T defaultValue) {
        // Returns the stored value when present, otherwise defaultValue, which is required to be
        // non-null so the result is never null.
        return Objects.firstNonNull(bundle.<T>getParcelable(key), defaultValue);
    }

    /**
     * Works only for explicit Intents: the component's class name must equal the class's fully
     * qualified name. A null intent, class or component gives false with a warning.
     */
    public static boolean isIntentClassEqualToClass(Intent intent, Class clazz) {
        if(intent == null) {
            LOGGER.warn("isIntentClassEqualToClass - the intent param is null; returning false");
            return false;
        }
        if(clazz == null) {
            LOGGER.warn("isIntentClassEqualToClass - the clazz param is null; returning false");
            return false;
        }
        ComponentName comp = intent.getComponent();
        if(comp == null) {
            LOGGER.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false");
            return false;
        }
        String componentClassName = comp.getClassName();
        String clazzName = clazz.getName();
        return TextUtils.equals(componentClassName, clazzName);
    }

}
