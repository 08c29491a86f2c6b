// Stand-in for ML Kit's FirebaseVisionBarcodeDetectorOptions (firebase-ml-vision, not served).
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {
    final int formats;

    private FirebaseVisionBarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        /**
         * This takes one format, unlike ML Kit, whose builder also accepts further formats and ORs
         * them together.
         */
        public Builder setBarcodeFormats(int format) {
            formats = format;
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
