/*
 * Exposes the active drawing view of a drawing surface.
 */
package com.evernote.skitchkit.views;

public interface SkitchDrawingSurface
{
    public SkitchActiveDrawingView getDrawingView();
}
