/*
 * Fetches the user's saved bank cards from the web service and tells the view which case applies:
 * a card list, no saved card, or a failed request. Progress is shown before the call and hidden in
 * each outcome.
 */
package fr.torrolix.grandlac.mvp.panier;

import android.content.Context;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.ArrayList;

public class PanierPresenter extends BaseFragmentPresenter<PanierView>  {

    /**
     * Progress is shown only if a view is attached, but the request is registered either way.
     */
    public void retrieveBankCardInfos(Context context, String userId, String userToken) {
        if (isViewAttached())
            getView().showProgress();

        addRetrofitCall(
                RestWSCalls.getCards(
                        context,
                        userId,
                        userToken,
                        new CompletListener() {
                            @Override
                            public void onComplete(Object... args) {
                                // Unchecked cast of the first result element; a null list and an
                                // empty list are both treated as no saved card.
                                ArrayList<EXTRA> cartList = (ArrayList<EXTRA>) args[0];
                                if (cartList == null || cartList.isEmpty()) {
                                    // Pas de card enregistré
                                    if (getView() != null) {
                                        getView().noRegistredCard();
                                    }
                                } else {
                                    if (getView() != null) {
                                        getView().requestWithCardToUse(cartList);
                                    }
                                }
                                if (getView() != null) {
                                    getView().hideProgress();
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // A null or empty message adds no snackbar, but
                                // errorRetrievingCards and hideProgress still run while the view
                                // is attached.
                                if (isViewAttached() && errorMessage != null && !errorMessage.isEmpty())
                                    getView().displaySnakeBar(errorMessage);
                                if (isViewAttached()) {
                                    getView().errorRetrievingCards();
                                }
                                if (isViewAttached())
                                    getView().hideProgress();
                            }
                        }
                )
        );
    }



}
