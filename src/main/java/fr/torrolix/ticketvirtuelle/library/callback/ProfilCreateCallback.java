/*
 * Reports the result of creating a profile: success hands back one User with a Context, and
 * failure hands back an error string.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

public interface ProfilCreateCallback {
    void profilCreateSuccess(Context context, User pUserList);

    void profilCreateError(Context context, String error);
}
