// Stand-in for the ZXing Barcode Scanner's CaptureActivity (com.google.zxing.client.android), which
// is not served and needs a camera: it scans nothing and returns RESULT_CANCELED at once.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
