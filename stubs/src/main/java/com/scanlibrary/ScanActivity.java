// Stand-in for the scan library's ScanActivity (scan-and-crop screen, not served). No camera and no
// cropping here: it answers at once with the image it was given ("selectedBitmap", a path), or with a
// plain white page written to the cache when asked for the camera ("selectContent"), as "scannedResult".
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("selectedBitmap");
        File file = path != null ? new File(path) : new File(getCacheDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        if (path == null) {
            Bitmap page = Bitmap.createBitmap(1240, 1754, Bitmap.Config.RGB_565);
            page.eraseColor(0xFFFFFFFF);
            try (FileOutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("scannedResult", Uri.fromFile(file)));
        finish();
    }
}
