// Stand-in for permission-utils' FullCallback (rebus:permission-utils, not served).
package rebus.permissionutils;

import java.util.ArrayList;

public interface FullCallback {
    void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked);
}
