/*
 * Supplies rows of page thumbnails for a PDFProducer, and every row shares one
 * MultistageThumbnailCache. setPdfProducer has to run before rows are shown, because it fixes the
 * page count. When filtering is on, adapter positions map through a list of page indices, so the
 * row count, the page label and the thumbnail request all use the mapped page. getView clears each
 * recycled row's thumbnail before it may lazy-load the new page. It then highlights the row whose
 * page equals the selected page.
 */
package com.evernote.pdf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.MultistageThumbnailCache;
import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.R;

import java.util.List;

public class CachingPDFThumbnailAdapter extends BaseAdapter
{
    public final Context mContext;

    public int mPageCount;

    public PDFProducer mPdfProducer;

    public int mSelectedPage;

    public MultistageThumbnailCache mCache;

    public boolean mLoadNewThumbnails;
    
    /**
     * When true, positions are indices into mFilteredList rather than page numbers; setFilter
     * toggles it separately from setFiltered, which supplies the list.
     */
    public boolean mFiltered;
    
    public List<Integer> mFilteredList;

    public CachingPDFThumbnailAdapter(Context context)
    {
        mContext = context;
        mCache = new MultistageThumbnailCache(mContext);
        // Starts true, so rows load thumbnails unless a caller turns this off.
        mLoadNewThumbnails = true;
    }

    public final void clearThumbnail(View view)
    {
        PDFThumbnailView pdfThumbnailView = (PDFThumbnailView) view.findViewById(android.R.id.background);
        if (pdfThumbnailView == null)
        {
            return;
        }
        pdfThumbnailView.clearPage();
    }
    
    public Context getContext()
    {
        return mContext;
    }

    @Override
    public int getCount()
    {
        // Filtering with no list yet yields 0 rows; a filtered list of [2, 5] yields 2 rows
        // whatever the page count.
        if (mFiltered)
        {
            if (mFilteredList == null)
            {
                return 0;
            }
            else
            {
                return mFilteredList.size();
            }
        }
        else
        {
            return mPageCount;
        }
    }
    
    public List<Integer> getFilteredList()
    {
        return mFilteredList;
    }

    @Override
    public Object getItem(int position)
    {
        // We don't need this
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // We don't need this.
        return 0;
    }
    
    public PDFProducer getPdfProducer()
    {
        return mPdfProducer;
    }

    public int getSelectedPage()
    {
        return mSelectedPage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.skchk_pdf_page_preview, parent, false);
        }

        // Clearing first keeps a recycled row from showing the previous page's thumbnail, whether
        // or not a new load follows.
        clearThumbnail(convertView);
        if (mLoadNewThumbnails)
        {
            // Passes the raw position; refreshThumbnail applies the filter mapping itself.
            refreshThumbnail(convertView, position);
        }

        int actualPosition = position;
        if (mFiltered)
        {
            // With filter [2, 5], row 1 maps to page index 5 and is labelled 6.
            actualPosition = mFilteredList.get(position);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // Page indices are zero-based, while labels start at 1.
        textView.setText(String.valueOf(actualPosition + 1));

        View contentContainer = convertView.findViewById(android.R.id.content);

        if (actualPosition == mSelectedPage)
        {
            contentContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
        }
        else
        {
            contentContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        convertView.setTag(contentContainer);
        return convertView;
    }
    
    public boolean isFiltered()
    {
        return mFiltered;
    }

    public boolean isLoadNewThumbnails()
    {
        return mLoadNewThumbnails;
    }

    /**
     * Takes an adapter position, not a page index, and maps it through the filter. It hands the
     * shared cache to the view before the lazy load, so the load can use that cache.
     */
    public void refreshThumbnail(View view, int position)
    {
        if (mFiltered)
        {
            position = mFilteredList.get(position);
        }

        PDFThumbnailView pdfThumbnailView = (PDFThumbnailView) view.findViewById(android.R.id.background);

        if (pdfThumbnailView == null)
        {
            return;
        }

        pdfThumbnailView.setCache(mCache);
        pdfThumbnailView.lazyLoadPage(mPdfProducer, position);

    }
    
    public void setFilter(boolean filtered)
    {
        mFiltered = filtered;
    }
    
    public void setFiltered(List<Integer> filterList)
    {
        mFilteredList = filterList;
    }

    public void setLoadNewThumbnails(boolean loadNewThumbnails)
    {
        mLoadNewThumbnails = loadNewThumbnails;
    }

    /**
     * This method will set the data that is being provided by this object and read its page count.
     * 
     * @param pdfProducer The data that is being provided by this object.
     * @throws Exception
     */
    public void setPdfProducer(PDFProducer pdfProducer) throws Exception
    {
        mPdfProducer = pdfProducer;
        // The count is read once here; a later change in the producer's page count shows only
        // after this is called again.
        mPageCount = pdfProducer.getPageCount();
    }

    public void setSelectedPage(int selectedPage)
    {
        mSelectedPage = selectedPage;
    }
}
