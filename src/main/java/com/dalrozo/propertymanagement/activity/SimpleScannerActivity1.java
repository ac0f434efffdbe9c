/*
 * Scans one QR code through the camera view: options come from the starting intent, the first
 * decoded code becomes the activity's result, and the screen closes.
 */
package com.dalrozo.propertymanagement.activity;

import android.os.Bundle;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * QR scanner started through IntentIntegrator. It decodes one code and closes with the scanner's
 * result intent (IntentIntegrator.parseActivityResult reads it; MainActivity hands it to WorkFragment).
 */
public class SimpleScannerActivity1 extends BaseActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_scanner);
        // Applies the scan options IntentIntegrator put in the starting intent.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.setStatusText("将二维码放入框内，即可自动扫描");
        // decodeSingle stops after the first code, so only one result is ever set.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // resultIntent packs the text in the form parseActivityResult reads on the
                // caller's side.
                setResult(RESULT_OK, CaptureManager.resultIntent(result, null));
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the screen is in front: started here and stopped in onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
