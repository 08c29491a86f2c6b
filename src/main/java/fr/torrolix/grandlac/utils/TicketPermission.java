/*
 * Asks for one runtime permission through permissionutils' PermissionManager, from either an
 * Activity or a support Fragment, and reports the outcome to the given FullCallback.
 */
package fr.torrolix.grandlac.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;

public final class TicketPermission {
    /**
     * askAgain(false) stops the builder from asking once more after a denial. Both overloads build
     * the request the same way and differ only in the host passed to ask.
     */
    public static void checkPermisision(Activity _Activity, PermissionEnum _e, FullCallback _callback){

                PermissionManager.Builder()
                .askAgain(false)
                .callback(_callback)
                .permission(_e)
                .ask(_Activity);


    }

    public static void checkPermisision( Fragment   _CFragment, PermissionEnum _e, FullCallback _callback){

        PermissionManager.Builder()
                .askAgain(false)
                .callback(_callback)
                .permission(_e)
                .ask(_CFragment);


    }
}
