/*
 * Keeps a collapsible color-and-size menu in step with a shared SkitchViewState. setViewState
 * registers the container as an Observer of that state, and each state notification reaches
 * update, which re-reads the state through setToViewState and then hides the menu during
 * full-screen text editing, while a stamp node is active, or while cropping. Picking a color dot
 * writes the color into the state, calls the control listener's no-backstack color callback, and
 * redraws the selected indicator as a filled circle in the new color. While mReadOnlyMode is set,
 * show() does nothing, so only exitReadOnlyMode lets the menu reappear through show().
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Canvas config view for setting the color and size of nodes
 */
public class AttributeCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer, ContainerControls
{
    
    /**
     * Receives onColorChangedNoBackstack after a color dot is picked; it may be null, and that
     * case is checked before each call.
     */
    public SkittleMenuControlListener mControlListener;
    /**
     * Observed state; swap it only through setViewState so the observer registration moves from
     * the old state to the new one.
     */
    public SkitchViewState mViewState;
    
    /**
     * When true, show() does nothing, so neither tool switches nor state updates can make the menu
     * visible.
     */
    public boolean mReadOnlyMode = false;

    public AttributeCanvasConfigCollapsibleContainer(Context context)
    {
        super(context);
        initViewIdsInContainer();
    }
    

    public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet set)
    {
        super(context, set);
        initViewIdsInContainer();
    }

    public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet set, int style)
    {
        super(context, set, style);
        initViewIdsInContainer();
    }

    /**
     * The size dot is listed first, followed by the color dots in layout order; the ids and layout
     * are handed over before init() runs, and the expand direction and other flags are set after
     * it.
     */
    public void initViewIdsInContainer() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.size_dot);
        ids.add(R.id.pink_color_dot);
        ids.add(R.id.red_color_dot);
        ids.add(R.id.orange_color_dot);
        ids.add(R.id.yellow_color_dot);
        ids.add(R.id.green_color_dot);
        ids.add(R.id.blue_color_dot);
        ids.add(R.id.white_color_dot);
        ids.add(R.id.black_color_dot);
        setViewId(R.layout.skchk_color_canvas_config_view);
        setViewIds(ids);
        init();
        // Grows horizontally in landscape on a non-tablet and vertically otherwise, the opposite
        // of the pen and shape submenus.
        if (isLandscapeNotTablet()) {
            setIsExpandVertically(false);
        } else {
            setIsExpandVertically(true);
        }
        setIsSubMenu(false);
        setGrowRight(true);
        setSelectOnMove(true);
        setDontReorderViews(true);
        setFirstAlwaysVisible(true);
    }

    @Override
    public void openMenu() {
    }

    @Override
    public void refreshViewState() {
        setToViewState();
    }

    /** Update the selected color indicator based on the view state */
    @Override
    public void setSelectedIndicator() 
    {
        // The indicator view may be missing from the hierarchy and the state may not be set yet;
        // either case returns without drawing anything.
        CanvasConfigView selectedView = (CanvasConfigView)findViewById(R.id.selected_color_size_dot);
        // Possible to have a null view here, yikes
        if (selectedView==null ||getViewState()==null)
        {
        	return;
        }
        // The size drawable supplies only the bitmap dimensions; its own image is never drawn.
        final Drawable d = getDrawableForSize(getViewState().getCurrentSize());
        final int imageWidth = d.getIntrinsicWidth();
        final int imageHeight = d.getIntrinsicHeight();
        Canvas c = new Canvas();
        Bitmap b = BitmapUtil.loadBitmap("AttributeCanvasConfigCollapsibleContainer", imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
        c.setBitmap(b);
        
        Path p = new Path();
        Paint selectorPaint = new Paint();
        selectorPaint.setAntiAlias(true);
        
        // The circle is centered with a radius of half the width, so a 40x40 drawable gives a
        // 40-pixel disc; if the width exceeded the height, the top and bottom of the circle would
        // fall outside the bitmap.
        p.addCircle((float)imageWidth / 2, (float) imageHeight / 2, (float ) imageWidth / 2, Path.Direction.CW);
        p.close(); 
        
        // setToViewState defaults a null color to pink before it reaches this call.
        selectorPaint.setColor(getViewState().getCurrentlySelectedColor().argb());
        
        c.drawPath(p, selectorPaint);
        
        selectedView.setImageBitmap(b);
    }

    /** Get a drawable for a given size */
    public final Drawable getDrawableForSize(SkitchSize size) {
        // Each size maps to the drawable one name smaller (SMALL to extrasmall, MEDIUM to small,
        // up to XXLARGE to extralarge); any unlisted value falls back to the medium drawable, and
        // a null size throws NullPointerException from the switch.
        switch (size)
        {
            case SMALL:
                return (getResources().getDrawable(R.drawable.skchk_extrasmall));
            case MEDIUM:
                return (getResources().getDrawable(R.drawable.skchk_small));
            case LARGE:
                return (getResources().getDrawable(R.drawable.skchk_medium));
            case XLARGE:
                return (getResources().getDrawable(R.drawable.skchk_large));
            case XXLARGE:
                return (getResources().getDrawable(R.drawable.skchk_extralarge));
            default:
                return (getResources().getDrawable(R.drawable.skchk_medium));
        }
        
    }

    @Override
    public void setStateChangedListener(SkittleMenuControlListener listener) {
        mControlListener = listener;
    }
    
    public SkittleMenuControlListener getStateChangedListener() {
        return mControlListener;
    }

    public SkitchViewState getViewState() {
        return mViewState;
    }

    /** 
     * Sets the view to the selected color, defaults the color to pink when none is set, and shows / hides 
     * based on which tool is selected
     */
    public void setToViewState() 
    {
        // Without a state there is nothing to display.
        if (mViewState==null)
        {
            return;
        }
        if (mViewState.getCurrentlySelectedColor()==null)
        {
            // The pink default is written into the shared state itself, not only into this view.
            mViewState.setCurrentlySelectedColor(SkitchColor.PINK);
        }
        // set the view itself to the color (just gets the child)
        setViewToSelectedById(R.id.selected_color_size_dot);
        // Show or do not show the view based on whether the selected tool has attributes (color or size)
        switch(mViewState.getCurrentlySelectedTool())
        {
            // Tools that take a color or size show the menu, PIXELATOR and STAMP hide it, and any
            // other tool leaves visibility unchanged; show() still has no effect in read-only
            // mode.
            case ARROW:
                show();
                break;
            case TEXT:
                show();
                break;
            case LINE:
                show();
                break;
            case RECTANGLE:
                show();
                break;
            case ROUND_RECT:
                show();
                break;
            case CIRCLE:
                show();
                break;
            case PIXELATOR:
                hide();
                break;
            case MARKER:
                show();
                break;
            case PEN:
                show();
                break;
            case STAMP:
                hide();
                break;
            default:
                break; // ignore others
        }
        // Drawn last so the indicator reflects a color that may have just been defaulted above.
        setSelectedIndicator();
    }
    
    /** Changes the color to the color we just selected from the menu */
    @Override
    public void setToolTypeToSelectedViewId(int viewId, boolean animated) {
        // don't let an invalid state break selecting a color, just ignore if state isn't set
        if (mViewState!=null)
        {
            // An id that matches no color dot, such as the size dot, changes no color but still
            // notifies the listener and redraws the indicator.
            if (viewId==R.id.pink_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.PINK);
            }
            else if (viewId==R.id.red_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.RED);
            }
            else if (viewId==R.id.orange_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.ORANGE);
            }
            else if (viewId==R.id.yellow_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.YELLOW);
            }
            else if (viewId==R.id.green_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.GREEN);
            }
            else if (viewId==R.id.blue_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.BLUE);
            }
            else if (viewId==R.id.white_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.WHITE);
            }
            else if (viewId==R.id.black_color_dot) 
            {
                mViewState.setCurrentlySelectedColor(SkitchColor.BLACK);
            }
            // The no-backstack callback is used, so with SimpleSkittleMenuControlListener this
            // pick recolors the active node without adding an undo entry.
            if (mControlListener!=null)
            {
                mControlListener.onColorChangedNoBackstack();
            }
            setSelectedIndicator();
        }
    }

    @Override
    public void setViewState(SkitchViewState initialState) {
        // Views are initialized before setToViewState below reads the new state into them.
        initViews();
        // Detaching from the old state first stops it from driving this menu; passing null leaves
        // the container unobserved, and setToViewState then returns early.
        if (mViewState!=null)
        {
            mViewState.deleteObserver(this);
        }
        mViewState = initialState;
        if (mViewState!=null)
        {
            mViewState.addObserver(this);
        }
        setToViewState();
    }

    @Override
    public void show() 
    {
        if (!mReadOnlyMode) 
        {
            setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void hide() 
    {
        // Unlike show, this ignores read-only mode; INVISIBLE keeps the menu's layout space.
        setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void update(Observable observable, Object data) 
    {
        // Notifications from any other Observable are ignored.
        if (observable == mViewState)
        {
            // The later checks can override this branch: for example, with the pen tool selected
            // while cropping, show() runs first and then hide() wins, so the menu ends up hidden.
            if (mViewState.isEditingTextFullScreen()) 
            {
                setToViewState();
                dismissAllControls();
                hide();
            }
            else
            {
                show();
                setToViewState();
            }
            if (mViewState.hasActiveNode() && mViewState.getActiveNode() instanceof SkitchDomStamp) 
            {
                hide();
            }
            if (mViewState.isCropping())
            {
                dismissAllControls();
                hide();
            }
        }
    }

    @Override
    public void dismissAllControls()
    {
        // toggleOpened flips the state, so it is called only when the menu is open.
        if (getOpenedState())
        {
            toggleOpened();
        }
    }
    
    public void setToReadOnlyMode()
    {
        mReadOnlyMode = true;
        hide();
    }
    
    public void exitReadOnlyMode()
    {
        // The flag must be cleared before show(), or show() would return without making the menu
        // visible.
        mReadOnlyMode = false;
        show();
    }
    
}
