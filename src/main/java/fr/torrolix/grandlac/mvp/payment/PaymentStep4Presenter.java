/*
 * Places the order through the web service and passes the returned payment page token to the view,
 * then handles the step after a successful payment. placeOrder runs only with an activity, an
 * attached view and a connection; its result comes back through a CompletListener and ends either
 * in the view's loadUrl or in a snackbar. updateWalletAfterSuccessfulPayment may first send the
 * last known location, then waits two seconds before redirecting with the view and this presenter.
 */
package fr.torrolix.grandlac.mvp.payment;

import android.support.v4.app.FragmentManager;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.GeoLocationHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PaymentStep4Presenter extends BaseFragmentPresenter<PaymentStep4View> {
    private static final String TAG = "PaymentStep4P";

    public void placeOrder(final BaseActivityView activity, List<PanierItem> panier, HashMap<String, HashMap<String, String>> valuesMapByShopItem, Integer shipping,
                           UserAddress shippingAddress,
                           Integer installments, String bankInfosBic, String bankInfosIban, Boolean savingNewCard, String idCardToUseForPayment) {
        // Returns if activity is null
        if (activity == null) {
            return;
        }

        // No call is registered unless the view is attached and requireConnexion(false) returns
        // true.
        if (isViewAttached() && getView().requireConnexion(false)) {
            addRetrofitCall(RestWSCalls.placeOrder(activity.getContext(), ConfigurationHelper.getVirtuelTicketURL(),
                    LoginHelper.getUserID(), LoginHelper.getUserToken(),
                    panier, valuesMapByShopItem, shipping, (shipping == 1) ? shippingAddress : null,
                    installments, (installments <= 1) ? null : bankInfosBic, (installments <= 1) ? null : bankInfosIban,
                    savingNewCard, idCardToUseForPayment,
                    Locale.getDefault().getLanguage(),
                    new CompletListener() {
                        @Override
                        public void onComplete(Object... data) {

                            // The result holds, in order, the order id, money-in reference,
                            // money-in token and a version; only the token at index 2 is used, as
                            // the URL for the web view.
                            String orderId = (String) data[0];
                            String moneyInReference = (String) data[1];
                            String moneyInToken = (String) data[2];
                            int version = (int) data[3];
                            // The view may have detached while the request was running.
                            if (isViewAttached()) {
                                getView().loadUrl(moneyInToken);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // A null or empty message is replaced by the generic card payment
                            // error text.
                            if (errorMessage == null || errorMessage.isEmpty()) {
                                // If there's no error message we display a default one
                                if (isViewAttached()) {
                                    getView().displaySnakeBar(activity.getContext().getString(R.string.confirmation_payment_error_card_message));
                                }
                            } else {
                                if (isViewAttached()) {
                                    getView().displaySnakeBar(errorMessage);
                                }
                            }
                        }
                    }));
        }
    }

    public void updateWalletAfterSuccessfulPayment(final BaseActivityView activity, FragmentManager fragmentManager) {
        // returns if activity is null
        if (activity == null) {
            return;
        }

        if (FeaturesHelper.isGeolocalisationEnabled()) {
            GeoLocationHelper.getLastKnownLocationAndSendToWS();
        }
        // A single value means onNext runs once, and its delay holds back onComplete.
        // Waits two seconds before redirecting
        Observable<Integer> timer = Observable.just(1).delay(2, TimeUnit.SECONDS);
        // Subscribed through the base presenter.
        subscribe(timer, new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer value) {
            }

            @Override
            public void onError(Throwable e) {
                Logger.INSTANCE.e(TAG,e);
            }

            @Override
            public void onComplete() {
                // The redirect is skipped if the view has detached during the delay or no fragment
                // manager was given.
                if (isViewAttached()&& fragmentManager != null) {
                    RedirectionTickethelper.redirectAfterPaymentSuccess(fragmentManager, activity, getView(), PaymentStep4Presenter.this);
                }
            }
        });
    }
}
