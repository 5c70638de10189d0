/*
 * Reports the outcome of saving an OCR note as a GUID.
 */
package com.obnevio.ocr.note;

public interface OcrNoteCallback {
    public void onSaveSuccess(String noteGuid);
}
