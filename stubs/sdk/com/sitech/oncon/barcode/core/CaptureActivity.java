// Stand-in for the barcode scanner screen of an outside scanner library (not available here).
// Scans nothing: shows the word "扫描" and finishes at once with no result.
package com.sitech.oncon.barcode.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫描");
        setContentView(text);
        finish();
    }
}
