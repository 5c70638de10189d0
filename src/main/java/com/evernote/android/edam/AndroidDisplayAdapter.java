/*
 * Supplies the icon URIs and caption strings used when attachments in a note are rendered. The
 * mime type drives every answer. Audio and video get play icons and clip labels, the to-do mime
 * types get checkbox icons, and archives get an archive icon. Anything else falls back to a
 * generic attachment or open icon. Display text prefers the filename over alt text, and for media
 * it drops a leading name segment using a pattern compiled once per instance. The context is used
 * only to load localized label strings.
 */
package com.evernote.android.edam;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.enml.DisplayAdapter;
import com.evernote.util.MimeUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @see com.evernote.enml.DisplayAdapter
 */
public class AndroidDisplayAdapter implements DisplayAdapter {

    public static Logger LOGGER = Logger.getLogger("AndroidDisplayAdapter");

    public Context mContext;

    public AndroidDisplayAdapter(Context context) {
        mContext = context;

        // The pattern is read from the mutable static field at construction time, so changing
        // AUDIO_NAME_PATTERN later affects only adapters created afterwards.
        mMediaDefaultNamePattern = Pattern.compile(AUDIO_NAME_PATTERN);
    }

    /**
     * Each icon is a content-provider URI returned as a plain string, so the renderer can
     * reference it without loading any drawable.
     */
    public static final String AUDIO_ICON = "content://com.obnevio.everconnection.yinxiangprovider/audioicon";
    public static final String VIDEO_ICON = "content://com.obnevio.everconnection.yinxiangprovider/videoicon";
    public static final String PLAY_ICON = "content://com.obnevio.everconnection.yinxiangprovider/playicon";
    public static final String EDIT_ICON = "content://com.obnevio.everconnection.yinxiangprovider/editicon";
    public static final String OPEN_ICON = "content://com.obnevio.everconnection.yinxiangprovider/openicon";
    public static final String ATTACHMENT_ICON = "content://com.obnevio.everconnection.yinxiangprovider/attachmenticon";
    public static final String OVERFLOW_ICON = "content://com.obnevio.everconnection.yinxiangprovider/overflowicon";
    public static final String ARCHIVE_ICON = "content://com.obnevio.everconnection.yinxiangprovider/archiveicon";
    public static final String TODO_ICON_CHECKED = "content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_checked";
    public static final String TODO_ICON_UNCHECKED = "content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_unchecked";

    /**
     * The checks are case-insensitive prefix tests applied in a fixed order, and the first match
     * wins. A null or empty mime type, or one that matches nothing, gets the generic attachment
     * icon. For example, "Video/MP4" gives VIDEO_ICON.
     */
    public static String getResourceIconStatic(String mimeType) {
        if (mimeType != null && mimeType.length() > 0) {
            if (mimeType.toLowerCase().startsWith("audio")) {
                return AUDIO_ICON;
            }
            if (mimeType.toLowerCase().startsWith("video")) {
                return VIDEO_ICON;
            }

            if (mimeType.toLowerCase().startsWith("en-todo/checked")) {
                return TODO_ICON_CHECKED;
            }
            if (mimeType.toLowerCase().startsWith("en-todo/unchecked")) {
                return TODO_ICON_UNCHECKED;
            }

            // The archive test runs only after the audio, video and to-do prefixes have failed.
            if (MimeUtil.isArchive(mimeType)) {
                return ARCHIVE_ICON;
            }
        }

        return ATTACHMENT_ICON;
    }

    /**
     * Audio and video both map to the play icon. The edit icon is returned only when forMobile is
     * true and MimeUtil reports the type as editable, with no context passed. Every other case,
     * including a null or empty mime type, gets the open icon.
     */
    public static String getDefaultActionIconStatic(String mimeType, boolean forMobile) {
        if (mimeType != null && mimeType.length() > 0) {
            if (mimeType.toLowerCase().startsWith("audio")) {
                return PLAY_ICON;
            }

            if (mimeType.toLowerCase().startsWith("video")) {
                return PLAY_ICON;
            }

            if (forMobile && MimeUtil.canEditMimeType(null, mimeType)) {
                return EDIT_ICON;
            }
        }

        return OPEN_ICON;
    }

    public Pattern mMediaDefaultNamePattern = null;
    public static String AUDIO_NAME_PATTERN = "[^-]+-(.+)";

    @Override
    public String getResourceIcon(String mimeType, String altText) {
        return getResourceIconStatic(mimeType);
    }

    /**
     * Returns a single overflow icon for any non-empty mime type, and an empty array otherwise.
     */
    @Override
    public String[] getExtraIcons(String mimeType, String altText) {
        final ArrayList<String> extraIcons = new ArrayList<>();
        if (mimeType != null && mimeType.length() > 0) {
            extraIcons.add(OVERFLOW_ICON);
        }
        return extraIcons.toArray(new String[extraIcons.size()]);
    }

    @Override
    public String[] getResourceDisplayText(String mimeType, String altText, String filename) {
        if (filename != null) {
            altText = filename;
        }

        if (mimeType != null && mimeType.length() > 0) {
            if (mimeType.toLowerCase().startsWith("audio") ||
                    mimeType.toLowerCase().startsWith("video")) {

                // Strip the generated prefix from default media names
                Matcher nameMatcher = mMediaDefaultNamePattern.matcher(altText);
                // The pattern is unanchored, so find() matches the first non-hyphen run that is
                // followed by a hyphen. For example, "rec-Meeting" becomes "Meeting" and "a-b-c"
                // becomes "b-c", while a name with no hyphen is left as it is.
                if ( nameMatcher.find() ){
                    altText = nameMatcher.group(1);
                }

                // Audio is tested first; any other media that reached this branch gets the video
                // label.
                if (mimeType.toLowerCase().startsWith("audio")) {
                    return new String[]{altText, mContext.getResources().getString(R.string.audio_clip)};
                } else {
                    return new String[]{altText, mContext.getResources().getString(R.string.video_clip)};
                }
            } else {
                return new String[]{altText, mContext.getResources().getString(R.string.attachment_desc)};
            }
        }

        return new String[]{altText};
    }
}
