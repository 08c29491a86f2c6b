/*
 * Drives the account settings screen: signing out, validating and saving profile edits with an
 * optional picture upload, loading the parent user and then the saved bank cards, and removing a
 * card. Each server request is registered through addRetrofitCall or addRetrofitCalls and answers
 * through a callback. Every callback checks isViewAttached before touching the view, since the
 * view may detach while a request is in flight. Profile saves end in processSuccessUpdate or
 * processErrorUpdate, which hide the progress indicator and show a snackbar; success also calls
 * launchFragment. Loading is chained: the user callback starts the card request, and the card
 * callback hides the progress.
 */
package fr.torrolix.grandlac.mvp.settings;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.BankCardsInfosDao;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.logoutresponse.LogOutResponse;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddressUpdate;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SettingsPresenter extends BaseFragmentPresenter<SettingsView> {
    private static final String TAG = "SettingsPresenter";

    public void disconnectUser(final Activity activity, String ticketWebserviceURL, final String UserToken, final String userLogin) {
        // Only proceeds when a view is attached and requireConnexion(false) returns true;
        // otherwise the call does nothing.
        if (isViewAttached() && getView().requireConnexion(false)) {

            if (isViewAttached()) {
                getView().showProgress();
            }

            // The server result only decides what the view is told. On success the local session
            // is cleared through LoginHelper.signOut; on request failure the view's logOut is
            // called. Every path ends with the disconnect success message.
            addRetrofitCall(RestWSCalls.SignOutUserFromWS(activity, ticketWebserviceURL, UserToken, userLogin, new GeneralCallbackWebService(){
                @Override
                public void successRequest(final Response<?> response) {

                    fr.torrolix.grandlac.helper.LoginHelper.signOut(new CompletListener() {
                        @Override
                        public void onComplete(Object... results) {
                            try {
                                if (isViewAttached()) {
                                    // The response body is cast to LogOutResponse. Any exception
                                    // from the cast or the view is logged and skips the success
                                    // message below.
                                    getView().onSuccesLogOut(((LogOutResponse) response.body()).getMessage());
                                }
                                processSuccessUpdate(activity, R.string.message_success_disconect_);
                            } catch (Exception e) {
                                Logger.INSTANCE.e(TAG,e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // If the local sign-out fails, the view is asked to log out itself and
                            // the same success message is still shown.
                            if (isViewAttached()) {
                                getView().logOut();
                            }

                            processSuccessUpdate(activity, R.string.message_success_disconect_);
                        }
                    });

                }

                @Override
                public void errorRequest(final String message) {

                    if (isViewAttached()) {
                        getView().logOut();
                    }

                    processSuccessUpdate(activity, R.string.message_success_disconect_);
                }
            }));
        }
    }

    public boolean check(Context context, String lastName, TextInputLayout lastNameEditText, String firstName, TextInputLayout firstNameEditText, String email, TextInputLayout emailEditText, String phone, TextInputLayout phoneEditText, boolean checkFirstLastname, boolean checkPhone) {
        // Checks first name, then last name, then phone, and stops at the first failure because of
        // &&, so a bad first name leaves the other fields unchecked. The checkPhone flag is passed
        // to all three checks.
        return checkValidFirstName(context, firstNameEditText, firstName, checkPhone) && checkValidLastName(context, lastNameEditText, lastName, checkPhone) && (checkPhone(context, phoneEditText, phone, checkPhone));
    }

    /**
     * Uploads the picture first when uploadedFile exists and is readable, and stores the returned
     * image path on user before the update so the server receives the new picture URL. A missing
     * or unreadable file skips the upload and updates directly. An upload failure ends the flow
     * with the error snackbar and no profile update.
     */
    public void updateAccount(final Context context, final String ticketWebserviceURL, final String UserToken,
                              final User user, final String statLastEmail, final UserAddressUpdate userAddress,
                              final File uploadedFile) {

        if (isViewAttached() && getView().requireConnexion(false)) {

            if (isViewAttached()) {
                getView().showProgress();
            }

            if (uploadedFile != null && uploadedFile.exists() && uploadedFile.canRead()) {
                addRetrofitCall(RestWSCalls.uploadImage(context, ticketWebserviceURL, uploadedFile, UserToken,LoginHelper.getUserFirebaseToken(), new UploadPictureCallback() {
                    @Override
                    public void onSucessus(String imagePath) {
                        /**
                         * Sauvegarde de l'URL de l'image
                         */
                        user.setUserPictureUrl(imagePath);

                        precessUpdateAccount(context, ticketWebserviceURL, UserToken,
                                user, statLastEmail, userAddress);
                    }

                    @Override
                    public void errorSuccess(String message) {
                        processErrorUpdate(context,message);
                    }
                }));
            } else {
                precessUpdateAccount(context, ticketWebserviceURL, UserToken,
                        user, statLastEmail, userAddress);
            }


        }

    }

    /**
     * Performs the same update without a picture and without showing the progress indicator,
     * although the result handlers still hide it.
     */
    public void updateAccount(final Context context, final String ticketWebserviceURL,
                              String UserToken, User user,
                              final String statLastEmail, UserAddressUpdate userAddress) {

        if (isViewAttached() && getView().requireConnexion(false)) {

            precessUpdateAccount(context, ticketWebserviceURL, UserToken,
                    user, statLastEmail, userAddress);
        }
    }

    private void precessUpdateAccount(final Context context, String ticketWebserviceURL,
                                      String UserToken, User user,
                                      final String statLastEmail, UserAddressUpdate userAddress) {
        // Sends user and address together with the configured network ID as a string. Any success
        // reply shows the profile-updated message, and the returned users are ignored.
        addRetrofitCall(RestWSCalls.updateUserFromWS(context, ticketWebserviceURL, UserToken,
                user, userAddress, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserLoggedCallback() {
                    @Override
                    public void successUserLogged(List<User> users, int networkId) {

                        processSuccessUpdate(context);
                    }

                    @Override
                    public void errorUserLogged(String message) {
                        processErrorUpdate(context, message);
                    }
                }));
    }

    private void processSuccessUpdate(Context context) {
        processSuccessUpdate(context, R.string.message_success_update_profil);
    }

    private void processSuccessUpdate(Context context, int message) {
        // Resolves a string resource ID to text. For example, R.string.message_success_disconect_
        // becomes its localized message before it reaches the snackbar.
        processSuccessUpdate(context, context.getResources().getString(message));
    }

    private void processSuccessUpdate(Context context, String message) {
        try {
            // A null or empty message falls back to the generic profile-updated text.
            if (message == null || message.isEmpty()) {
                message = context.getString(R.string.message_success_update_profil);
            }

            if (isViewAttached()) {
                getView().hideProgress();
                getView().displaySnakeBar(message);
                // Moving on with launchFragment is what separates success from the error path,
                // which leaves the screen in place. Exceptions are logged rather than thrown
                // because this runs inside network callbacks.
                getView().launchFragment();
            }
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG,e);
        }
    }

    private void processErrorUpdate(Context context, int message) {
        processErrorUpdate(context, context.getString(message));
    }

    private void processErrorUpdate(Context context) {
        processErrorUpdate(context, null);
    }

    private void processErrorUpdate(Context context, String message) {
        try {
            // Null or empty becomes the generic update-failure text. The exact name
            // FirebaseAuthUserCollisionException, compared case-insensitively, becomes the
            // email-already-in-use text. Any other message is shown unchanged.
            if (message == null || message.isEmpty()) {
                message = context.getString(R.string.message_fail_update_profil);
            } else if (message.equalsIgnoreCase("FirebaseAuthUserCollisionException")) {
                message = context.getString(R.string.common_alert_mail_in_use);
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
     * Loads the parent user with userLogin and userLogout; userToken is used only for the
     * follow-up card request. On success the first result is cast to User and shown, then the bank
     * cards are loaded. On error the message is shown and progress is hidden.
     */
    public void retrieveParentInfos(final Context context, final String ticketWebServiceLink, final String userLogin, final String userToken, String userLogout) {

        CompletListener userRetrieveResponse = new CompletListener() {
            @Override
            public void onComplete(Object... results) {
                if (isViewAttached()) {
                    getView().updateUserInfoData((User) results[0]);
                }

                retrieveBankCardInfos(context, ticketWebServiceLink, userToken);
            }

            public void onError(String message) {
                if (isViewAttached()) {
                    getView().displaySnakeBar(message);
                }
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }
        };


        addRetrofitCalls(RestWSCalls.getLoggedParentUserFromWS(context, ticketWebServiceLink, userLogin, userLogout, userRetrieveResponse));
    }

    public void retrieveBankCardInfos(Context context, final String ticketWebServiceLink, final String userToken) {

        // With bank card saving turned off, no card request is made.
        if (!FeaturesHelper.isBankCardSavingEnabled()) {
            return;
        }

        CompletListener userBanksResponse = new CompletListener() {
            @Override
            public void onComplete(Object... results) {
                // The first callback result is cast unchecked to the card list.
                ArrayList<EXTRA> cards = (ArrayList<EXTRA>) results[0];

                if (isViewAttached()) {
                    getView().updateBankInfoData(cards);
                }
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }

            public void onError(String message) {
                // Fall back to the locally stored cards
                try {
                    // A database error drops the local fallback and shows the server's error
                    // message instead. The finally block hides progress in both cases.
                    BankCardsInfosDao bankCardsInfosDao = new BankCardsInfosDao(context);
                    if(isViewAttached()) {
                        getView().updateBankInfoData(new ArrayList<>(bankCardsInfosDao.getAll()));
                    }
                } catch (SQLException e) {
                   Logger.INSTANCE.e(TAG, e);
                    if (isViewAttached()) {
                        getView().displaySnakeBar(message);
                    }
                } finally {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                }
            }
        };

        addRetrofitCall(RestWSCalls.getCards(context, ticketWebServiceLink, userToken, userBanksResponse));
    }

    /**
     * Deletes one card on the server, then reloads the list. The reload uses the URL from
     * ConfigurationHelper and the token from LoginHelper rather than ticketWebServiceLink and
     * userTokezn. A failure shows the message and hides progress.
     */
    public void unregisterBankCard(final Context context, final String ticketWebServiceLink, final String userTokezn, String cardID) {
        CompletListener unregisterCardRponse = new CompletListener() {
            @Override
            public void onComplete(Object... results) {
                retrieveBankCardInfos(context, ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserToken());
            }

            public void onError(String message) {
                if (isViewAttached()) {
                    getView().displaySnakeBar(message);
                }
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }
        };

        addRetrofitCall(RestWSCalls.unRegisterCard(context, ticketWebServiceLink, userTokezn, cardID, unregisterCardRponse));
    }
}
