/*
 * Reports the result of a profile status request: a list of Status with a Context on success, or
 * an error string with a Context on failure.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;

import java.util.List;

public interface ProfilStatusCallback {
    void profilStatusSuccess(Context context, List<Status> mStatusList);

    void profilStatusError(Context context, String error);
}
