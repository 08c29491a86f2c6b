/*
 * Wraps a Firebase ML Kit barcode detector, limited to QR codes, in the VisionProcessorBase
 * pipeline. The base class turns each NV21 camera frame into a FirebaseVisionImage, skips frames
 * while one is still being processed, calls detectInImage here, and routes the task's result to
 * onSuccess or onFailure. Those two methods pass each raw value or the exception on to the
 * BarCodeListener. stop closes the detector and only logs a failure to close it.
 */
package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.List;

/** QR code detector forwarding scanned values to a listener. */
public class BarcodeScanningProcessor extends VisionProcessorBase<List<FirebaseVisionBarcode>> {

    private static final String TAG = "BarcodeScanProc";

    private final FirebaseVisionBarcodeDetector detector;
    private final BarCodeListener listener;

    public BarcodeScanningProcessor(BarCodeListener listener) {
        // Restricting the detector to QR_CODE means other barcode formats never reach onSuccess.
        this.detector = FirebaseVision.getInstance().getVisionBarcodeDetector(
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE).build());
        this.listener = listener;
    }

    @Override
    public void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Barcode Detector: " + e);
        }
    }

    @Override
    protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return detector.detectInImage(image);
    }

    @Override
    protected void onSuccess(
            @NonNull List<FirebaseVisionBarcode> barcodes, @NonNull final FrameMetadata frameMetadata) {
        // Each barcode found in a frame is reported separately, so a frame holding two codes gives
        // two onScanned calls, and the listener must cope with repeats.
        for (int i = 0; i < barcodes.size(); ++i) {
            FirebaseVisionBarcode barcode = barcodes.get(i);
            // The constructor accepts a null listener; results are then dropped without error.
            if (listener != null) {
                listener.onScanned(barcode.getRawValue());
            }
        }
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        Log.e(TAG, "Barcode detection failed " + e);
        // The failure is logged here and then again by the listener, which lets scanning continue
        // with the following frames.
        if (listener != null)
            listener.onFailure(e);
    }

    /**
     * Interface for QR code detection
     */
    public interface BarCodeListener {
        void onScanned(String barcodeValue);
        void onFailure(Exception e);

    }
}
