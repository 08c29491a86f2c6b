/*
 * Signs a user in, either with an email and password or with a Facebook access token, first
 * through Firebase and then through the ticket web service. Both paths meet in
 * onSuccessFirebaseUserLogged. It stores the Firebase token, fetches the users tied to that
 * Firebase id, then fetches and saves the parent user's profile. On the Facebook path it first
 * copies the Facebook name, mail and picture into that profile and sends them to the back office.
 * Network work is registered through addRetrofitCall and answers arrive in callbacks, so every
 * view call is guarded by isViewAttached.
 */
package fr.torrolix.grandlac.mvp.connexion;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.UserFirebaseLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnexionPresenter extends BaseFragmentPresenter<ConnexionView> {

    private static String TAG = "ConnexionPresenter";

    /**
     * Verify parameters and launch connexion to firebase
     */
    public void loginToAccount(final FragmentActivity context, final String mail, final String password) {
        // Both checks run before the early return, so an invalid email and an empty password are
        // reported together rather than stopping at the first.
        boolean emailFieldOK = checkEmailField(context, mail, true);
        boolean passwordFieldOK = checkPasswordField(context, password);

        if (!passwordFieldOK || !emailFieldOK) {
            return;
        }

        // Login goes on only when a view is attached and requireConnexion(false) returns true;
        // otherwise nothing is shown and no request is made.
        if (isViewAttached() && getView().requireConnexion(false)) {

            if (isViewAttached()) {
                getView().showProgress();
            }

            // The Firebase result is passed to the same handlers the Facebook path uses, with no
            // user data, so the profile is saved as the service returns it.
            DataHelper.LoginUser(context, mail, password, new UserFirebaseLoggedCallback() {
                @Override
                public void successFirebaseUserLogged(String firebaseId) {
                    onSuccessFirebaseUserLogged(firebaseId, context);
                }

                @Override
                public void errorFirebaseUserLogged(String error) {
                    onErrorFirebaseUserLogged(error, context);
                }
            });
        }
    }

    /**
     * If connexion to firebase failed, display error
     */
    private void onErrorFirebaseUserLogged(String error, FragmentActivity context) {

        Logger.INSTANCE.d(TAG, "Authenticated with firebase failed : " + error);

        // The error text is matched against the localized wrong-email and wrong-password strings
        // and against the class name of Firebase's collision exception; any other text, or null,
        // gets the generic alert.
        try {

            //SET ERROR MESSAGE
            if (error != null && (error.equals(context.getString(R.string.authentification_erreur_faut_email)) || error.equals(context.getString(R.string.authentification_erreur_faut_password)))) {
                if (isViewAttached()) {
                    getView().displaySnakeBar(context.getString(R.string.common_alert_login_error));
                }
            } else if (error != null && error.equals("com.google.firebase.auth.FirebaseAuthUserCollisionException")) {
                // On a collision the session is signed out through LoginHelper with no completion
                // listener before the mail-in-use message is shown.
                LoginHelper.signOut(null);

                if (isViewAttached()) {
                    getView().displaySnakeBar(context.getString(R.string.common_alert_mail_in_use));
                }
            } else {
                if (isViewAttached()) {
                    getView().displaySnakeBar(context.getString(R.string.common_alert_error));
                }
            }

            Logger.INSTANCE.d(TAG, "Authenticated with firebase, should go to torrolix auth step1 to get profiles list");

            // Progress is hidden after the message on every branch, unless an exception is thrown
            // first, in which case it is only logged.
            if (isViewAttached()) {
                getView().hideProgress();
            }
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG, e);
        }
    }

    /**
     * Reset firebase token & display snakebar message when disconect
     */
    private void signOut() {
        LoginHelper.signOut(new CompletListener() {
            @Override
            public void onComplete(Object... arg0) {
                if (isViewAttached()) {
                    getView().displaySnakeBar(App.getContext().getString(R.string.message_success_disconect_));
                    getView().launchFragment();
                }
            }

            @Override
            public void onError(String error) {

                if (isViewAttached()) {
                    getView().displaySnakeBar(App.getContext().getString(R.string.message_success_disconect_));
                    getView().launchFragment();
                }
            }
        });
    }

    /**
     * When firebase authenticate first step SUCCESS.
     */
    public void onSuccessFirebaseUserLogged(String firebaseId, FragmentActivity context) {
        // A null user means no back-office update: the fetched profile is saved as is and the view
        // moves straight on.
        this.onSuccessFirebaseUserLogged(firebaseId, context, null);
    }

    /**
     * When firebase authenticate first step SUCCESS.
     * Used for facebook login
     * - Put token for ulterior webservice calls
     * - Get profiles list for user registered
     */
    public void onSuccessFirebaseUserLogged(final String firebaseId, final FragmentActivity context, final User userDataToUpdateOnBO) {
        Logger.INSTANCE.d(TAG, "Authenticated with firebase, should go to torrolix auth step1 to get profiles list");

        // First web call: asks for every user linked to this Firebase id on the configured
        // network, whose numeric id is sent as a string.
        addRetrofitCall(RestWSCalls.getLoggedUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(), firebaseId, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserLoggedCallback() {

            @Override
            public void successUserLogged(List<User> user, int responseCode) {

                Logger.INSTANCE.d(TAG, "Authenticated with torrolix step1 : profiles list get");

                // A null or empty list is ignored: no token is stored and the view gets no call,
                // not even hideProgress.
                if (user != null && !user.isEmpty()) {

                    //INIT CACHE TOKEN DATA & SUCCESS MESSAGE
                    LoginHelper.setFireBaseToken(context, firebaseId, responseCode);

                    //GET PROFILE FOR FIRST USER
                    String currentUserId = null;
                    // With one user, or with profiling turned off, the parent's profile is loaded
                    // at once; with several users and profiling on, for example three users, the
                    // else branch hands over to the view instead.
                    if (user.size() == 1 || !ConfigurationHelper.isProfilingEnabled()) {
                        // Only the first user whose getParent is TRUE is taken;
                        // Boolean.TRUE.equals treats a null flag as false. If none is a parent,
                        // currentUserId stays null and is still sent.
                        for (User rUser : user) {
                            if (Boolean.TRUE.equals(rUser.getParent())) {
                                currentUserId = rUser.getUserId();
                                break;
                            }
                        }

                        // Second web call: loads the profile of the chosen user, again keyed by
                        // the Firebase id and network id.
                        addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(), currentUserId, firebaseId, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserProfilLoggedCallback() {

                            @Override
                            public void successUserProfilLogged(List<User> user, int responseCode) {
                                try {
                                    if (user != null && !user.isEmpty()) {
                                        // Only the first profile in the list is used.
                                        User currentUser = user.get(0);

                                        // Facebook path: the Graph name, last name, mail and
                                        // picture overwrite the fetched values, the profile is
                                        // saved and marked as Facebook, and launchFragment waits
                                        // until the back-office update answers.
                                        if (userDataToUpdateOnBO != null) {
                                            currentUser.setUserName(userDataToUpdateOnBO.getUserName());
                                            currentUser.setUserLastname(userDataToUpdateOnBO.getUserLastname());
                                            currentUser.setUserMail(userDataToUpdateOnBO.getUserMail());
                                            currentUser.setUserPictureUrl(userDataToUpdateOnBO.getUserPictureUrl());

                                            LoginHelper.setUserProfilConnected(currentUser);
                                            LoginHelper.setFacebookProfile();

                                            updateUserDataOnBO(context, currentUser);
                                        } else {
                                            LoginHelper.setUserProfilConnected(currentUser);

                                            if (isViewAttached()) {
                                                getView().launchFragment();
                                            }
                                        }
                                    } else {
                                        // An empty profile list is treated like a failed profile
                                        // call.
                                        if (isViewAttached()) {
                                            getView().showUserProfilLoggedError();
                                        }

                                        if (isViewAttached()) {
                                            getView().hideProgress();
                                        }
                                    }
                                }catch (Exception e){
                                    // Any exception while saving the profile is logged and also
                                    // reported as a profile error, with progress hidden.
                                    Logger.INSTANCE.e(TAG, e);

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
                                try {
                                    if (isViewAttached()) {
                                        getView().showUserProfilLoggedError();
                                    }

                                    if (isViewAttached()) {
                                        getView().hideProgress();
                                    }
                                } catch (Exception e) {
                                    Logger.INSTANCE.e(TAG, e);
                                }
                            }
                        }));
                    }
                    else{
                        try {
                            //LAUNCH COMFIRMATION FRAGMENT
                            if (isViewAttached()) {
                                getView().launchFragment();
                            }
                        }catch (Exception e){
                            Logger.INSTANCE.e(TAG, e);
                        }
                    }
                }
            }

            @Override
            public void errorUserLogged(String error) {
                // Failure of the first web call hides progress and shows the user-level error, not
                // the profile-level one.
                Logger.INSTANCE.d(TAG, "Authentication error with torrolix step1 : " + error);

                try {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    if (isViewAttached()) {
                        getView().showUserLoggedError();
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.e(TAG, e);
                }
            }
        }));
    }

    /**
     * Check email filed & display error (show error parameter)
     */
    public boolean checkEmailField(Context context, String email, boolean showError) {
        // An empty string means valid; a missing address and a badly formed one give the same
        // message.
        String error = "";

        if (!FieldHelper.checkIsFilled(email)) {
            error = context.getString(R.string.common_alert_email_check);
        } else if (!FieldHelper.checkEmailAddressFormat(email)) {
            error = context.getString(R.string.common_alert_email_check);
        }

        // With showError set, showEmailError is called even when the field is valid, with an empty
        // string; progress is hidden only on failure.
        if (showError && isViewAttached()) {
            if (!error.equals("") && isViewAttached()) {
                getView().hideProgress();
            }
            if (isViewAttached()) {
                getView().showEmailError(error);
            }
        }

        return error.equals("");
    }

    /**
     * Check password filed & display error
     */
    public boolean checkPasswordField(Context context, String password) {
        // Only checks that the password is filled in; unlike the email check, errors are always
        // sent to an attached view, with no flag to silence them.
        String error = "";

        if (!FieldHelper.checkIsFilled(password)) {
            error = context.getString(R.string.text_empty_current_password);
        }

        if (isViewAttached()) {
            if (!error.equals("") && isViewAttached()) {
                getView().hideProgress();
            }
            if (isViewAttached()) {
                getView().showPasswordError(error);
            }
        }

        return error.equals("");
    }

    /**
     * Launch authentification process to connect to Firebase
     * - Used for Facebook login.
     */
    public void launchFirebaseProcess(final FragmentActivity context, final AccessToken accessToken) {

        // Progress is shown before the Graph request and is hidden only by the error handlers
        // further on.
        if (isViewAttached()) {
            getView().showProgress();
        }

        // The callback reads the fields from response.getJSONObject(); a field that is absent,
        // such as email when the user withheld it, stays an empty string.
        final GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            String firstName = "",
                                    lastName = "",
                                    email = "";

                            //GET USER FIRSTNAME
                            if (response.getJSONObject().has("first_name")) {
                                firstName = response.getJSONObject().getString("first_name");
                            }

                            //GET USER LASTNAME
                            if (response.getJSONObject().has("last_name")) {
                                lastName = response.getJSONObject().getString("last_name");
                            }

                            //GET USER MAIL ADDRESS
                            if (response.getJSONObject().has("email")) {
                                email = response.getJSONObject().getString("email");
                            }

                            // The picture URL is built from the token's Facebook user id, asking
                            // for the large size.
                            String imageUrl = "https://graph.facebook.com/" + accessToken.getUserId() + "/picture?type=large";


                            // This non-null User is what makes onSuccessFirebaseUserLogged
                            // overwrite the profile and update the back office.
                            final User user = new User();
                            user.setUserName(firstName);
                            user.setUserLastname(lastName);
                            user.setUserMail(email);
                            user.setUserPictureUrl(imageUrl);

                            //AUTHENTICATE with firebase
                            AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                            // The Facebook token is turned into a Firebase credential and signed
                            // in through the credential overload of LoginUser.
                            DataHelper.LoginUser(context, credential, new UserFirebaseLoggedCallback() {
                                @Override
                                public void successFirebaseUserLogged(String firebaseId) {
                                    onSuccessFirebaseUserLogged(firebaseId, context, user);
                                }

                                @Override
                                public void errorFirebaseUserLogged(String error) {
                                    onErrorFirebaseUserLogged(error, context);
                                }
                            });

                        } catch (JSONException e) {
                            // On a JSONException the Firebase login is not started and only a log
                            // entry is written.
                            Logger.INSTANCE.e(TAG, e);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph response to these four fields; the picture URL uses the token's user id
        // rather than the returned id.
        parameters.putString("fields", "id,first_name,email,last_name");
        request.setParameters(parameters);
        // Runs in the background, so this method returns before any of the callback work above.
        request.executeAsync();
    }

    /**
     * Update user infos on backoffice and launch comfirmation fragment
     */
    private void updateUserDataOnBO(final FragmentActivity context, final User currentUser) {
        // Sends the merged profile with the token held by LoginHelper. The app context is passed
        // rather than the activity.
        addRetrofitCall(RestWSCalls.updateUserFromWS(context.getApplicationContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserToken(), currentUser, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserLoggedCallback() {

            @Override
            public void successUserLogged(List<User> user, int responseCode) {
                try {
                    if (user != null && !user.isEmpty()) {
                        // The back office's returned user replaces the profile saved just before
                        // the call, so its values win over the local merge.
                        LoginHelper.setUserProfilConnected(user.get(0));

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
                } catch (Exception e) {
                    Logger.INSTANCE.e(TAG, e);
                }
            }

            @Override
            public void errorUserLogged(String error) {
                // A failed update shows the user-level error and hides progress; the profile saved
                // before the call stays in place.
                if (isViewAttached()) {
                    getView().showUserLoggedError();
                }

                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }
        }));
    }
}
