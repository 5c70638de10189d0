// Stand-in for the ZXing Android app's CaptureActivity (not served): no scanner is available, so it returns no result.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/** There is no barcode scanner here: the activity finishes at once, cancelled, with no result. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
