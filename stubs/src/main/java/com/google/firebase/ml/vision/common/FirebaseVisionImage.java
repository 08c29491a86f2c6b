// Stand-in for ML Kit's FirebaseVisionImage (firebase-ml-vision, not served): a bitmap or an NV21
// frame, handed to zxing as luminance.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    private final LuminanceSource source;

    private FirebaseVisionImage(LuminanceSource source) {
        this.source = source;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new FirebaseVisionImage(new RGBLuminanceSource(w, h, pixels));
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        // Copied at once: camera buffers are reused for the next frame. The Y plane leads an NV21 frame.
        ByteBuffer buffer = data.duplicate();
        buffer.rewind();
        byte[] nv21 = new byte[buffer.remaining()];
        buffer.get(nv21);
        int w = metadata.getWidth();
        int h = metadata.getHeight();
        return new FirebaseVisionImage(new PlanarYUVLuminanceSource(nv21, w, h, 0, 0, w, h, false));
    }

    /** The stand-in's hand-off to zxing. */
    public LuminanceSource getLuminanceSource() {
        return source;
    }
}
