/*
 * Attaches a drag listener to a view that accepts a drag only when its description offers one of
 * the given mime types. On a drop, each clip item becomes a ClipData of URI, text and mime type
 * for the SupportOnDragListener, and the listener's answer becomes the drop result. Before any URI
 * is read, drop permissions are requested from the activity found by unwrapping the view's
 * context.
 */
package com.evernote.util.ossupport;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag and drop into a view: accepts drags that offer one of the given mime types and hands the
 * items of a drop to a SupportOnDragListener.
 */
public class OnDragListenerHelper {

    /**
     * One dropped item: a URI (with its mime type) and/or text.
     */
    public static class ClipData {
        public final Uri uri;
        public final CharSequence text;
        public final String mimeType;

        public ClipData(Uri uri, CharSequence text, String mimeType) {
            this.uri = uri;
            this.text = text;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return "ClipData{uri=" + uri + ", text=" + text + ", mimeType=" + mimeType + "}";
        }
    }

    public static void setOnDragListener(final View view, final SupportOnDragListener listener, final String[] mimeTypes) {
        // A null view gets no listener and raises no error.
        if (view == null) {
            return;
        }
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Returning false here makes the system send this view no further events
                        // for the drag, including the drop.
                        return accepts(event.getClipDescription(), mimeTypes);
                    case DragEvent.ACTION_DROP:
                        return listener.onDropEvent(getItems(v.getContext(), event));
                    default:
                        // Other actions are acknowledged so the drag continues.
                        return true;
                }
            }
        });
    }

    static boolean accepts(ClipDescription description, String[] mimeTypes) {
        // A drag without a description is refused.
        if (description == null) {
            return false;
        }
        for (String mimeType : mimeTypes) {
            if (description.hasMimeType(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The items of the drop. URIs from another app need the drop permission, asked for from the
     * activity; their mime type comes from the content resolver.
     */
    static List<ClipData> getItems(Context context, DragEvent event) {
        android.content.ClipData clip = event.getClipData();
        List<ClipData> items = new ArrayList<>();
        if (clip == null) {
            // A drop without clip data yields an empty list, which the listener still receives.
            return items;
        }
        Activity activity = findActivity(context);
        if (activity != null) {
            // Requested before any URI is resolved so the content resolver may read URIs from
            // other apps; without an activity, no request is made.
            activity.requestDragAndDropPermissions(event);
        }
        ClipDescription description = clip.getDescription();
        String clipMimeType = description != null && description.getMimeTypeCount() > 0 ? description.getMimeType(0) : null;
        for (int i = 0; i < clip.getItemCount(); i++) {
            android.content.ClipData.Item item = clip.getItemAt(i);
            Uri uri = item.getUri();
            String mimeType = uri != null ? context.getContentResolver().getType(uri) : null;
            // The resolver's type for the URI wins; text-only items and URIs of unknown type fall
            // back to the clip's first mime type, which may be null.
            items.add(new ClipData(uri, item.getText(), mimeType != null ? mimeType : clipMimeType));
        }
        return items;
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check sits inside the loop; the walk ends
        // with null at a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
