/*
 * Adds a single call for showing an email validation message.
 */
package fr.torrolix.grandlac.mvp.resetpassword;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface ResetPasswordView   extends BaseFragmentView {



    void showError(String message);

}
