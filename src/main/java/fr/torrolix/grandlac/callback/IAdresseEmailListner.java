/*
 * Declares one callback, onEmailAdded, which receives an email address string.
 */
package fr.torrolix.grandlac.callback;

public interface IAdresseEmailListner {
    public void onEmailAdded(String email);
}
