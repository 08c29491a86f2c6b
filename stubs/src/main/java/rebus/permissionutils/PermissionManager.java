// Stand-in for permission-utils' PermissionManager (rebus:permission-utils 2.x, not served): asks
// the framework for the permissions not yet granted, and sorts the answer (handleResult, called from
// onRequestPermissionsResult) into the FullCallback's lists.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {
    private static final int REQUEST_CODE = 0x7e5;
    /** The request waiting for its answer. */
    private static PermissionManager pending;

    private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private final ArrayList<PermissionEnum> granted = new ArrayList<>();
    private final ArrayList<PermissionEnum> asked = new ArrayList<>();
    private FullCallback callback;

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** No AskAgainCallback is ever given, so a denial is never asked again. */
    public PermissionManager askAgain(boolean askAgain) {
        return this;
    }

    public PermissionManager callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void ask(Activity activity) {
        if (sortGranted(activity)) ActivityCompat.requestPermissions(activity, names(), REQUEST_CODE);
    }

    public void ask(Fragment fragment) {
        if (sortGranted(fragment.getActivity())) fragment.requestPermissions(names(), REQUEST_CODE);
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A fragment's request reaches its activity with the fragment's index in the upper bits.
        if (pending == null || (requestCode & 0xffff) != REQUEST_CODE) return;
        PermissionManager request = pending;
        pending = null;
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            for (PermissionEnum p : request.asked) {
                if (!p.permission.equals(permissions[i])) continue;
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) request.granted.add(p);
                else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p.permission)) denied.add(p);
                else deniedForever.add(p);
            }
        }
        request.answer(denied, deniedForever);
    }

    public static void handleResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        handleResult(fragment.getActivity(), requestCode, permissions, grantResults);
    }

    /** Puts the granted permissions aside; true when some are left to ask (this request then waits). */
    private boolean sortGranted(Activity activity) {
        for (PermissionEnum p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p.permission) == PackageManager.PERMISSION_GRANTED) granted.add(p);
            else asked.add(p);
        }
        if (asked.isEmpty()) {
            answer(new ArrayList<>(), new ArrayList<>());
            return false;
        }
        pending = this;
        return true;
    }

    private String[] names() {
        String[] names = new String[asked.size()];
        for (int i = 0; i < names.length; i++) names[i] = asked.get(i).permission;
        return names;
    }

    private void answer(ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> deniedForever) {
        if (callback != null) callback.result(granted, denied, deniedForever, asked);
    }
}
