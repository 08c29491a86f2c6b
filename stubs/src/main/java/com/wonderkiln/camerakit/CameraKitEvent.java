// Stand-in for CameraKit's CameraKitEvent (com.wonderkiln:camerakit, not served): an event named by its type.
package com.wonderkiln.camerakit;

public class CameraKitEvent {
    private final String type;

    public CameraKitEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
