package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

/** An interface to process the images with different vision detectors and custom image models. */
public interface VisionImageProcessor {

    /** Processes a frame from the camera preview. */
    void process(ByteBuffer data, FrameMetadata frameMetadata) throws FirebaseMLException;

    /** Stops the processor. Override this to stop the detectors or clean up resources. */
    void stop();
}
