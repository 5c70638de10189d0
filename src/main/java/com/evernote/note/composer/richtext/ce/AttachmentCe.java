/*
 * Extends Attachment with state the rich-text editor exchanges: a reference string, a download
 * state, a progress value and a display string for the downloaded size. getAttachmentFromJson
 * builds an instance from an editor resource JSON object. If the first construction throws, it
 * retries once with the URI pointed at the current note guid, then fills ink signature, guid,
 * progress and state. toCommonEditorJson writes these fields back out. The Parcel constructor and
 * writeToParcel keep mCeReference after the superclass data, in the same order.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.database.type.ResourceDownloadState;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.JSONBuilder;
import com.evernote.util.ResourceAppDataUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AttachmentCe extends Attachment {

    /**
     * Stays unknown unless the JSON carries one of the four recognized state names; while unknown,
     * toCommonEditorJson writes neither a state nor a progress key.
     */
    public ResourceDownloadState mDownloadState = ResourceDownloadState.unknown;
    /**
     * Sent to the editor only in the loading state; unloaded and loaded send fixed 0.0 and 1.0
     * instead, so a stored value such as 0.4 is ignored there.
     */
    public float mProgress;
    public String mDisplayDownloaded;
    public static final String META_ATTR_PROGRESS = "progress";
    public static final String META_ATTR_STATE = "state";
    public static final String META_ATTR_DISPLAY_DOWNLOADED = "downloaded";
    /**
     * Taken from the JSON reference key and echoed back unchanged by toCommonEditorJson and
     * through parcels; optString without a fallback gives a non-null string, so an instance built
     * from JSON always writes a reference key back.
     */
    public String mCeReference;

    public AttachmentCe(Context context, int type, String mime, DraftResource draftResource, boolean saveImage) throws IOException {
        super(context, type, mime, draftResource, saveImage);
    }

    public AttachmentCe(Context context, Uri uri, int type, String filename, String mime, long filelength, String size, byte[] hash) throws IOException {
        super(context, uri, type, filename, mime, filelength, size, hash);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, which reads the superclass fields
     * first and then mCeReference.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<AttachmentCe>() {

        @Override
        public AttachmentCe createFromParcel(Parcel source) {
            return new AttachmentCe(source);
        }

        @Override
        public AttachmentCe[] newArray(int size) {
            return new AttachmentCe[size];
        }

    };

    public AttachmentCe(Parcel in) {
        super(in);
        // Read after super(in) to mirror writeToParcel, which writes it after the superclass data;
        // changing the order on either side misaligns the read.
        mCeReference = in.readString();
    }

    @NonNull
    public static AttachmentCe getAttachmentFromJson(Context context, String current_note_guid, JSONObject res, String hash) throws Exception {
        return getAttachmentFromJson(context, current_note_guid, res, hash, null);
    }

    @NonNull
    public static AttachmentCe getAttachmentFromJson(Context context, String currentNoteGuid, JSONObject res, String hash, @Nullable CeResourceCache resourceCache) throws Exception {
        String url = res.getString("url");
        LOGGER.error("getAttachmentFromJSON: url : " + url);
        Uri uri = Uri.parse(url);
        int filelength;
        try {
            filelength = res.optInt("filesize", 0);
        } catch (Exception e) {
            filelength = -1;
            LOGGER.error("getAttachmentFromJSON: fileLength : " + e.getMessage());
        }
        AttachmentCe attachment;
        try {
            attachment = new AttachmentCe(context, uri, res.optInt("attachment_type", 0), res.optString("filename", null), res.getString("mime"),
                    filelength, res.optString("filesize", ""), EDAMUtil.hexToBytes(hash));
        } catch (Exception e) {
            LOGGER.error("getAttachmentfromJSON: failed to initialize exception", e);
            // The uri may still reference another note guid; point it at the current note.
            if (Utils.isEvernoteUri(uri)) {
                // Segment 1 of the path, once the user id is stripped, is taken as the guid of the
                // note the resource belongs to.
                List<String> segments = EvernoteContract.stripUserIdFromUri(uri).getPathSegments();
                String tempNoteGuid = segments.get(1);
                if (currentNoteGuid != null && !currentNoteGuid.equals(tempNoteGuid)) {
                    LOGGER.error("getAttachmentFromJSON: Updating note guid " + tempNoteGuid + " -> " + currentNoteGuid);
                    // The textual replace rewrites every occurrence of the old guid in the URI
                    // string; a null current guid or a matching guid leaves the URI unchanged.
                    uri = Uri.parse(uri.toString().replace(tempNoteGuid, currentNoteGuid));
                }
            }

            // The second attempt is not wrapped, so if it also throws, the exception leaves
            // through the method's throws clause.
            attachment =  new AttachmentCe(context, uri, res.optInt("attachment_type", 0), res.optString("filename", null), res.getString("mime"),
                    filelength, res.optString("filesize", ""), EDAMUtil.hexToBytes(hash));
        }
        attachment.mCeReference = res.optString("reference");

        // Ink detection uses the constructed attachment's URI and mime; a non-null signature marks
        // the attachment as handwriting by setting its app data and type 11.
        attachment.mInkSignature = InkPageSignature.extractInkPageSignature(context, attachment.getUri(), attachment.mMime);
        // Set application data
        if (attachment.mInkSignature != null) {
            attachment.mAppData = ResourceAppDataUtil.handwritingAppData();
            attachment.mType = 11;
        }

        // A cache hit by content hash takes precedence over the URI path; when several cached
        // attachments share the hash, the first one's guid is used.
        if (resourceCache != null) {
            List<Attachment> cachedAttachments = resourceCache.getAttachmentByHash(hash);
            if (cachedAttachments != null && !cachedAttachments.isEmpty()) {
                attachment.mGuid = cachedAttachments.get(0).mGuid;
            }
        }

        // Try to set the guid based on
        // 1) it exists within the resource cache
        // 2) guid is retrieved from uri
        if (attachment.mGuid == null) {
            // This fallback uses the possibly rewritten uri. Only a path ending in inkpng yields a
            // guid, taken from the segment before it: segments [..., G, inkpng] give G. The size
            // check skips paths with fewer than two segments.
            List<String> parts = uri.getPathSegments();
            int numParts = parts.size();
            if (numParts > 1 && parts.get(numParts - 1).equals("inkpng")) {
                attachment.mGuid = parts.get(numParts - 2);
            }
        }

        // Each of these keys is optional; an absent key leaves its field at its default (progress
        // 0, display string null, state unknown).
        if (res.has(META_ATTR_PROGRESS)) {
            attachment.mProgress = (float)res.optDouble(META_ATTR_PROGRESS);
        }

        if (res.has(META_ATTR_DISPLAY_DOWNLOADED)) {
            attachment.mDisplayDownloaded = res.optString(META_ATTR_DISPLAY_DOWNLOADED);
        }

        if (res.has(META_ATTR_STATE)) {
            // Matched by name against four known states; any other string leaves mDownloadState at
            // unknown.
            String state = res.optString(META_ATTR_STATE);
            if (ResourceDownloadState.unloaded.equalsName(state)) {
                attachment.mDownloadState = ResourceDownloadState.unloaded;
            } else if (ResourceDownloadState.loaded.equalsName(state)) {
                attachment.mDownloadState = ResourceDownloadState.loaded;
            } else if (ResourceDownloadState.loading.equalsName(state)) {
                attachment.mDownloadState = ResourceDownloadState.loading;
            } else if (ResourceDownloadState.error.equalsName(state)) {
                attachment.mDownloadState = ResourceDownloadState.error;
            }
        }

        return attachment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, because the Parcel constructor reads in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(mCeReference);
    }

    @Override
    public JSONBuilder toCommonEditorJson(String version, boolean editable, boolean forceThumbnail, boolean isExpanded) {
        JSONBuilder json = super.toCommonEditorJson(version, editable, forceThumbnail, isExpanded);
        if (mCeReference != null) {
            json.put("reference", mCeReference);
        }

        // unloaded and loaded report fixed progress 0 and 1, loading reports mProgress, and error
        // reports no progress. unknown has no case, so neither key is added for it.
        switch (mDownloadState) {
            case unloaded:
                json.put("state", ResourceDownloadState.unloaded.toString());
                json.put("progress", 0.0f);
                break;
            case loaded:
                json.put("state", ResourceDownloadState.loaded.toString());
                json.put("progress", 1.0f);
                break;
            case loading:
                json.put("state", ResourceDownloadState.loading.toString());
                json.put("progress", mProgress);
                break;
            case error:
                json.put("state", ResourceDownloadState.error.toString());
                break;
        }

        if (mDisplayDownloaded != null) {
            json.put("downloaded", mDisplayDownloaded);
        }

        return json;
    }
}
