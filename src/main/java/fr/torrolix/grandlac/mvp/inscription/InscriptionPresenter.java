/*
 * Validates the sign-up form and runs the account creation chain for an InscriptionView.
 * createAccount checks every field, then creates a Firebase account and fetches a fresh ID token.
 * It loads the matching user from the web service and overwrites its name, mail and phone with the
 * trimmed form values. updateUserOnWS pushes that update, then loads and stores the user profile
 * before asking the view to launch the next fragment. Each asynchronous step starts only in the
 * success callback of the previous one, and every failure branch reports its own error and hides
 * the progress while the view is attached. The check methods return true when their field is valid
 * and can also push error text to the view.
 */
package fr.torrolix.grandlac.mvp.inscription;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.UserFirebaseLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelperExtensionKt;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.List;
import java.util.regex.Pattern;

public class InscriptionPresenter extends BaseFragmentPresenter<InscriptionView> {

    /**
     * passwordConfirm is used only by validation; the Firebase account is created with password.
     * Nothing further happens when validation fails, when the view is detached, or when
     * requireConnexion(false) returns false.
     */
    public void createAccount(final Activity activity,
                              final String firstName,
                              final String lastName,
                              final String email,
                              final String password,
                              final String passwordConfirm,
                              final String phone) {
        // Passing true makes check run every field check and show each field's error at once,
        // instead of stopping at the first invalid one.
        if (!check(activity,firstName, lastName, email, phone, password, passwordConfirm, true)) return;
        if (isViewAttached() && getView().requireConnexion(false)) {
            if (isViewAttached()) {
                getView().showProgress();
            }
            DataHelper.createUserWithEmailAdress(activity,
                    email,
                    password,
                    new UserFirebaseLoggedCallback() {
                        @Override
                        public void successFirebaseUserLogged(String uid) {
                            // getIdToken(true) forces Firebase to refresh the token rather than
                            // return a cached one, so the web service receives a token for the
                            // account just created.
                            DataHelper.getFirebaseAuthReference().getCurrentUser().getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                final String firebaseToken = task.getResult().getToken();
                                                if (firebaseToken != null){
                                                    // The token and the configured network id identify
                                                    // the user to the ticket web service; its reply
                                                    // supplies the user record that is then updated with
                                                    // the form data.
                                                    addRetrofitCall(RestWSCalls.getLoggedUserFromWS(activity,
                                                            ConfigurationHelper.getVirtuelTicketURL(),
                                                            firebaseToken,
                                                            String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                                                            new UserLoggedCallback() {
                                                                @Override
                                                                public void successUserLogged(List<User> listOfUsers, int networkGroupId) {
                                                                    // An empty or null reply means no user came back for
                                                                    // this token, so the chain stops here with the
                                                                    // profile error.
                                                                    if (listOfUsers == null || listOfUsers.isEmpty()) {
                                                                        if (isViewAttached()) {
                                                                            getView().showUserProfilLoggedError();
                                                                            getView().hideProgress();
                                                                        }
                                                                        return;
                                                                    }
                                                                    // The token is stored with the network group id from
                                                                    // this reply before the update; updateUserOnWS
                                                                    // stores it again through the Context overload once
                                                                    // the update succeeds.
                                                                    LoginHelper.setFireBaseToken(firebaseToken, networkGroupId);
                                                                    // Only the first user of the list is used; its other
                                                                    // fields, such as birthday, address and picture, are
                                                                    // sent back unchanged by updateUserOnWS.
                                                                    User newUser = listOfUsers.get(0);
                                                                    // Values are trimmed before saving, so " Anne " is
                                                                    // stored as "Anne", while validation ran on the
                                                                    // untrimmed input.
                                                                    newUser.setUserMail(email.trim());
                                                                    newUser.setUserLastname(lastName.trim());
                                                                    newUser.setUserName(firstName.trim());
                                                                    newUser.setUserPhoneNumer(phone.trim());
                                                                    updateUserOnWS(activity, newUser, firebaseToken);
                                                                }

                                                                @Override
                                                                public void errorUserLogged(String error) {
                                                                    if (isViewAttached()) {
                                                                        getView().firebaseSubscriptionError(error);
                                                                        getView().hideProgress();
                                                                    }
                                                                }
                                                            }));
                                                } else {
                                                    // A successful task with a null token is logged to
                                                    // Crashlytics and reported to the user as a profile
                                                    // error.
                                                    Crashlytics.log("Unexpected Error : InscriptionPresenter.createAccount : firebase success with null firebaseToken");
                                                    if (isViewAttached()) {
                                                        getView().showUserProfilLoggedError();
                                                        getView().hideProgress();
                                                    }
                                                }

                                            } else {
                                                if (isViewAttached()) {
                                                    getView().showCreateFirebaseAccountError();
                                                }
                                                if (isViewAttached()) {
                                                    getView().hideProgress();
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void errorFirebaseUserLogged(String error) {
                            // The error text from DataHelper is compared with the localized
                            // same-email string to choose the mail-in-use snackbar; any other text
                            // gets the generic account creation error.
                            if (error.equals(activity.getString(R.string.create_account_erreur_same_email))) {
                                if (isViewAttached()) {
                                    getView().displaySnakeBar(activity.getString(R.string.common_alert_mail_in_use));
                                }
                            } else {
                                if (isViewAttached()) {
                                    getView().showCreateFirebaseAccountError();
                                }
                            }
                            if (isViewAttached()) {
                                getView().hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the merged user to the web service, authenticated with the userToken from the fetched
     * record. If the reply carries a user id, it fetches that user's profile with the Firebase
     * token, stores it as the connected profile and asks the view to launch the next fragment.
     */
    private void updateUserOnWS(final Context context,
                                final User user,
                                final String firebaseToken){
        addRetrofitCall(RestWSCalls.updateUserFromWS(context,
                ConfigurationHelper.getVirtuelTicketURL(),
                user.getUserToken(),
                user.getUserName(),
                user.getUserLastname(),
                user.getBirthdayDate(),
                user.getUserPhoneNumer(),
                user.getUserMail(),
                FieldHelper.getUpdateAddress(user.getAddress()),
                user.getUserPictureUrl(),
                String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                new UserLoggedCallback() {
                    @Override
                    public void successUserLogged(final List<User> list, int networkdId) {
                        // The user id from the reply is required because the profile request below
                        // is keyed on it.
                        if (list == null || list.isEmpty() || list.get(0).getUserId() == null) {
                            if (isViewAttached()) {
                                getView().showUpdateUserDataError();
                                getView().hideProgress();
                            }
                        } else {

                            LoginHelper.setFireBaseToken(App.getContext(), firebaseToken);
                            addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context,
                                    ConfigurationHelper.getVirtuelTicketURL(),
                                    list.get(0).getUserId(),
                                    firebaseToken,
                                    String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                                    new UserProfilLoggedCallback() {
                                        @Override
                                        public void successUserProfilLogged(List<User> listOfUser, int networkdId) {
                                            if (listOfUser != null && listOfUser.size() > 0) {
                                                // Only the first profile of the reply is stored as
                                                // the connected one.
                                                LoginHelper.setUserProfilConnected(listOfUser.get(0));
                                                if (isViewAttached()) {
                                                    getView().launchFragment();
                                                }
                                            } else {
                                                if (isViewAttached()) {
                                                    getView().showUserProfilLoggedError();
                                                }
                                                if (isViewAttached()) {
                                                    getView().hideProgress();
                                                }
                                            }

                                        }

                                        @Override
                                        public void errorUserProfilLogged(String error) {
                                            if (isViewAttached()) {
                                                getView().showUserProfilLoggedError();
                                            }
                                            if (isViewAttached()) {
                                                getView().hideProgress();
                                            }
                                        }
                                    }));
                        }
                    }

                    @Override
                    public void errorUserLogged(String error) {
                        if (isViewAttached()) {
                            getView().showUpdateUserDataError();
                            getView().hideProgress();
                        }

                    }
                }));
    }

    /**
     * An empty phone is accepted unless FeaturesHelper reports the phone as mandatory. A filled
     * phone must be exactly ten digits starting with 0: "0612345678" passes, while "612345678" and
     * "+33612345678" fail. An empty error string means valid; with errorShow set, the message is
     * pushed to the view even when it is empty.
     */
    public boolean checkPhoneField(Context activity, final String phone, boolean errorShow){
        String phoneError = "";
        if (!FieldHelper.checkIsFilled(phone)) {
            if(FeaturesHelper.isPhoneMandatory()){
                phoneError = activity.getString(R.string.common_alert_phone_check);
            }
        } else {
            // matches() applies the pattern to the whole string, so any space or extra character
            // makes the phone invalid.
            final Pattern p = Pattern.compile("0\\d{9,9}");
            if (!p.matcher(phone).matches()) {
                phoneError = activity.getString(R.string.common_alert_phone_check);
            }
        }
        if (errorShow && isViewAttached()){
            getView().showPhoneError(phoneError);
        }

        return phoneError.equals("");

    }

    /**
     * Checks run in order and the first failure wins: empty, contains a digit, has no vowel, then
     * FieldHelper.checkName. For example, "Jean2" gets the name-format error and the later checks
     * are skipped.
     */
    public boolean checkNameField(Context activity, final String name, boolean errorShow){
        String nameError = "";
        if (!FieldHelper.checkIsFilled(name)) {
            nameError = activity.getString(R.string.common_alert_first_name_check);
        } else if (FieldHelper.hasNumeric(name)) {
            nameError = activity.getString(R.string.common_alert_name_format);
        } else if (!FieldHelperExtensionKt.hasVowel(name)) {
            nameError = activity.getString(R.string.common_alert_name_format2);
        } else if (!FieldHelper.checkName(name)) {
            nameError = activity.getString(R.string.common_alert_first_name_check);
        }
        if (errorShow && isViewAttached()){
            getView().showNameError(nameError);
        }

        return nameError.equals("");

    }

    /**
     * Same rule chain as checkNameField, using the last-name message for the empty and checkName
     * cases.
     */
    public boolean checkLastnameField(Context activity, final String lastname, boolean errorShow){
        String lastnameError = "";
        if (!FieldHelper.checkIsFilled(lastname)) {
            lastnameError = activity.getString(R.string.common_alert_last_name_check);
        } else if (FieldHelper.hasNumeric(lastname)) {
            lastnameError = activity.getString(R.string.common_alert_name_format);
        } else if (!FieldHelperExtensionKt.hasVowel(lastname)) {
            lastnameError = activity.getString(R.string.common_alert_name_format2);
        } else if (!FieldHelper.checkName(lastname)) {
            lastnameError = activity.getString(R.string.common_alert_last_name_check);
        }
        if (errorShow && isViewAttached()) {
            getView().showLastnameError(lastnameError);
        }
        return lastnameError.equals("");

    }

    /**
     * Empty and badly formatted addresses produce the same message.
     */
    public boolean checkEmailField(Context activity, final String email, boolean errorShow){
        String emailError = "";
        if (!FieldHelper.checkIsFilled(email)) {
            emailError = activity.getString(R.string.common_alert_email_check);
        } else if (!FieldHelper.checkEmailAddressFormat(email)){
            emailError = activity.getString(R.string.common_alert_email_check);
        }
        if (errorShow && isViewAttached()) {
            getView().showEmailError(emailError);
        }

        return emailError.equals("");

    }

    /**
     * At most one message is set. An empty password, or one shorter than six characters, sets
     * passwordError and leaves the match message empty, so a mismatch is reported only once the
     * password itself passes. For example, "abc12" gets the weak message, and "abcdef" against
     * "abcdeg" gets the match message. Each message is pushed according to its own flag, even when
     * empty.
     */
    public boolean checkPasswordField(Context activity, final String password, final String passwordConfirm, boolean showPasswordError, boolean showConfirmPasswordError){
        String passwordError = "";
        String passwordMatchError= "";
        if (!FieldHelper.checkIsFilled(password)) {
            passwordError = activity.getString(R.string.text_empty_current_password);
        } else if (password.length() < 6) {
            passwordError = activity.getString(R.string.common_alert_pw_weak);
        } else if (!FieldHelper.checkIsFilled(passwordConfirm) || !password.equals(passwordConfirm)) {
            passwordMatchError = activity.getString(R.string.common_alert_pw_match);
        }

        if (showPasswordError && isViewAttached()) {
            getView().showPasswordError(passwordError);
        }
        if (showConfirmPasswordError && isViewAttached()) {
            getView().showPasswordMatchError(passwordMatchError);
        }

        return (passwordError.equals("") && passwordMatchError.equals(""));

    }

    /**
     * With errorShow false, && stops at the first invalid field, which is enough to get the result
     * silently. With errorShow true, the non-short-circuit & runs every field check, so each one
     * pushes its own error to the view.
     */
    public boolean check(Context activity, final String firstname, final String lastname, final String email, final String phone, final String password, final String passwordConfirm, boolean errorShow) {
        boolean checkResult;
        if (!errorShow) {
            checkResult = checkNameField(activity,firstname,errorShow)
                    && checkLastnameField(activity,lastname,errorShow)
                    && checkEmailField(activity, email,errorShow)
                    && checkPhoneField(activity,phone,errorShow)
                    && checkPasswordField(activity,password,passwordConfirm, errorShow,errorShow);
        } else {
            checkResult = checkNameField(activity,firstname,errorShow)
                    & checkLastnameField(activity,lastname,errorShow)
                    & checkEmailField(activity, email,errorShow)
                    & checkPhoneField(activity,phone,errorShow);
            // The password check sits in its own statement joined with &, so it runs even when an
            // earlier field has already failed.
            checkResult = checkPasswordField(activity,password,passwordConfirm, errorShow, errorShow) & checkResult;
        }

        return checkResult;

    }

}
