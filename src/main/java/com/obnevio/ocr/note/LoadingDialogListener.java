/*
 * Callback through which a caller asks to dismiss a loading indicator.
 */
package com.obnevio.ocr.note;

public interface LoadingDialogListener {
    void dismissLoading();
}
