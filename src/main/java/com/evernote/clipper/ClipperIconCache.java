/*
 * Lazily loads the clipper's SVG icons into a shared static array, one slot per icon index, and
 * wraps a loaded icon as a draft resource.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.everconnection.R;

public class ClipperIconCache {
    public static final int ICON_CLIPPING = 0;
    public static final int ICON_CLIP_ERROR = 1;
    public static final int ICON_COUNT = 2;

    public static final SVGIconUtil.Icon[] ICONS = new SVGIconUtil.Icon[ICON_COUNT];
    public static final int[] RESOURCE_IDS = {
        R.raw.ic_clipping,
        R.raw.ic_clip_error,
    };

    /**
     * iconId must be from 0 to ICON_COUNT-1. For example, ICON_CLIP_ERROR (1) loads ic_clip_error
     * on its first call, and later calls return that cached icon.
     */
    public static SVGIconUtil.Icon getIcon(final Context context, final int iconId) {
        if (ICONS[iconId] == null) {
            ICONS[iconId] = SVGIconUtil.load(context, RESOURCE_IDS[iconId]);
        }

        return ICONS[iconId];
    }

    public static DraftResource makeResource(final Context context, final int iconId) {
        final SVGIconUtil.Icon icon = getIcon(context, iconId);
        // The MIME type is always "image/png", whichever icon is used.
        return new DraftResource(icon.uri, icon.hash, "image/png", icon.size);
    }
}
