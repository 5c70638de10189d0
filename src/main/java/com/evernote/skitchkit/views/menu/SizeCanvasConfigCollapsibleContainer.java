/*
 * Configures the size picker menu and maps taps to sizes on the shared view state. Six dots are
 * registered in a fixed order, with the first one (the current-size indicator) kept visible and in
 * place. A tapped dot sets a SkitchSize on the state and then tells the state-changed listener.
 * setToViewState makes sure the state holds a size before it selects the indicator dot.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;
import java.util.Observer;

/**
 * The Size Container allows us to set a size for our tools.
 */
public class SizeCanvasConfigCollapsibleContainer extends
        AttributeCanvasConfigCollapsibleContainer implements Observer {

    public SizeCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        this.initViewIdsInContainer();
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewIdsInContainer();
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViewIdsInContainer();
    }

    @Override
    public void initViewIdsInContainer() {
        // List order is display order; setDontReorderViews and setFirstAlwaysVisible below keep
        // the indicator at index 0 fixed and shown.
        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.selected_color_size_dot);
        viewIds.add(R.id.extra_small_dot);
        viewIds.add(R.id.small_dot);

        viewIds.add(R.id.medium_dot);

        viewIds.add(R.id.large_dot);
        viewIds.add(R.id.extra_large_dot);

        setViewId(R.layout.skchk_size_tool_canvas_config);
        setViewIds(viewIds);

        init();
        if (isLandscapeNotTablet()) {
            setIsExpandVertically(true);
        } else {
            setIsExpandVertically(false);
        }
        setIsSubMenu(false);

        setGrowRight(true);

        setSelectOnMove(true);
        setDontReorderViews(true);

        setFirstAlwaysVisible(true);
    }

    @Override
    public void setToViewState() {
        SkitchViewState state = getViewState();
        if (null == state) {
            return;
        }

        // A missing size is replaced by LARGE, so later reads of the current size get a value.
        if (null == state.getCurrentSize()) {
            state.setSize(SkitchSize.LARGE);
        }

        // Selection always goes back to the indicator dot, not to the dot that matches the current
        // size.
        setViewToSelectedById(R.id.selected_color_size_dot);
        setSelectedIndicator();
    }

    @Override
    public void setToolTypeToSelectedViewId(final int selectedViewId, boolean notify) {
        // The mapping is shifted one step up: extra_small gives SMALL, small gives MEDIUM, medium
        // gives LARGE, large gives XLARGE and extra_large gives XXLARGE. Any other id, such as the
        // indicator, changes nothing and sends nothing.
        boolean didHaveChange = false;
        SkitchViewState state = getViewState();
        if (null != state) {
            if (selectedViewId == R.id.extra_small_dot) {
                didHaveChange = true;
                state.setSize(SkitchSize.SMALL);
            } else if (selectedViewId == R.id.small_dot) {
                didHaveChange = true;
                state.setSize(SkitchSize.MEDIUM);
            } else if (selectedViewId == R.id.medium_dot) {
                didHaveChange = true;
                state.setSize(SkitchSize.LARGE);
            } else if (selectedViewId == R.id.large_dot) {
                didHaveChange = true;
                state.setSize(SkitchSize.XLARGE);
            } else if (selectedViewId == R.id.extra_large_dot) {
                didHaveChange = true;
                state.setSize(SkitchSize.XXLARGE);
            }
        }

        // The indicator is refreshed even when no size changed or there is no state.
        setSelectedIndicator();

        // Only a real size change reaches the listener, through the variant that the interface
        // says adds no backstack entry.
        if (didHaveChange && null != getStateChangedListener()) {
            //tell the listener that the size has changed.
            getStateChangedListener().onSizeChangedNoBackstack();
        }
    }
}
