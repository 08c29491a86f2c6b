// Stand-in for io.fabric.sdk.android.Fabric (fabric 1.4.8, not served). The Crashlytics stand-in
// only writes to the device log and needs no set-up, so it counts as initialized.
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return true;
    }
}
