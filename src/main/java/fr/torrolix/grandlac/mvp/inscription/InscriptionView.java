/*
 * Callbacks through which InscriptionPresenter reports account creation failures and per-field
 * validation messages to the sign-up screen; field methods receive an empty string when valid.
 */
package fr.torrolix.grandlac.mvp.inscription;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface InscriptionView extends BaseFragmentView {

    void showCreateFirebaseAccountError();
    void firebaseSubscriptionError(String error);
    void showUserProfilLoggedError();
    void showUpdateUserDataError();
    void showNoNetworkError();
    void showNameError(String error);
    void showLastnameError(String error);
    void showEmailError(String error);
    void showPasswordError(String error);
    void showPhoneError(String error);
    void showPasswordMatchError(String error);


}
