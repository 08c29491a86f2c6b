package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.firebase.ml.common.FirebaseMLException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The device's back camera (android.hardware.Camera): each preview frame (NV21, the default
 * preview format) goes to the frame processor with its size and rotation. Opened by
 * CameraSourcePreview.start, closed by stop or release.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";

    private final Activity activity;
    private Camera camera;
    private VisionImageProcessor frameProcessor;

    public CameraSource(Activity activity) {
        this.activity = activity;
    }

    public synchronized void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        frameProcessor = processor;
    }

    /**
     * Opens the camera unless it is open and starts the preview. The holder is used at once when
     * its surface exists, otherwise setSurface passes it when it is created.
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back-facing camera");
        }
        int rotation = rotationDegrees();
        camera.setDisplayOrientation(rotation);
        Camera.Size size = camera.getParameters().getPreviewSize();
        final FrameMetadata metadata = new FrameMetadata(size.width, size.height, rotation / 90);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                processFrame(data, metadata);
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            camera.setPreviewDisplay(holder);
        }
        camera.startPreview();
    }

    /**
     * A preview started without a surface may be given one once.
     */
    synchronized void setSurface(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
    }

    private synchronized void processFrame(byte[] data, FrameMetadata metadata) {
        if (frameProcessor == null || data == null) {
            return;
        }
        try {
            frameProcessor.process(ByteBuffer.wrap(data), metadata);
        } catch (FirebaseMLException e) {
            Log.e(TAG, "Frame not processed", e);
        }
    }

    /**
     * Clockwise turn of the camera image against the screen, from the sensor orientation of camera
     * 0 (0 when the device reports no camera info) and the display rotation.
     */
    private int rotationDegrees() {
        int displayDegrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        int sensorDegrees = 0;
        if (Camera.getNumberOfCameras() > 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            sensorDegrees = info.orientation;
        }
        return (sensorDegrees - displayDegrees + 360) % 360;
    }
}
