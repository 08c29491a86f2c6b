package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for vision frame processors. Subclasses need to implement {@link
 * #onSuccess(T, FrameMetadata)} to define what they want to with the detection results and {@link
 * #detectInImage(FirebaseVisionImage)} to specify the detector object.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    // Set while a frame is being processed, so that incoming frames are dropped.
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    /**
     * Frames arriving while a detection is pending are dropped, not queued, so at most one frame
     * is analysed at a time.
     */
    @Override
    public void process(ByteBuffer data, final FrameMetadata frameMetadata) {
        if (shouldThrottle.get()) {
            return;
        }
        // The buffer is read as NV21, so callers must pass NV21 bytes whose size matches the width
        // and height in frameMetadata.
        FirebaseVisionImageMetadata metadata =
                new FirebaseVisionImageMetadata.Builder()
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(frameMetadata.getWidth())
                        .setHeight(frameMetadata.getHeight())
                        .setRotation(frameMetadata.getRotation())
                        .build();

        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, metadata);
        detectInVisionImage(image, frameMetadata);
    }

    /**
     * Does nothing by default. Subclasses that hold a detector override it to close it.
     */
    @Override
    public void stop() {

    }

    //-----------------------------------internal implementation------------------------------------------

    /**
     * Runs the detector on the image and dispatches the result to onSuccess or onFailure.
     * @param image the image to analyse
     * @param frameMetadata metadata of the camera frame
     */
    private void detectInVisionImage(FirebaseVisionImage image, final FrameMetadata frameMetadata) {
        // Each result or failure clears the throttle before calling the subclass, so the next
        // frame is accepted even if the subclass callback throws.
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, frameMetadata);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    /**
     * Must return the detection task for the image. Its completion, success or failure, is what
     * releases the throttle.
     */
    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    protected abstract void onSuccess(@NonNull T results, @NonNull FrameMetadata frameMetadata);

    protected abstract void onFailure(@NonNull Exception e);
}
