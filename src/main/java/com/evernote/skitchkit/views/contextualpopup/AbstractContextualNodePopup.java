package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Base for popups attached to a DOM node. The constructor inflates the layout resource straight
 * into this FrameLayout, so each subclass's views exist as soon as super() returns.
 */
public abstract class AbstractContextualNodePopup extends FrameLayout implements ContextualNodePopup
{
    public int mResId;
    public SkitchViewState mViewState;

    public AbstractContextualNodePopup(Context context, int resId)
    {
        super(context);
        mResId = resId;
        // init() runs inside the superclass constructor, so onPostInflate() runs before any
        // subclass field is assigned. Subclasses must not read their own node fields there.
        init();
    }

    /**
     * Inflates the layout and calls onPostInflate, which subclasses implement
     * to configure the listeners of any views in the inflated layout.
     */
    private void init()
    {
        LayoutInflater.from(getContext()).inflate(mResId, this);
        onPostInflate();
    }
    
    public SkitchViewState getViewState()
    {
        return mViewState;
    }
    
    public void setViewState(SkitchViewState viewState)
    {
        mViewState = viewState;
    }

    /**
     * Called by init() right after the layout is inflated. Subclasses can
     * configure their views by looking them up with findViewById.
     */
    public abstract void onPostInflate();

    /**
     * Changes the visuals of the popup so that the arrow/caret faces upward
     * rather than downward. Called when the popup does not fit above its
     * anchor and is shown below it instead.
     */
    public abstract void flipUpsideDown();
    
    /**
     * ContextualStampPopup returns false and ContextualTextPopup returns true.
     */
    public abstract boolean isMeasuredToDisplayMedium();
}
