/*
 * Success and error callbacks, each carrying a single string.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

public interface UserFirebaseLoggedCallback {

    void successFirebaseUserLogged(String string);

    void errorFirebaseUserLogged(String message);
}
