/*
 * Callback contract for selecting the profile at a position, with a change listener, or for
 * requesting a new profile.
 */
package fr.torrolix.grandlac.listeners;

import android.content.Context;

public interface ProfilSelectListener {

    void profilSelected(Context context, int position, ProfilChangedListener mListener);

    void addProfilRequest(Context context);
}
