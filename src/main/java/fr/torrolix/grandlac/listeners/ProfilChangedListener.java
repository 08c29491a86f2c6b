/*
 * Three no-argument notifications: one general, and one each for the buy and edit paths.
 */
package fr.torrolix.grandlac.listeners;

public interface ProfilChangedListener {

    void profilChangedListener();

    void profilChangedBuyListener();

    void profilChangedEditListener();

}
