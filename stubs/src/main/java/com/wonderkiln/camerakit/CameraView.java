// Stand-in for CameraKit's CameraView (com.wonderkiln:camerakit, not served). This host has no camera
// device: the view reports open/stop events and answers captureImage with a plain grey frame.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private int facing;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        post(() -> { for (CameraKitEventListener l : listeners) l.onEvent(new CameraKitEvent("CKCameraOpenedEvent")); });
    }

    public void stop() {
        post(() -> { for (CameraKitEventListener l : listeners) l.onEvent(new CameraKitEvent("CKCameraStoppedEvent")); });
    }

    /** Permission mode (0 strict, 1 lazy, 2 picture): no device, so nothing is asked. */
    public void setPermissions(int permissions) {
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void captureImage() {
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 640, getHeight() > 0 ? getHeight() : 480,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final CameraKitImage image = new CameraKitImage(jpeg.toByteArray());
        post(() -> { for (CameraKitEventListener l : listeners) l.onImage(image); });
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }
}
