package com.evernote.skitchkit.views.menu;

import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Defines the basic controls for the config menu
 */
public interface ContainerControls {
    
    /** 
     * Sets the view state for the menu; the menu observes the view state and determines
     * its visibility from it
     */
    public void setViewState(SkitchViewState state);

    /** Set the control listener that will notify the views when the menu control state changes
     * such as color or size are changed 
     */
    public void setStateChangedListener(SkittleMenuControlListener listener);
    
    /** Show the menu */
    public void show();
    /** Hide the menu */
    public void hide();
    /** Enable the menu */
    public void enable();
    /** Disable the menu */
    public void disable();    
    
    /** get the state of the menu from the view state */
    public void refreshViewState();
    
    /** any open menu is closed */
    public void dismissAllControls();
    
    /** set a close listener to notify other menus to close themselves when this opens */
    public void setOpenCloseListener(CanvasConfigOpenCloseListener listener);
    
    /**
     * Opens this menu. AttributeCanvasConfigCollapsibleContainer implements it as an empty method,
     * so calling it there has no effect. Other containers may behave differently.
     */
    public void openMenu();

}
