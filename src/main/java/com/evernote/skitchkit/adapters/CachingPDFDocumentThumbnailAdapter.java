/*
 * Extends a caching PDF thumbnail adapter so each page thumbnail also gets that page's markup from
 * a multipage document. getView inflates a preview layout when no view is recycled, and
 * refreshThumbnail maps the list position, through the filtered list when filtering is on, to a
 * one-based page number. The document is only swapped on the main thread through a shared handler,
 * followed by a data-set-changed notice so that visible thumbnails redraw.
 */
package com.evernote.skitchkit.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.pdf.adapters.CachingPDFThumbnailAdapter;
import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;

/**
 * A thumbnail adapter that draws the markup of a multipage document over each page thumbnail.
 */

public class CachingPDFDocumentThumbnailAdapter extends CachingPDFThumbnailAdapter {

    /**
     * Static, so every adapter instance posts through the same main-looper handler.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    public SkitchMultipageDomDocument mMultipageDocument;

    /**
     * @param context Context to use for creating views
     */
    public CachingPDFDocumentThumbnailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return super.getView(position,
                convertView == null
                ? LayoutInflater.from(getContext()).inflate(R.layout.skchk_pdf_doc_page_preview, viewGroup, false)
                : convertView,
                viewGroup);
    }

    @Override
    public void refreshThumbnail(View view, int position) {
        super.refreshThumbnail(view, position);
        SkitchedPDFThumbnailView thumbnailView = (SkitchedPDFThumbnailView) view.findViewById(android.R.id.background);

        int index = position;

        if (isFiltered()) {
            // When a filter is active, the position indexes the filtered list, whose entries are
            // used as the zero-based page indices. For example, position 0 holding 4 gives page 5.
            index = (Integer) getFilteredList().get(position);
        }

        int pageNum = index + 1; // index 0 is page '1' so pageNum = index + 1
        if(mMultipageDocument != null) {
            thumbnailView.setDocument(mMultipageDocument.getPage(pageNum));
        } else {
            // Clearing the markup keeps a recycled view from showing a drawing from another page.
            thumbnailView.setDocument(null);
        }

    }

    public SkitchMultipageDomDocument getMultipageDocument() {
        return mMultipageDocument;
    }

    public void setMultipageDocument(SkitchMultipageDomDocument multipageDoc) {
        setMultipageDocumentOnUIThread(multipageDoc);
    }

    public final void setMultipageDocumentOnUIThread(final SkitchMultipageDomDocument multipageDoc) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mMultipageDocument = multipageDoc;
                notifyDataSetChanged();
            }
        });
    }

}
