package fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit;

/**
 * Size of a camera preview frame and its rotation as FirebaseVisionImageMetadata counts it
 * (0 to 3 quarter turns).
 */
public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
