// Stand-in for CameraKit's CameraKitError (com.wonderkiln:camerakit, not served); the stand-in camera never fails.
package com.wonderkiln.camerakit;

public class CameraKitError {
}
