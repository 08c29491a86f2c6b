/*
 * Places a cart order through the web service using the stored user id and token, the cart items
 * and the chosen card id, then updates the view from the result. A completed call with status 1
 * leads to updateWallet, which waits two seconds on an RxJava timer and then hands the redirect to
 * RedirectionTickethelper. Any other status, or an error, hides progress and shows a snackbar. The
 * request is registered through the base presenter's addRetrofitCall and the timer through its
 * subscribe. The fragment's onPaymentSuccess also calls updateWallet directly.
 */
package fr.torrolix.grandlac.mvp.panier;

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
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PanierPaymentWithCardPresenter extends BaseFragmentPresenter<PanierPaymentWithCardView> {
    private static final String TAG = "PanierPaymentWCP";

    /**
     * Returns silently without an activity. Progress is shown once the connectivity check passes; when
     * requireConnexion is false, no call is made.
     */
    public void placeOrder(final BaseActivityView baseActivityView, final FragmentManager fragmentManager, List<PanierItem> panierItemList, String cartId) {
        if (baseActivityView == null) return;
        if (isViewAttached() && getView().requireConnexion(false)) {
            getView().showProgress();

            // The cartId parameter carries the id that the fragment passes as cardId; the other
            // fixed arguments are sent as given, and the language is the device's default locale
            // code, for example fr.
            addRetrofitCall(
                    RestWSCalls.placeOrder(baseActivityView.getContext(),
                            ConfigurationHelper.getVirtuelTicketURL(),
                            LoginHelper.getUserID(), LoginHelper.getUserToken(), panierItemList,
                            null, 0, null, 1, null, null, null, cartId,
                            Locale.getDefault().getLanguage(), new CompletListener() {
                                @Override
                                public void onComplete(Object... args) {
                                    // Location is sent on every completed response before the
                                    // status is checked, so failed payments report it too.
                                    if (FeaturesHelper.isGeolocalisationEnabled()) {
                                        GeoLocationHelper.getLastKnownLocationAndSendToWS();
                                    }

                                    // The result array is read by position (serial number,
                                    // purchase date, amount, then an int status); a different
                                    // order or type would throw ClassCastException here.
                                    final String cartSerialNumber = (String) args[0];
                                    final String dateAchat = (String) args[1];
                                    final String montantAchat = (String) args[2];
                                    // This local cartId shadows the method parameter, so the check
                                    // below tests the status from the response: 1 means success,
                                    // and any other value, for example 0, shows the payment error.
                                    final int cartId = (int) args[3];

                                    // If success
                                    if (cartId == 1) {
                                        // Launch success
                                        updateWallet(baseActivityView, fragmentManager);

                                    } else {
                                        // The view can detach while the request runs, so it is
                                        // checked before each use; the message also needs a
                                        // context to resolve the string resource.
                                        if (getView() != null) {
                                            getView().hideProgress();
                                        }
                                        if (getView() != null && baseActivityView.getContext() != null) {
                                            getView().displaySnakeBar(baseActivityView.getContext().getString(R.string.common_error_lemonway_payment));
                                        }
                                    }

                                }

                                @Override
                                public void onError(String errorMessage) {
                                    if (getView() != null) {
                                        getView().hideProgress();
                                    }
                                    // A non-empty server message is shown as it is, while a null
                                    // or empty message falls back to the generic payment error
                                    // string.
                                    if (errorMessage != null && !errorMessage.isEmpty()) {
                                        if (isViewAttached()) {
                                            getView().displaySnakeBar(errorMessage);
                                        }
                                    } else {
                                        // Use String Ressources
                                        if (isViewAttached() && baseActivityView.getContext() != null) {
                                            getView().displaySnakeBar(baseActivityView.getContext().getString(R.string.common_error_lemonway_payment));
                                        }
                                    }
                                }
                            }));
        }
    }

    /**
     * Unlike placeOrder, this starts without checking the view; attachment is checked only when
     * the timer ends.
     */
    public void updateWallet(final BaseActivityView baseActivityView, final FragmentManager fragmentManager) {
        if (baseActivityView == null) return;
        if (FeaturesHelper.isGeolocalisationEnabled()) {
            GeoLocationHelper.getLastKnownLocationAndSendToWS();
        }
        // Observable.just(1) emits once, 2000 ms later, then onComplete performs the redirect.
        subscribe(
                // Waiting 2s before redirecting to the wallet
                Observable.just(1).delay(2, TimeUnit.SECONDS),
                new DisposableObserver<Integer>() {
                    // The emitted value is ignored; the redirect waits for onComplete, which
                    // follows the single delayed emission.
                    @Override
                    public void onNext(Integer value) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A timer error is only logged, so no redirect happens.
                        Logger.INSTANCE.e(TAG, e);
                    }

                    @Override
                    public void onComplete() {
                        // If the view detached during the two-second wait, or no fragment manager
                        // was given, the redirect is skipped and nothing else is done.
                        if (isViewAttached() && fragmentManager != null) {
                            RedirectionTickethelper.redirectAfterPaymentSuccess(fragmentManager, baseActivityView, getView(), PanierPaymentWithCardPresenter.this);
                        }
                    }
                }
        );

    }

}
