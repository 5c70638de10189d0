/*
 * Supplies the CanvasPropertyConfig used for PDF drawing, returning a new CanvasPropertyConfigImpl
 * on each call.
 */
package com.evernote.skitchkit.views.rendering.pdf;

public class CanvasPropertyConfigFactoryMethod {

    public CanvasPropertyConfig getInstance(){
        return new CanvasPropertyConfigImpl();
    }
}
