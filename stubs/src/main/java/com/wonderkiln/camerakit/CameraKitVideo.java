// Stand-in for CameraKit's CameraKitVideo (com.wonderkiln:camerakit, not served); no video is recorded.
package com.wonderkiln.camerakit;

public class CameraKitVideo {
}
