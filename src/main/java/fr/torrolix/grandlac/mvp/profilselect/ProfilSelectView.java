/*
 * Contract the profile-selection presenter uses to read the stored users, forward add requests and
 * report a failed profile lookup.
 */
package fr.torrolix.grandlac.mvp.profilselect;

import android.content.Context;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public interface ProfilSelectView extends BaseFragmentView{


    List<User> getUsers();

    void addProfilRequest(Context context);

    void showUserProfilLoggedError();

}
