/*
 * A thumbnail list of PDF pages with a spinner header whose selection switches the adapter's
 * filter off (position 0) or on (position 1). Each constructor adds the spinner, and
 * setAnnotatedPageList hands a page list to the adapter's setFiltered. The list adapter must be a
 * CachingPDFThumbnailAdapter, since every use casts to that type.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evernote.pdf.adapters.CachingPDFThumbnailAdapter;
import com.evernote.pdf.views.PDFThumbnailListView;
import com.evernote.skitchkit.R;

import java.util.List;

public class SkitchPDFThumbnailView extends PDFThumbnailListView implements AdapterView.OnItemSelectedListener {

    public SkitchPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeader();
    }

    public SkitchPDFThumbnailView(Context context) {
        super(context);
        addHeader();
    }

    public SkitchPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addHeader();
    }
    public final void addHeader()
    {
        // The spinner entries come from the filtered_pages string array. Registering this view as
        // the listener makes selection changes drive the adapter's filter.
        Spinner spinner = new Spinner(getContext());
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.skchk_spinner_layout, android.R.id.text1, 
                getResources().getStringArray(R.array.filtered_pages));
        spinner.setAdapter(spinnerArrayAdapter);
        
        addHeaderView(spinner);
        
        spinner.setOnItemSelectedListener(this);

    }
    
    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int position,
            long id)
    {
        CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter)getAdapter();
        
        // Any position other than 0 or 1 keeps the current filter but still refreshes the list.
        // This method expects an adapter to be set.
        if (position == 0)
        {
            adapter.setFilter(false);
        }
        if (position == 1)
        {
            adapter.setFilter(true);
        }
        adapter.notifyDataSetChanged();
        
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> spinner)
    {
        // Do nothing
        
    }
    
    public void setAnnotatedPageList(List<Integer> pagesWithAnnotations)
    {
        CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter)getAdapter();
        // Ignored until an adapter is set.
        if (adapter != null)
        {
            adapter.setFiltered(pagesWithAnnotations);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter)getAdapter();
        if (adapter != null)
        {
            // Sets the producer's maximum view width to three quarters of the measured width; for
            // example, a width of 400 gives 300. The width is read before super.onMeasure, so it
            // comes from the previous measure pass and is 0 on the first pass.
            adapter.getPdfProducer().setMaxViewWidth((3*getMeasuredWidth())/4);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
