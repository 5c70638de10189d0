/*
 * Hands out a new PageCreatorImpl on each getInstance call.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class PageCreatorFactoryMethod {

    public PageCreator getInstance() {
        return new PageCreatorImpl();
    }

}
