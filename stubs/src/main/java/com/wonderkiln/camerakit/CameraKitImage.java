// Stand-in for CameraKit's CameraKitImage (com.wonderkiln:camerakit, not served): a captured JPEG.
package com.wonderkiln.camerakit;

public class CameraKitImage extends CameraKitEvent {
    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        super("CKImageCapturedEvent");
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
