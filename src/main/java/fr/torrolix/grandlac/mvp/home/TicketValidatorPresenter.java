/*
 * Validates a purchased ticket against the web service and turns the answer into local state and
 * view feedback. sendValidTicket starts the request; a reply with wallets goes to
 * processBackendResponse, which completes the returned ticket from the shop data, syncs the local
 * ticket tables and reports success through the observer. Error replies whose text marks an
 * invalid session lead, after a confirmation dialog, to disconectUser, which signs out remotely
 * when the login is fully connected and always clears the fragment back stack on the paths that
 * mark the user disconnected.
 */
package fr.torrolix.grandlac.mvp.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.thin.downloadmanager.ThinDownloadManager;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.GeoLocationHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.mvp.qrvalidation.QRValidationView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.MyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ShopValidTicketType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ValidTicketResponse;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TicketValidatorPresenter<V extends TicketValidatorView> extends BaseFragmentPresenter<V> {

    private static final String TAG = "TicketValidatorP";

    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;

    ThinDownloadManager downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);


    /**
     * Shows progress, then posts the user's credentials, the generated PIN, the shop ticket id,
     * the current latitude and longitude and the account id. Every callback path hides progress
     * first. Each branch checks isViewAttached before touching the view because the reply can
     * arrive after the view is gone.
     */
    protected void sendValidTicket(final Context activity, final FragmentManager fragmentManager, String userID, String token, String generatedPIN, final ShopType shopTicket, String accountID) {

        if (isViewAttached()) {
            getView().showProgress();
        }
        addRetrofitCall(RestWSCalls.MyValidTicket1(App.getContext(), userID, token, generatedPIN, shopTicket.getTicketId(), GeoLocationHelper.getLatitude(), GeoLocationHelper.getLongitude(), accountID, new GeneralCallbackWebService() {
            @Override
            public void successRequest(Response<?> response) {
                if (isViewAttached()) {
                    getView().hideProgress();
                }
                // The instanceof test also rules out a null body, so any other body type falls to
                // the generic validation error.
                if (response != null && response.body() != null && response.body() instanceof ValidTicketResponse) {
                    ValidTicketResponse validTicketResponse = ((ValidTicketResponse) response.body());

                    // Only a reply carrying the user's wallets counts as a validated ticket; the
                    // error branch is tried only when that structure is missing.
                    if (validTicketResponse.getResponse() != null && validTicketResponse.getResponse().getUser() != null && validTicketResponse.getResponse().getUser().getWallets() != null) {
                        processBackendResponse(validTicketResponse, App.getContext(), shopTicket);

                    } else if (validTicketResponse != null && validTicketResponse.getResponse() != null && validTicketResponse.getResponse().getError() != null) {
                        // The server error text is matched against three known values. Both token
                        // errors end in a forced disconnect once confirmed, a ticket error only
                        // closes its dialog, and any other text shows the generic validation
                        // error.
                        if (validTicketResponse.getResponse().getError().getMessage().equals(Config.TOKEN_INVALIDE_ERROR)) {
                            DilaogHelper.showDialogWithConfirmation(activity, "", activity.getString(R.string.common_error_token_invalide), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    disconectUser(activity, fragmentManager);
                                }
                            });
                        } else if (validTicketResponse.getResponse().getError().getMessage().equals(Config.TICKET_INVALIDE_ERROR)) {
                            DilaogHelper.showDialogWithConfirmation(activity, "", activity.getString(R.string.ticket_invalide), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (validTicketResponse.getResponse().getError().getMessage().equals(Config.FIREBASE_INVALIDE_TOKEN_ERROR)) {
                            DilaogHelper.showDialogWithConfirmation(activity, "", activity.getString(R.string.common_error_token_invalide), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    disconectUser(activity, fragmentManager);
                                }
                            });
                        } else {
                            if (isViewAttached()) {
                                getView().showMessageErrorValidationImpossible();
                            }
                        }
                    } else {
                        // Reached when the body parsed but carries neither wallets nor an error.
                        Crashlytics.log("TicketValidatorPresenter.sendValidTicket() : this should never happen : response get but neither vealid ticket recieved nor error received");
                        if (isViewAttached()) {
                            getView().showMessageErrorValidationImpossible();
                        }
                    }
                } else {
                    Crashlytics.log("TicketValidatorPresenter.sendValidTicket() : this should never happen : unexpected valid ticket response get : \"" + response + "\"");
                    if (isViewAttached()) {
                        getView().showMessageErrorValidationImpossible();
                    }
                }
            }

            @Override
            public void errorRequest(String error) {
                if (isViewAttached()) {
                    getView().hideProgress();
                }

                // The QR-code error gets its own screen only when the attached view is a
                // QRValidationView; for other views it falls through to the generic error message.
                if (getView() instanceof QRValidationView && error != null && error.equals(Config.TICKET_QRCODE_INVALID)) {
                    ((QRValidationView) getView()).showQrInvalid();
                } else {
                    if (error != null && error.equals(Config.TOKEN_INVALIDE_ERROR)) {
                        DilaogHelper.showDialogWithConfirmation(activity, "", activity.getString(R.string.common_error_token_invalide), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                disconectUser(activity, fragmentManager);
                            }
                        });
                    } else if (error != null && error.equals(Config.TICKET_INVALIDE_ERROR)) {
                        // Unlike the token case, nothing runs on confirmation here.
                        DilaogHelper.showDialogWithConfirmation(activity, "", activity.getString(R.string.ticket_invalide), null);
                    } else {
                        if (isViewAttached()) {
                            getView().showMessageError();
                        }
                    }
                }

            }

        }));
    }

    /**
     * Completes the server's ticket with data from the shop ticket, rebuilds the local ticket list
     * from the returned wallets and stores the ticket. The Action does the work and the observer
     * reports it.
     */
    protected void processBackendResponse(final ValidTicketResponse validTicketResponse, final Context context, final ShopType shopTicket) {
        // One-element arrays let the Action write results that the observer's onComplete later
        // reads, since anonymous classes can only capture final locals.
        final boolean[] userEmptyStock = {false};
        final TorrolixTicket[] validTicket = new TorrolixTicket[1];

        // Caution : Any feedback from this method's content must be sent within the onComplete listener
        subscribe(new Action() {
            @Override
            public void run() throws Exception {
                try {
                    MyTicketsDaoImpl myTicketsDaoImpl = new MyTicketsDaoImpl(context);
                    // Only the "to_use" wallet group is read; it maps keys to lists of wallet
                    // tickets.
                    Map<String, List<ShopValidTicketType>> walletsMap = validTicketResponse.getResponse().getUser().getWallets().get("to_use");
                    TorrolixTicket torrolixTicket = validTicketResponse.getResponse().getUser().getTorrolixTicket();
                    torrolixTicket.setImageValidTicket(shopTicket.getImageValidTicket());
                    // Fall back to the product's background image when none is given, otherwise make sure it is downloaded
                    if (torrolixTicket.getNetworkBackgroundPictrue() == null || torrolixTicket.getNetworkBackgroundPictrue().isEmpty()) {
                        torrolixTicket.setNetworkBackgroundPictrue(shopTicket.getBackgroundImage());
                    } else {
                        TicketHelper.downloadBackgroundImageIfNotExisting(context, torrolixTicket.getNetworkBackgroundPictrue());
                    }
                    torrolixTicket.setProductId(shopTicket.getProduct().getProductId());
                    torrolixTicket.setmTitleOfTicket(shopTicket.getProduct().getProductName());

                    // The owner id comes from the stored preferences, not from the response.
                    torrolixTicket.setUserId(PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_ID));
                    torrolixTicket.setTimezone(validTicketResponse.getTimezone());
                    // A value sent by the server wins; the product's setting is used only when the
                    // server sent none.
                    if (torrolixTicket.getPhotoMandatory() == null)
                        torrolixTicket.setPhotoMandatory(shopTicket.getProduct().getPhotoMandatory());
                    // Colors are joined with commas, e.g. ["red","blue"] gives "red,blue"; a null
                    // list stores "" so the field is never null.
                    if (torrolixTicket.getColors() != null) {
                        StringBuilder colorString = new StringBuilder();
                        for (int i = 0; i < torrolixTicket.getColors().size(); i++) {
                            if (i > 0)
                                colorString.append(",");
                            colorString.append(torrolixTicket.getColors().get(i));
                        }
                        torrolixTicket.setmColorString(colorString.toString());
                    } else {
                        torrolixTicket.setmColorString("");
                    }
                    // The server has validated the ticket; the local writes below may still fail.
                    validTicket[0] = torrolixTicket;
                    // A stock of 1 means the ticket just validated was the last one, e.g. 1 - 1 =
                    // 0 sets the flag.
                    if (shopTicket.getUserQuantity() - 1 == 0) {
                        userEmptyStock[0] = true;
                    }

                    // Local tickets that are no longer in the wallets get deleted
                    List<String> ticketIdsDeleteList = new ArrayList<String>();
                    List<ShopType> shopTicketsLocal = myTicketsDaoImpl.getAll();
                    if (shopTicketsLocal != null) {
                        for (ShopType shopTicketLocal : shopTicketsLocal) {
                            ticketIdsDeleteList.add(shopTicketLocal.getTicketId());
                        }
                    }
                    if (walletsMap != null) {
                        for (Map.Entry<String, List<ShopValidTicketType>> entry : walletsMap.entrySet()) {
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                // List.remove(Object) drops only the first match, so a duplicated
                                // local id keeps one copy in the delete list.
                                ticketIdsDeleteList.remove(entry.getValue().get(i).getTicketId());
                                // The wallet's product id is a string parsed as an int; a
                                // non-numeric value throws NumberFormatException, which the
                                // SQLException catch does not handle, so it reaches onError.
                                if (Integer.parseInt(entry.getValue().get(i).getProduct().getProductId()) == shopTicket.getProduct().getProductId()) {
                                    userEmptyStock[0] = true;
                                }
                                // Every wallet ticket is stored under the validated shop ticket's
                                // product id, not under its own.
                                myTicketsDaoImpl.updateOrCreate(entry.getValue().get(i), shopTicket.getProduct().getProductId());
                            }

                        }
                    }
                    // Runs only after the wallet loop, so the list holds just the ids absent from
                    // the wallets.
                    myTicketsDaoImpl.deleteTicketWithOtherId(ticketIdsDeleteList);

                    TorrolixTicketsDaoImpl torrolixTicketsDaoImpl = new TorrolixTicketsDaoImpl(context);
                    // Deleting first keeps a single stored TorrolixTicket per ticket id.
                    torrolixTicketsDaoImpl.deleteForTicketId(torrolixTicket.getTicketId());
                    torrolixTicketsDaoImpl.save(torrolixTicket);
                } catch (SQLException e) {
                    // no feedback
                    Logger.e(TAG, e);
                }
            }
        }, new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                // The success message is shown only when userEmptyStock was set and the server's
                // ticket was read. Otherwise nothing reaches the view.
                if (userEmptyStock[0] && validTicket[0] != null) {
                    if (isViewAttached())
                        getView().showMessageSuccess(validTicket[0]);
                    Logger.d(TAG, "Completed successfully");
                } else {

                    Logger.d(TAG, "Completed with errors");

                }

            }

            // Only logs, so the user gets no message; progress was already hidden when the reply
            // arrived.
            @Override
            public void onError(@NonNull Throwable e) {
                Logger.e(TAG, e);
            }
        });


    }


    /**
     * Forces a sign-out. With a fully connected login it calls the sign-out service first;
     * otherwise it only marks the user disconnected locally and clears the back stack, with no
     * network call.
     */
    protected void disconectUser(final Context activity, final FragmentManager fragmentManager) {
        if (LoginHelper.isConnectedStep2(App.getContext())) {
            if (isViewAttached()) {
                getView().showProgress();
            }
            addRetrofitCall(RestWSCalls.SignOutUserFromWS(App.getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserID(), LoginHelper.getUserToken(), new GeneralCallbackWebService() {
                @Override
                public void successRequest(Response<?> response) {
                    // Marked disconnected before any UI step, so the local state holds even if the
                    // view has detached.
                    LoginHelper.markAsDisconnected();
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    RedirectionTickethelper.removeBackStack(fragmentManager);
                    // The results of the local sign-out are ignored: both listeners are empty.
                    LoginHelper.signOut(new CompletListener() {
                        @Override
                        public void onComplete(Object... args) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }

                @Override
                public void errorRequest(String error) {
                    if (isViewAttached()) {
                        getView().hideProgress();
                    }
                    // A non-empty server error text is shown as is; null or empty falls back to
                    // the generic alert string.
                    if (error != null && !error.isEmpty()) {
                        if (isViewAttached()) {
                            getView().displaySnakeBar(error);
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().displaySnakeBar(activity.getString(R.string.common_alert_error));

                        }
                    }
                }
            }));
        } else {

            LoginHelper.markAsDisconnected();
            RedirectionTickethelper.removeBackStack(fragmentManager);
        }
    }
}
