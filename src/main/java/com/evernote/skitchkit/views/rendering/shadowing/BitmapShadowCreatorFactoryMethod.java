/*
 * Hands out a new BitmapShadowCreatorImpl on every call.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

public class BitmapShadowCreatorFactoryMethod {
    public BitmapShadowCreator getInstance() {
        return new BitmapShadowCreatorImpl();
    }
}
