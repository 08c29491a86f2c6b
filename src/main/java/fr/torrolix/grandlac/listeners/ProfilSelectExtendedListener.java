/*
 * Extends profile selection with buy-ticket and edit requests. Each request takes a Context, a
 * list position and a ProfilChangedListener to notify.
 */
package fr.torrolix.grandlac.listeners;

import android.content.Context;

public interface ProfilSelectExtendedListener extends ProfilSelectListener {

    void buyTicketRequest(Context context, int position, ProfilChangedListener mListener);

    void editProfilRequest(Context context, int position, ProfilChangedListener mListener);
}
