// Stand-in for permission-utils' PermissionEnum (rebus:permission-utils, not served): the permissions the app asks for.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    CAMERA(Manifest.permission.CAMERA),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION);

    final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }
}
