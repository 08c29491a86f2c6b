/*
 * Delivers a list of User together with a separately passed size count, or an error string on
 * failure.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public interface UserLoggedCallback {
    void successUserLogged(List<User> userList, int list_size);

    void errorUserLogged(String error);
}
