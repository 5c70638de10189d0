/*
 * Contract for an undoable edit: apply makes the change and unapply reverses it. The flags tell
 * the caller how to handle the backstack, the drawing view and the tool.
 */
package com.evernote.skitchkit.operations;

import java.io.Serializable;

public interface SkitchOperation extends Serializable {

    public void apply();

    public void unapply();

    public boolean shouldAddToBackstack();

    public boolean shouldRemoveCurrentDrawingViewImmediately();

    public boolean shouldRemoveCurrentDrawingViewWithDelay();

    public boolean shouldResetToDefaultTool();

    public String getAnalyticsString();
}
