/*
 * Delivers a list of User together with a separately passed size count, or an error string on
 * failure, for the profile flow.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public interface UserProfilLoggedCallback {

    void successUserProfilLogged(List<User> userList, int list_size);

    void errorUserProfilLogged(String error);
}
