/*
 * Single-method callback interface; implementers receive onImageTouched with no arguments.
 */
package com.evernote.ui.gallery;

public interface OnImageTouchedListener{
    public void onImageTouched();
}
