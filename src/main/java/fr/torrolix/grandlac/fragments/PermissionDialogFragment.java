/*
 * Alert with the app name as title and the common_alert_permissions_map message. Its only button
 * opens this app's system settings page through PermissionUtils, reports to the stored response
 * and dismisses the dialog. The response must be set with setResponse beforehand, or no result is
 * reported.
 */
package fr.torrolix.grandlac.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import fr.torrolix.grandlac.R;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionUtils;

public class PermissionDialogFragment extends DialogFragment {

    private AskAgainCallback.UserResponse response;

    public void setResponse(AskAgainCallback.UserResponse response) {
        this.response = response;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.stat_notify_error)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getString(R.string.common_alert_permissions_map))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package of the app's R class names the application whose settings
                        // page opens.
                        PermissionUtils.openApplicationSettings(getActivity(), R.class.getPackage().getName());
                        if (response != null) {
                            // Reports false after sending the user to settings; a null response
                            // skips the report.
                            response.result(false);
                        }
                        dismiss();
                    }
                });

        return builder.create();
    }


}
