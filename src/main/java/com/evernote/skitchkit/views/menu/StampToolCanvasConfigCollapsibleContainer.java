/*
 * Sets up the stamp sub-menu: five stamp dots from its own layout, flagged as a sub-menu and
 * expanding vertically only on landscape phones. Choosing a dot goes through the inherited
 * setToolTypeToSelectedViewId, which stores the matching vector stamp and switches the tool to
 * STAMP.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;

import java.util.ArrayList;

/**
 * The Stamp Container allows us to choose which stamp to actually place on the canvas.
 */
public class StampToolCanvasConfigCollapsibleContainer extends
        ToolCanvasConfigCollapsibleContainer {

    public StampToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        // The superclass constructor already dispatches to this override, so this setup runs twice
        // per construction. The superclass version, which creates mStampSelector, never runs for
        // this class.
        this.initViewIdsInContainer(context);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewIdsInContainer(context);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViewIdsInContainer(context);
    }

    @Override
    public void initViewIdsInContainer(Context context) {
        ArrayList<Integer> viewIds = new ArrayList<>();

        viewIds.add(R.id.stamp_tool_dot_check);
        viewIds.add(R.id.stamp_tool_dot_question);
        viewIds.add(R.id.stamp_tool_dot_notice);
        viewIds.add(R.id.stamp_tool_dot_heart);
        viewIds.add(R.id.stamp_tool_dot_x);

        setViewId(R.layout.skchk_stamp_tool_canvas_config);
        setViewIds(viewIds);

        init();

        if (isLandscapeNotTablet()) {
            setIsExpandVertically(true);
        } else {
            setIsExpandVertically(false);
        }
        setIsSubMenu(true);

    }

}
