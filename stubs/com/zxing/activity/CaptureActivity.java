/*
 * Stand-in for the ZXing-based CaptureActivity: the camera QR-code scanner. There is no camera, so the "scanned" text
 * is the one in its own launching intent's "scanQRResult" extra; it finishes at once with RESULT_OK and that text in
 * the result's "scanQRResult" extra, or with RESULT_CANCELED when the launching intent has none.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static final String EXTRA_RESULT = "scanQRResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = getIntent().getStringExtra(EXTRA_RESULT);
        if (scanned != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, scanned));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
