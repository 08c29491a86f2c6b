/*
 * On each Firebase instance ID token refresh, calls PushHelper first to mark the token
 * unregistered on BO, then to associate the UID with the push token.
 */
package fr.torrolix.grandlac.push;

import com.google.firebase.iid.FirebaseInstanceIdService;

import fr.torrolix.grandlac.helper.PushHelper;

public class InstanceIdHandlerService extends FirebaseInstanceIdService {
    private static final String TAG = "InstanceIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //Quand le token doit etre rafraichi
        PushHelper.markTokenUnregistredOnBO();
        PushHelper.associateUIDWithPushToken();
    }

}
