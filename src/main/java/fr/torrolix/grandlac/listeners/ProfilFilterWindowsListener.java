/*
 * Adds a dismissWindow callback on top of the selection and add-profile requests inherited from
 * ProfilSelectListener.
 */
package fr.torrolix.grandlac.listeners;

public interface ProfilFilterWindowsListener extends ProfilSelectListener {

    void dismissWindow();
}
