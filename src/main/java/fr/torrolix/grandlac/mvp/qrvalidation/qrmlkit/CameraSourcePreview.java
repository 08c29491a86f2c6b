/*
 * ViewGroup holding one SurfaceView sized to its own bounds, on which a CameraSource draws its
 * preview. start keeps the camera source and hands it the surface's holder. If the surface did not
 * exist yet, the surfaceCreated callback later passes it through setSurface. stop closes the
 * camera but keeps the reference.
 */
package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the preview of a CameraSource on a SurfaceView filling this view.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Null before the first start; a surface created then is ignored, since start
                // passes the holder itself.
                if (cameraSource != null) {
                    try {
                        cameraSource.setSurface(holder);
                    } catch (IOException e) {
                        Log.e(TAG, "Could not show the camera preview", e);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        cameraSource.start(surfaceView.getHolder());
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface fills this view; child coordinates are relative to this view, hence the
        // subtractions.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
