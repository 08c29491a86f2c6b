// Stand-in for ML Kit's FirebaseVisionBarcodeDetector (firebase-ml-vision, not served): decodes the
// QR codes of an image with zxing on a background thread and answers through a play-services Task.
package com.google.firebase.ml.vision.barcode;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector implements Closeable {
    private static final Map<DecodeHintType, Object> HINTS =
            Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(final FirebaseVisionImage image) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, () -> {
            List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
            // QR codes are the one format decoded; 0 means all formats, as in ML Kit.
            if (options.formats != 0 && (options.formats & FirebaseVisionBarcode.FORMAT_QR_CODE) == 0) {
                return barcodes;
            }
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource()));
                for (Result result : new QRCodeMultiReader().decodeMultiple(bitmap, HINTS)) {
                    barcodes.add(new FirebaseVisionBarcode(result.getText()));
                }
            } catch (NotFoundException e) {
                // No code in the image: an empty list, as ML Kit answers.
            }
            return barcodes;
        });
    }

    @Override
    public void close() throws IOException {
        // Nothing is held between images.
    }
}
