/*
 * Callbacks the settings presenter uses to push loaded user and bank card data into the screen and
 * to report the sign-out outcome, on top of BaseFragmentView.
 */
package fr.torrolix.grandlac.mvp.settings;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.logoutresponse.LogOutMessage;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.ArrayList;

interface SettingsView extends BaseFragmentView {
    void updateUserInfoData(User user);

    void updateBankInfoData(ArrayList<EXTRA> extras);

    void onSuccesLogOut(LogOutMessage message);

    void onFailureLogOut();

    void logOut();
}
