/*
 * Values for OcrImage's type field; its default of 0 matches IDENTIFYING.
 */
package com.obnevio.ocr.identify;

public interface OcrIdentifyType {
    int IDENTIFYING = 0;
    int IDENTIFY_SUCCESS = 1;
    int IDENTIFY_FAIL = 2;
    int IDENTIFY_NULL_CONTENT = 3;
}
