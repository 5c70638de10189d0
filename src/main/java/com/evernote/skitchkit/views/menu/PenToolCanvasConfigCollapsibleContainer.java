/*
 * Sets up a collapsible submenu that offers the pen and highlighter tool dots. Each of the three
 * constructors runs initViewIdsInContainer after the superclass constructor, which hands over the
 * ids and layout, calls init(), and then sets the expand direction and marks the menu as a
 * submenu.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;

import java.util.ArrayList;

/**
 * The drop down menu for choosing the pen tool
 */
public class PenToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public PenToolCanvasConfigCollapsibleContainer(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewIdsInContainer(context);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewIdsInContainer(context);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initViewIdsInContainer(context);
    }
    
    /**
     * The ids and layout are set before init(); the direction and submenu flags are set after it.
     */
    @Override
    public void initViewIdsInContainer(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.pen_tool_dot);
        ids.add(R.id.highlighter_tool_dot);
        setViewId(R.layout.skchk_pen_tool_canvas_config);
        setViewIds(ids);
        init();
        // Expands vertically only in landscape on a non-tablet, the reverse of the color-and-size
        // menu's choice.
        if (isLandscapeNotTablet()) {
            setIsExpandVertically(true);
        } else {
            setIsExpandVertically(false);
        }
        setIsSubMenu(true);
    }
    
}
