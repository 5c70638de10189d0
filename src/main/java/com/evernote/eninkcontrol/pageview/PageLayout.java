package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Page layout helper class. Computes page and notebook rects and the transform matrices
 * for a view of a given size.
 * <p>
 * Each time the view or document size changes, caller must reinit this instance by recalcLayout() call.
 */
public abstract class PageLayout {
    public static final String TAG = "PageLayout";
    public static final boolean DEBUG = false;
    public static final boolean LEFT_TOP_ORIGIN = true;

    public enum PointOver {
        ptOverPage,
        ptOverOutLeft,
        ptOverOutRight,
        ptOverOutUp,
        ptOverOutDown,
        ptOverUnknown,
    }

    /** Key of the page settings rect in the custom rects map */
    public static final String PAGE_SETTINGS_RECT = "PageLayout:PageSettingsRect";
    public static final String PAGE_TOOLS_RECT = "PageLayout:PageToolsRect";
    public static final String PAGE_UNDOS_RECT = "PageLayout:PageUndosRect";

    /** Rects are always given in left-top coordinates */
    public static boolean isTopLeftOrigin() {
        return true;
    }

    /** Resource id - draw flat background of the page */
    public int _bgrResId;

    /** Optional resource id - some texture to fill page background */
    public int _paperTexId = R.raw.lined_texture;

    /** UV offset for _paperTexId texture when drawing background */
    public PURectF _bgrPatchTextureOffset = new PURectF();

    /** Offset of the background patch relative to the notebook rect */
    public PURectF _bgrPatchGLOffset = new PURectF();

    
    /** View rect of the notebook (page together with template margins) */
    public Rect _notebookRect = new Rect();

    /** View rect of the page */
    public Rect _pageRect = new Rect();

    /** View size used for the last layout */
    public int _viewWidth = -1;
    public int _viewHeight = -1;

    /** Named rects supplied by the template, converted to view coordinates */
    public Map<String, Rect> _customRects = new HashMap<String, Rect>();

    /** Page size in document units */
    public PUSizeF _docSize = new PUSizeF(); 
   
    /** Document units per view pixel */
    public float _pixelSize;


    /** Page size in view pixels, portrait orientation */
    public int _portraitHeight;
    public int _portraitWidth;
    public boolean _bLandscape;

    // transformation matrices:
    public Matrix _pageToViewMatrix = new Matrix();
    public Matrix _viewToPageMatrix = new Matrix();
    public Matrix _bitmapToViewMatrix = new Matrix();
    public Matrix _pageToBitmapMatrix = new Matrix();


    /** 
     * Layout type, set internally by subclasses
     */
    public int _stretchType = TYPE_WHOLE_PAGE_ONSCREEN;  //default mode, set internally by subclasses
    public float _maxViewsPerScroll = 2;                 //default mode, set internally by subclasses
    public boolean _fixedPageOrientation = true;         //default mode, set internally by subclasses
    public static final int TYPE_WHOLE_PAGE_ONSCREEN = 1;
    public static final int TYPE_MATCH_VIEW_WIDTH = 2;


    public Context _context;


    public PageLayout(Context context) {
        _context = context;
    }

    /** Shrinks the given page size by the template margins */
    public void adjustPageSizeToMatchView(PUSizeF pageSize, boolean useLandscape) {
        Point sizeToUse = new Point();
        Rect realMargins = new Rect();
        setTemplateRectsAndBgrId(useLandscape, sizeToUse, realMargins, new Rect(), null);

        final int mR = sizeToUse.x - realMargins.right;
        final int mB = sizeToUse.y - realMargins.bottom;
        pageSize.x -= (float) (realMargins.left + mR);
        pageSize.y -= (float) (realMargins.top + mB);
    }

    public boolean isFixedPageOrientation() {
        return _fixedPageOrientation;
    }

    /**
     * The copy is deep: each Rect is duplicated, and null values are kept as null.
     */
    public Map<String, Rect> getCustomRectsCopy() {
        Map<String, Rect> copiedRects = new HashMap<String,Rect>();
 
        Set<String> keys = _customRects.keySet();   // get a set of the entries 
        Rect rect;  
        for( String key : keys){
            rect = _customRects.get(key);
            if (rect != null) {
                rect = new Rect(rect);
            }
            copiedRects.put(key, rect);
        } 
        return copiedRects;
    }


    /** Recomputes rects and matrices for the given document and view sizes */
    public boolean recalcLayout(float docWidth, float docHeight, int viewWidth, int viewHeight, boolean useLandscape) {
        PUSizeF docSize = new PUSizeF(docWidth, docHeight);
        // nothing changed
        if (useLandscape == _bLandscape && viewWidth == _viewWidth && viewHeight == _viewHeight && docSize.equals(_docSize)) {
            return true;
        }
  
        Point sizeToUse = new Point();
        Rect realMargins = new Rect();
        Rect paperMargins = new Rect();
        // Subclasses may set _stretchType, _maxViewsPerScroll and _fixedPageOrientation here, so
        // this call must come before those fields are read below.
        setTemplateRectsAndBgrId(useLandscape, sizeToUse, realMargins, paperMargins, _customRects);

        // Without a fixed orientation the page is always laid out in portrait.
        if (!_fixedPageOrientation) useLandscape = false;

        
        final int templW = sizeToUse.x;
        final int templH = sizeToUse.y;
        final int mL = realMargins.left;
        final int mT = realMargins.top;
        final int mR = templW - realMargins.right;
        final int mB = templH - realMargins.bottom;


        // #########   Calculate the page rect inside the view margins.
        int pW;     
        int pH;
        float scDiv;

        Rect pageRect = new Rect();
        if (_stretchType != TYPE_MATCH_VIEW_WIDTH)
        {
            // the whole page fits the view
            pageRect.set(mL, mT, viewWidth - mR, viewHeight - mB);
            if (useLandscape) {
                // In landscape the page is rotated, so its width runs along the view height.
                pW = pageRect.height();        
            }
            else {
                pW = pageRect.width();
            }

            if (useLandscape) {
                pH = pageRect.width();
            }
            else {
                pH = pageRect.height();
            }

            // The page aspect ratio is compared with the area's ratio. A relatively wider page is
            // limited by width, otherwise by height. For example, an 800x1000 area and an 8.5x11
            // page (0.773 < 0.8) give pW = 773 and scDiv = 1000/11, about 90.9 pixels per unit.
            if (docSize.width() / docSize.height() > (float) pW / pH) {
                pH = (int) ((float) pW * docSize.height() / docSize.width() + 0.5f);
                scDiv = (float) pW / docSize.width();
                if (useLandscape) {
                    pageRect.left = pageRect.right - pH;
                }
                else {
                    pageRect.top = pageRect.bottom - pH;
                }
            }
            else {
                pW = (int) ((float) pH * docSize.width() / docSize.height() + 0.5f);
                scDiv = (float) pH / docSize.height();
                if (useLandscape) {
                    pageRect.top = pageRect.bottom - pW;
                }
                else {
                    pageRect.right = pageRect.left + pW;
                }
            }
        }
        else
        {
            // the page matches the view width
            pageRect.set(mL, mT, viewWidth - mR, viewHeight - mB);
            if (useLandscape) 
            {
                // in landscape the page height matches the view width
                pH = pageRect.width();
                scDiv = pH / docSize.height();
                
                pW = (int) ((float)pH * docSize.width() / docSize.height());
                pageRect.bottom = pageRect.top + pW;
            }
            else 
            {
                pW = pageRect.width();

                pH = (int) (pW * docSize.height() / docSize.width());
                // if the page is too high, shrink it to at most _maxViewsPerScroll view heights
                if ((_maxViewsPerScroll > 0) && (pH + mT + mB > _maxViewsPerScroll * viewHeight)) {
                    float desiredHeight = _maxViewsPerScroll * viewHeight;
                    pW = (int) (desiredHeight / (pH + mT + mB) * pW);
                    int k = (viewWidth - mR - pW) / 2;
                    pageRect.left = k;
                    pageRect.right = k + pW;

                    pH = (int) (pW * docSize.height() / docSize.width());
                }

                scDiv = pW / docSize.width();

                pageRect.bottom = pageRect.top + pH;
            }            
        }


        // pageSize not includes templMargins, so we must still add them
        _portraitHeight = pH;
        _portraitWidth = pW;

        // The notebook rect is the page rect grown by the template margins.
        _notebookRect.set(
            pageRect.left - mL,
            pageRect.top - mT,
            pageRect.right + mR,
            pageRect.bottom + mB);

        // turn template rel custom rects to abs view
        int bL = _notebookRect.width() - templW;
        int bT = _notebookRect.height() - templH;
        _pageRect.set(pageRect);

        for (Rect rect : _customRects.values()) {
            convertTemplateRectToViewRect(rect, paperMargins, bL, bT);

            // rects in the lower half are moved up by the notebook height
            if (rect.top > _notebookRect.height() / 2)
                rect.offsetTo(rect.left, rect.top - _notebookRect.height());
        }

        // calc patch textures, etc..
        Rect innerPatchRect = new Rect( 
            paperMargins.left,
            paperMargins.top,
            templW - paperMargins.right,
            templH - paperMargins.bottom);


        // uv-offsets for bitmap texture :
        _bgrPatchTextureOffset.left = (float) innerPatchRect.left / templW;
        _bgrPatchTextureOffset.right = (float) innerPatchRect.right / templW;
        _bgrPatchTextureOffset.top = (float) innerPatchRect.top / templH;
        _bgrPatchTextureOffset.bottom = (float) innerPatchRect.bottom / templH;

        // offsets for whole-page transform
        int exW = _notebookRect.width();
        int exH = _notebookRect.height();

        
        // The inner patch edges are placed in the notebook rect and divided by the notebook
        // size.
        _bgrPatchGLOffset.left = (float) innerPatchRect.left / exW;
        _bgrPatchGLOffset.right = (float) (exW - paperMargins.right) / exW;
        _bgrPatchGLOffset.top = (float) innerPatchRect.top / exH;
        _bgrPatchGLOffset.bottom = (float) (exH - paperMargins.bottom) / exH;
            

        
        _bLandscape = useLandscape;
        _viewWidth = viewWidth;
        _viewHeight = viewHeight;
        _docSize.set(docSize);


        // #########  now calc matrices for each transform combination :

        //  _pageToBitmap...
        _pageToBitmapMatrix.reset();
        // The y axis is flipped and shifted by pH, so document y=0 lands on the bitmap's bottom
        // row and y grows upward.
        _pageToBitmapMatrix.postScale(scDiv, -scDiv);
        _pageToBitmapMatrix.postTranslate(0, pH);

        
        if (useLandscape) {
            _pageToViewMatrix.reset();
            // Scale with flip, rotate by -90 and translate: document (0,0) maps to the page rect's
            // bottom-right corner. Document x then runs up and document y runs left.
            _pageToViewMatrix.postScale(scDiv, -scDiv);
            _pageToViewMatrix.postRotate(-90);
            _pageToViewMatrix.postTranslate(pageRect.right, pageRect.bottom);
            _pageToViewMatrix.invert(_viewToPageMatrix);
        
            _bitmapToViewMatrix.reset();
            _bitmapToViewMatrix.postRotate(-90);
            _bitmapToViewMatrix.postTranslate(_pageRect.left, _pageRect.bottom);
        }
        else {
            _pageToViewMatrix.reset();
            // Portrait has no flip: document (0,0) maps to the page rect's top-left and y grows
            // downward.
            _pageToViewMatrix.postScale(scDiv, scDiv);
            _pageToViewMatrix.postTranslate(_pageRect.left, _pageRect.top);
            _pageToViewMatrix.invert(_viewToPageMatrix);

            _bitmapToViewMatrix.reset();
            _bitmapToViewMatrix.postTranslate(_pageRect.left, _pageRect.top);
        }

        // page rect with its top measured from the view bottom
        _pageViewport.set(_pageRect);
        // The viewport's top is measured from the view bottom. For example, a view height of 1000
        // and a page bottom of 900 give a top of 100.
        _pageViewport.offsetTo(_pageRect.left, _viewHeight - _pageRect.bottom);

        // Document units per view pixel, roughly 1/scDiv apart from rounding. A zero
        // _portraitHeight makes this infinite or NaN.
        _pixelSize = _docSize.height() / _portraitHeight; 


        return true;
    }

    /**
     * Vertical tests come first, so points off a corner report up or down. Rect.contains excludes
     * the right and bottom edges, so a point exactly on those edges yields ptOverUnknown.
     */
    public PointOver getViewPointOver(int x, int y) {
        if (_pageRect.contains(x, y)) return PointOver.ptOverPage;
        else {
            if (y < _pageRect.top) return PointOver.ptOverOutUp;
            else
            if (y > _pageRect.bottom) return PointOver.ptOverOutDown;
            else
            if (x < _pageRect.left) return PointOver.ptOverOutLeft;
            else
            if (x > _pageRect.right) return PointOver.ptOverOutRight;
            else return PointOver.ptOverUnknown;
        }
    }


    /**
     * Fills the template size, margins and custom rects, and sets _bgrResId. Any output argument
     * may be null.
     */
    public abstract void setTemplateRectsAndBgrId(boolean isLandscape, Point outTemplateSize, Rect outRealMargins, Rect outPaperMargins, Map<String, Rect> outCustomRects);

    // shift template rect edges lying beyond the margins by the size difference and move the rect into view coordinates
    public void convertTemplateRectToViewRect(Rect rect, Rect templMargins, int bL, int bT) {
        // An empty rect is left as is and is not moved into view coordinates either.
        if (rect.isEmpty()) {
            return;
        }

        // Both horizontal edges are compared against the left margin, and both vertical edges
        // against the top margin.
        if (rect.left > templMargins.left) {
            rect.left += bL;
        }

        if (rect.right > templMargins.left) {
            rect.right += bL;
        }

        if (rect.top > templMargins.top) {
            rect.top += bT;
        }

        if (rect.bottom > templMargins.top) {
            rect.bottom += bT;
        }


        rect.offset(_notebookRect.left, _notebookRect.top);
    }


    public String toString() {
        String s = String.format(Locale.US , "PageLayout: \n pixelsize=%.02f  portrait={%d,%d}\n" +
        " viewSize={%d,%d}\n" + " pageRect={%d,%d,%d,%d}\n" + 
        "  notebookRect={%d,%d,%d,%d}\n" + "  docSize={%.02f,%.02f}",
            _pixelSize,
            //
            _portraitWidth, _portraitHeight,
            //
            _viewWidth, _viewHeight,
            //
            _pageRect.left, _pageRect.top, _pageRect.right, _pageRect.bottom,
            //
            _notebookRect.left, _notebookRect.top, _notebookRect.right, _notebookRect.bottom,
            //
            _docSize.width(), _docSize.height());    
        return s;
    }

    //###############################
    //###### INTERNAL FIELDS
   /** Page rect with its top measured from the bottom of the view */
   public Rect _pageViewport = new Rect(); 

}
