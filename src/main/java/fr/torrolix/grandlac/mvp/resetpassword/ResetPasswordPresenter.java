/*
 * Validates the reset email, then asks DataHelper.ResetPassword to send the reset mail and turns
 * the callback into progress and snackbar updates on the view. The fragment calls checkEmailField
 * on every edit to drive its button. sendRequestResetPassword runs the same check again before any
 * request is made. Every view call is guarded by isViewAttached, so results that arrive after the
 * view detaches are dropped without error.
 */
package fr.torrolix.grandlac.mvp.resetpassword;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;

public class ResetPasswordPresenter extends BaseFragmentPresenter<ResetPasswordView>  {


    /**
     * Steps run in a fixed order: field check, connection check, progress display, then the
     * asynchronous request. Any failed check returns before progress is shown.
     */
    public void sendRequestResetPassword(final Activity context, String Email) {

        // vérification de la validité des champs
        if (!checkEmailField(context, Email, true))
            return;

        // est-ce qu'on demande vraimment la connexion
        if (!(isViewAttached() && getView().requireConnexion(false)))
            return;

        // affichage de la progress bar
        if (isViewAttached()) {
            getView().showProgress();
        }

        // envoi du mail
        DataHelper.ResetPassword(context, Email, new CompletListener() {
            @Override
            public void onComplete(Object... result) {

                // Exceptions from getString or the view are logged instead of escaping the library
                // callback.
                try {

                    // masquage de l'attente
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }

                    // génération du message
                    String Message = context.getString(R.string.common_alert_get_password);
                    if (isViewAttached()) {
                        getView().displaySnakeBar(Message);
                    }
                } catch (Exception e) {
                    Log.e(ResetPasswordPresenter.this.getClass().getSimpleName(), e.getMessage(), e);
                }
            }

            @Override
            public void onError(String exceptionName) {

                // masquage de l'attente
                if (isViewAttached()) {
                    getView().hideProgress();
                }

                try {

                    // test la nature de l'exception
                    String Message = "";
                    if (exceptionName != null) {
                        // A case-insensitive match on this Firebase exception class name selects
                        // the unknown-mail message. Any other name, or null, falls through to the
                        // generic alert.
                        if (exceptionName.equalsIgnoreCase("com.google.firebase.auth.FirebaseAuthInvalidUserException")) {
                            Message = context.getString(R.string.common_error__mail_not_existing);
                            if (isViewAttached()) {
                                getView().displaySnakeBar(Message);
                            }
                        } else {
                            Message = context.getString(R.string.common_alert_error);
                            if (isViewAttached()) {
                                getView().displaySnakeBar(Message);
                            }
                        }
                    } else {
                        Message = context.getString(R.string.common_alert_error);
                        if (isViewAttached()) {
                            getView().displaySnakeBar(Message);
                        }
                    }
                } catch (Exception e) {
                    Log.e(ResetPasswordPresenter.this.getClass().getSimpleName(), e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Returns true only when no error message was produced. For example, empty input fails
     * checkIsFilled and returns false with the email-check alert, as does text that fails
     * checkEmailAddressFormat.
     */
    public boolean checkEmailField(Context context, String newEmail, boolean showProgress) {


        // An empty string marks success, and the return value relies on that.
        String errorMessage = "";

        if (!FieldHelper.checkIsFilled(newEmail)) {
            errorMessage = context.getString(R.string.common_alert_email_check);
            Log.i("devlog", "" + errorMessage);

        } else {
            if (!FieldHelper.checkEmailAddressFormat(newEmail)) {
                errorMessage = context.getString(R.string.common_alert_email_check);
                Log.i("devlog", "" + errorMessage);
            }

        }

        // The flag decides whether progress is hidden and whether the message is forwarded to
        // showError; the message is empty when the email is valid.
        if (showProgress) {
            try {
                if (isViewAttached()) {
                    getView().hideProgress();
                }
                if (isViewAttached()) {
                    getView().showError(errorMessage);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }

        return (errorMessage.equals(""));
    }


}
