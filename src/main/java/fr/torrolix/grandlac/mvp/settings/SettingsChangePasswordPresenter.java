/*
 * Validates the change-password form and performs the change as two chained DataHelper calls.
 * checkCurrentPassword verifies the old password for the email, and only on success does
 * ChangePassword set the new one. Success hides progress, shows the confirmation snackbar and
 * tells the view through changePasswordSuccess. Each failure path ends in processErrorUpdate,
 * which hides progress and shows a message. View calls are made only while a view is attached.
 */
package fr.torrolix.grandlac.mvp.settings;

import android.content.Context;
import android.support.design.widget.TextInputLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;

public class SettingsChangePasswordPresenter extends BaseFragmentPresenter<SettingsChangePasswordView>{


    private static final String TAG = "SettingsChangePassP" ;

    public boolean check(Context context, String currentPassword, TextInputLayout layoutCurrentPassword, String newPassword, TextInputLayout lauoutNewPassword, String newPasswordConf, TextInputLayout layoutNewPasswordConf, boolean showError) {

        // Short-circuits: the new password and confirmation are checked only after the current
        // password passes. The single showError flag is used for both of checkPasswordNew's
        // display flags.
        return (
                (checkPassword(context, layoutCurrentPassword, currentPassword, showError)) &&
                        (checkPasswordNew(context, lauoutNewPassword, newPassword, layoutNewPasswordConf, newPasswordConf, showError, showError))
        );
    }



    /**
     * Without an attached view, or when requireConnexion returns false, nothing is sent and
     * progress is never shown.
     */
    public void changePassword(final Context context, final String email, final String currentPassword, final String newPassword) {

        if (!(isViewAttached() && getView().requireConnexion(false)))
            return;

        // on affiche un champ de progression
        if (isViewAttached()) {
            getView().showProgress();
        }

        // vérification du mot de passe actuel
        DataHelper.checkCurrentPassword(email, currentPassword, new CompletListener() {
            @Override
            public void onComplete(Object... result) {

                // mettre à jour le mot de pass
                DataHelper.ChangePassword(context, newPassword, new CompletListener() {
                    @Override
                    public void onComplete(Object... result) {
                        // on masque le chargement
                        if (isViewAttached()) {
                            getView().hideProgress();
                        }

                        // on affiche le change password
                        String message = context.getString(R.string.common_alert_password_changed);
                        // processSuccessUpdate hides progress again and shows the message before
                        // the view is notified.
                        processSuccessUpdate(context, message);

                        if (isViewAttached()) {
                            getView().changePasswordSuccess();
                        }

                    }

                    @Override
                    public void onError(String exceptionName) {
                        String message = context.getString(R.string.message_fail_update_password);
                        processErrorUpdate(context, message);
                    }
                });
            }

            @Override
            public void onError(String exceptionName) {
                // on masque la progress bar
                if (exceptionName == null || exceptionName.isEmpty()) {
                    String message = context.getString(R.string.parameters_2_popup_wrong_password_base);
                    processErrorUpdate(context, message);
                }
                else {
                    processErrorUpdate(context, null);
                }

            }
        });
    }



    /**
     * Falls back to the password-changed text when given no message.
     */
    private void processSuccessUpdate(Context context, String message) {
        try {
            // génération du message
            if (message == null || message.isEmpty()) {
                message = context.getString(R.string.common_alert_password_changed);
            }

            if (isViewAttached()) {
                getView().hideProgress();
                getView().displaySnakeBar(message);
            }
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG, e);
        }
    }

    /**
     * Takes either ready text or an exception name. The collision name maps to the mail-in-use
     * text, any other non-empty value is shown as is, and null or empty gives the generic failure
     * text. For example, the wrong-password string passed from checkCurrentPassword's error is
     * displayed unchanged.
     */
    private void processErrorUpdate(Context context, String exceptionName) {
        try {

            // test la nature de l'exception
            String message;
            if (exceptionName != null && !exceptionName.isEmpty()) {
                if (exceptionName.equalsIgnoreCase("FirebaseAuthUserCollisionException")) {
                    message = context.getString(R.string.common_alert_mail_in_use);
                } else {
                    message = exceptionName;
                }
            } else {
                message = context.getString(R.string.message_fail_update_password);
            }

            if (isViewAttached()) {
                getView().hideProgress();
                getView().displaySnakeBar(message);
            }
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG, e);
        }
    }



}
