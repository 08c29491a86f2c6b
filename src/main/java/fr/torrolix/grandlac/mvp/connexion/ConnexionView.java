/*
 * Screen contract for the sign-in presenter: field errors, errors from each web-service step, and
 * moving on after success.
 */
package fr.torrolix.grandlac.mvp.connexion;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface ConnexionView extends BaseFragmentView {

    void showUserLoggedError();

    void showUserProfilLoggedError();

    void showNoNetworkError();

    void showEmailError(String error);

    void showPasswordError(String error);

    @Override
    void launchFragment();

}
