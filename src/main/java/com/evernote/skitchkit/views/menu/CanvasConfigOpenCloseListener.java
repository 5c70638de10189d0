package com.evernote.skitchkit.views.menu;

/**
 * This listens for when a CanvasConfigCollapsibleContainer is opened or closed so that any menu can do whatever it
 * needs to do when this CanvasConfigCollapsibleContainer is opened or closed
 * 
 */
public interface CanvasConfigOpenCloseListener
{
    /**
     * A callback to indicate this CanvasConfigCollapsibleContainer has opened, so any other CanvasConfigCollapsibleContainer that is open
     * should be closed
     * @param menuOpened the menu that was opened
     */
    void opened(CanvasConfigCollapsibleContainer menuOpened);

    /**
     * A callback to indicate this CanvasConfigCollapsibleContainer is closed
     * @param menuClosed the menu that was closed
     */
    void closed(CanvasConfigCollapsibleContainer menuClosed);
}
