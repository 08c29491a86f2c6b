/*
 * Loads the user's payment history from the ticket web service and passes it to the
 * LastPurchasesView. The request uses the user token stored under Config.PREF_USER_TOKEN in
 * PreferenceTicketHelper and is sent only when a connection is available. The progress shown at
 * the start is hidden on success, on error and when offline.
 */
package fr.torrolix.grandlac.mvp.lastpurchases;

import android.content.Context;

import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.HistoryReponse;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.ArrayList;

import retrofit2.Response;

public class LastPurchasesPresenter extends BaseFragmentPresenter<LastPurchasesView> {

    public void getListOfhistory(final Context context, String virtuelticketNetworkid) {
        if (isViewAttached()) {
            getView().showProgress();
        }
        if (context != null) {
            if (AppUtils.isConnectedTointernet(context)) {
                addRetrofitCall(RestWSCalls.getHistoryPayement(context,
                        virtuelticketNetworkid,
                        PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_TOKEN),
                        new GeneralCallbackWebService() {
                            @Override
                            public void successRequest(Response<?> response) {
                                // Progress is hidden before the body is inspected, so it goes away
                                // whatever the reply contains.
                                if (isViewAttached()) {
                                    getView().hideProgress();
                                }
                                // The body is cast to HistoryReponse; a missing response, body or
                                // inner response leaves the view unchanged.
                                if (response != null && response.body() != null && ((HistoryReponse) response.body()).getResponse() !=  null) {
                                    ArrayList<History> history = ((HistoryReponse) response.body()).getResponse().getHistory();
                                    // A null or empty history is not passed on, so the view keeps
                                    // whatever list it already shows.
                                    if (history != null && history.size() > 0) {
                                        if (isViewAttached()) {
                                            getView().showHistoryList(history);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void errorRequest(String error) {
                                if (isViewAttached()) {
                                    getView().hideProgress();
                                }
                            }
                        }));
            }
            else {
                // Without a connection no request is made and no error is shown; only the progress
                // is hidden.
                if(isViewAttached()){
                    getView().hideProgress();
                }
            }
        }
    }
}
