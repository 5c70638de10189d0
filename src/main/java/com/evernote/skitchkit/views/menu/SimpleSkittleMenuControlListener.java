/*
 * Turns menu changes into edits of the active node and into analytics events, all driven by the
 * SkitchViewState in mViewState. onColorChanged, onSizeChanged and onColorAndSizeChanged first
 * track the change, then, when a node is active, apply the matching operation and push it onto the
 * undo stack if the operation asks for that. The NoBackstack variants apply the operation with no
 * tracking and no undo entry. Each callback does nothing when no state is set, and events are sent
 * only when the state holds a MarkupTracker.
 */
package com.evernote.skitchkit.views.menu;

import com.evernote.skitchkit.analytics.AnalyticsFactory;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.operations.SkitchColorAndSizeNodesOperation;
import com.evernote.skitchkit.operations.SkitchColorNodesOperation;
import com.evernote.skitchkit.operations.SkitchResizeNodesOperation;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Most of the menus need to be listenable, and this listener listens for changes to color, size, and tool
 * and applies the appropriate operation depending on the change (this applies to menu selection and view state changes
 * too
 */
public class SimpleSkittleMenuControlListener implements SkittleMenuControlListener {

    /**
     * Set through setState; while it is null, every callback does nothing.
     */
    public SkitchViewState mViewState;
    
    /** get the view state for the active skittle listener */
    public SkitchViewState getState() {
        return mViewState;
    }

    /** set the viewState for this listener */
    public void setState(SkitchViewState viewState) {
        this.mViewState = viewState;
    }
    
    /**
     * Throws NullPointerException when no state is set, so callers check isTrackerAvailable first.
     */
    public final MarkupTracker getTracker() throws NullPointerException {
        return mViewState.getMarkupTracker();
    }
    
    public final boolean isTrackerAvailable() {
        return (mViewState != null && mViewState.getMarkupTracker() != null);
    }

    @Override
    public void onColorChanged() 
    {
        if (mViewState!=null) 
        {
        	// The color string is built even when no color is selected; the event is sent only
        	// when a tracker exists and the color is non-null.
        	AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        	String colorString = analyticsFactory.getStringForColor(mViewState);
        	
        	if (isTrackerAvailable() && mViewState.getCurrentlySelectedColor() != null) {
        		getTracker().trackEvent(new TrackerEvent("canvas", "color_changed", colorString));
        	}
        	
            if (mViewState.hasActiveNode())
            {
                // The color comes from the state, not from a parameter, so the state must be
                // updated before this callback.
                SkitchColorNodesOperation operation = new SkitchColorNodesOperation(mViewState.getActiveNode(), mViewState.getCurrentlySelectedColor());
                operation.apply();
                // The operation is applied either way; this check decides only whether undo can
                // reverse it.
                if (operation.shouldAddToBackstack()) 
                {
                    mViewState.addOperationToUndoStack(operation);
                }
                // This second event records an interaction with the node, separate from the
                // menu-level event above.
                if (isTrackerAvailable() && mViewState.getCurrentlySelectedColor() != null) {
            		getTracker().trackEvent(new TrackerEvent("canvas", "object_interact", "color_changed"));
            	}
            }
        }
    }
    
    @Override
    public void onColorAndSizeChanged(SkitchColor color, SkitchSize size) {
    	if (mViewState!=null) 
        {
    		AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        	// The analytics strings read the state's color and size, while the operation below
        	// uses the color and size parameters.
        	String colorString = analyticsFactory.getStringForColor(mViewState);
        	String sizeString = analyticsFactory.getStringForSize(mViewState);
        	
        	// Both events need both color and size to be non-null; if either is missing, neither
        	// event is sent.
        	if (isTrackerAvailable() && mViewState.getCurrentlySelectedColor() != null && mViewState.getCurrentSize() != null) {
        		getTracker().trackEvent(new TrackerEvent("canvas", "color_changed", colorString));
        		getTracker().trackEvent(new TrackerEvent("canvas", "size_changed", sizeString));
        	}
        	
            if (mViewState.hasActiveNode())
            {
                SkitchColorAndSizeNodesOperation operation = new SkitchColorAndSizeNodesOperation(mViewState, color, size);
                operation.apply();
                if (operation.shouldAddToBackstack()) 
                {
                    mViewState.addOperationToUndoStack(operation);
                }
                // The two interaction events are checked separately, so either one may be sent
                // alone.
                if (isTrackerAvailable() && mViewState.getCurrentlySelectedColor() != null) {
            		getTracker().trackEvent(new TrackerEvent("canvas", "object_interact", "color_changed"));
            	}
            	if (isTrackerAvailable() && mViewState.getCurrentSize() != null) {
            		getTracker().trackEvent(new TrackerEvent("canvas", "object_interact", "size_changed"));
            	}
            }
        }
    }

    @Override
    public void onSizeChanged() {
        if (mViewState!=null) {
        	AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        	String sizeString = analyticsFactory.getStringForSize(mViewState);
        	
        	if (isTrackerAvailable() && mViewState.getCurrentSize() != null) {
        		getTracker().trackEvent(new TrackerEvent("canvas", "size_changed", sizeString));
        	}
        	
            if (mViewState.hasActiveNode())
            {
                // The resize takes the state along with the node, which is where the current size
                // is read from.
                SkitchResizeNodesOperation operation = new SkitchResizeNodesOperation(mViewState.getActiveNode(), mViewState);
                operation.apply();
                if (operation.shouldAddToBackstack()) 
                {
                    mViewState.addOperationToUndoStack(operation);
                }
                if (isTrackerAvailable() && mViewState.getCurrentSize() != null) {
            		getTracker().trackEvent(new TrackerEvent("canvas", "object_interact", "size_changed"));
            	}
            }
        }
    }

    @Override
    public void onToolChanged() {
        // A tool change is only tracked, never applied to a node; the event needs a state, a
        // tracker and a selected tool.
        if (mViewState!=null && isTrackerAvailable() && mViewState.getCurrentlySelectedTool() != null) {
        	AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        	String toolString = analyticsFactory.getStringForTool(mViewState);
        	
    		getTracker().trackEvent(new TrackerEvent("canvas", "tool_changed", toolString));
        }
    }
    
    @Override
    public void onColorChangedNoBackstack()
    {
        // Applied with no undo entry and no tracking, so this recolor cannot be reversed from the
        // undo stack.
        if (mViewState!=null && mViewState.hasActiveNode())
        {
            SkitchColorNodesOperation operation = new SkitchColorNodesOperation(mViewState.getActiveNode(), mViewState.getCurrentlySelectedColor());
            operation.apply();
        }
    }
    
    @Override
    public void onSizeChangedNoBackstack()
    {
        if (mViewState!=null && mViewState.hasActiveNode())
        {
            // The same as the color variant: the node is resized with no undo entry and no
            // tracking event.
            SkitchResizeNodesOperation operation = new SkitchResizeNodesOperation(mViewState.getActiveNode(), mViewState);
            operation.apply();
        }
    }

}
