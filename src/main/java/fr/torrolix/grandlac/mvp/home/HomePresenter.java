/*
 * Presenter for the home screen that reads stored ticket products, filters those still usable, and
 * refreshes the user's wallet from the server, handing every result to HomeView only while a view
 * is attached. Stored-product loading and the wait for a token refresh both run through the
 * inherited subscribe, whose completion observer delivers the result or hides progress. The wallet
 * request starts only after ApplicationLifecycleHandler stops reporting a token refresh, so it is
 * built with the token read at that moment. getListOfTicketsWithoutUpdateUI works synchronously on
 * the caller's thread and returns its list instead of calling the view.
 */
package fr.torrolix.grandlac.mvp.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ApplicationLifecycleHandler;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.MyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends TicketValidatorPresenter<HomeView> {

    private static final String TAG = "HomePresenter";

    /**
     * Same network-then-send flow as the fragment's manual validation dialog: without a connection
     * the view shows the network error and the dialog stays open, otherwise the ticket is sent and
     * the dialog dismissed.
     */
    public void showConfirmAlert(Context context, FragmentManager fragmentManager, String url, String userId, String token, ShopType mItem) {
        DilaogHelper.showDialogWithConfirmation(context, "", App.getContext().getResources().getString(R.string.common_alert_validate_ticket),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(!AppUtils.isConnectedTointernet(App.getContext())){
                            if(isViewAttached()) {
                                getView().showNoNetworkError();
                            }
                            return;
                        }
                        sendValidTicket(context, fragmentManager, url, userId, token, mItem, null);
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * Shows progress, fills a local list from the product DAO filtered by the configured network
     * id, then on completion hands it to showListOfTicket; on error only the progress is hidden
     * and the list is not delivered.
     */
    public void getListOfTickets(Activity activity) {
        if (isViewAttached()) {
            getView().showProgress();
        }
        // Declared final outside the Action so the Action can fill it and the completion observer
        // can read the same object.
        final List<ProductMyTickets> mListTicktesFinale = new ArrayList<>();
        subscribe(new Action() {
            @Override
            public void run() throws Exception {
                mListTicktesFinale.addAll(new ProductMyTicketsDaoImpl(activity).getAll(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID())));
            }
        }, new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().showListOfTicket(mListTicktesFinale);
                }
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }
        });
    }


    /**
     * Collects the stored tickets that still have a remaining quantity on the current network,
     * without updating the UI
     *
     * @param activity
     * @return List<ProductMyTickets>
     */

    public List<ProductMyTickets> getListOfTicketsWithoutUpdateUI(Activity activity) {
        // For each stored product, its MyTickets record is looked up by product id and attached;
        // the product is kept only if that record exists, its user quantity is above 0 and its
        // network id matches. Example: with network id 7, a product whose record has quantity 2
        // and network "7" is kept, while quantity 0 or network "3" drops it. An SQLException is
        // logged and the products collected so far are returned.
        List<ProductMyTickets> mSavedItemListing = new ArrayList<>();
        try {
            MyTicketsDaoImpl myTicketsDao = new MyTicketsDaoImpl(activity);
            List<ProductMyTickets> playerTicketListBeforeDelete = new ProductMyTicketsDaoImpl(activity).getAll();
            for (int i = 0; i < playerTicketListBeforeDelete.size(); i++) {

                playerTicketListBeforeDelete.get(i).setMyTickets(myTicketsDao.getShopItemByProductId(playerTicketListBeforeDelete.get(i).getProductId()));
                if (playerTicketListBeforeDelete.get(i).getMyTickets() != null) {
                    if (playerTicketListBeforeDelete.get(i).getMyTickets().getUserQuantity().intValue() > 0) {
                        // The configured network id is turned into a string before comparing,
                        // because the stored network id is compared as a string.
                        if (playerTicketListBeforeDelete.get(i).getMyTickets().getNetworkId().equals(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()))) {
                            mSavedItemListing.add(playerTicketListBeforeDelete.get(i));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            Logger.e(TAG, e);
        }
        return mSavedItemListing;
    }

    /**
     * Refresh the user's wallet from the server once the token refresh is done
     */

    public void updateWalletInBackground(final Context context) {

        // Checks run in order: network, then login step 2, each reporting its own error and
        // returning before any progress is shown or request made.
        if(!AppUtils.isConnectedTointernet(context)){
            if(isViewAttached()) {
                getView().showNoNetworkError();
            }
            return;
        }

        if (!LoginHelper.isConnectedStep2(context)) {

            if(isViewAttached()) {
                getView().showMessageError();
            }
            return;
        }
        if (isViewAttached()) {
            getView().showProgress();
        }

        subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // Polls every 500 ms until no token refresh is in progress.
                while (ApplicationLifecycleHandler.isRefreshingToken()) {
                    Thread.sleep(500);
                }
            }
        }, new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                // The token and user are read here, after the wait, so the request carries the
                // token from a finished refresh; object[0] holds wallet products and object[1]
                // validated tickets.
                addRetrofitCall(RestWSCalls.getWallet(context, ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getConnectedUser(), LoginHelper.getUserToken(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),  new CompletListener() {
                    @Override
                    public void onComplete(Object... object) {
                        // Each cast and delivery has its own try, so a failure on the products
                        // still lets the validated tickets reach the view, and progress is hidden
                        // afterwards either way.
                        try {
                            if (isViewAttached()) {
                                getView().updatedToUserWallet((List<ProductMyTickets>) object[0]);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e);
                        }
                        try {
                            if (isViewAttached()) {
                                getView().updatedInUserWallet((ArrayList<TorrolixTicket>) object[1]);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e);
                        }
                        if (isViewAttached()) {
                            getView().hideProgress();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.e(TAG, "" + error);
                        if (isViewAttached()) {
                            getView().showMessageError();
                        }
                    }


                }));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (isViewAttached()) {
                    getView().showMessageError();
                }
            }

        });
    }

}
