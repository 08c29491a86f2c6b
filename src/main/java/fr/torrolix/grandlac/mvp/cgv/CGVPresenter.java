/*
 * Loads the terms text for CGVView. When online it fetches the terms through RestWSCalls with the
 * configured ticket URL and network id, stores them in preferences under "cgv" and shows them.
 * When offline it shows whatever text was last stored under that key. Progress is shown at the
 * start and hidden on success, on error and on the offline path.
 */
package fr.torrolix.grandlac.mvp.cgv;

import android.content.Context;

import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.terms.TVTermsResponse;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import retrofit2.Response;

public class CGVPresenter extends BaseFragmentPresenter<CGVView> {
    public void getCGV(final Context ctx) {
        // Every call to the view is guarded by isViewAttached, because the web callback can arrive
        // after the fragment has gone.
        if (isViewAttached()) getView().showProgress();

        if (ctx != null) {
            if (AppUtils.isConnectedTointernet(ctx)) {
                addRetrofitCall(RestWSCalls.getCgv(
                        ctx,
                        ConfigurationHelper.getVirtuelTicketURL(),
                        String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                        new GeneralCallbackWebService() {
                            @Override
                            public void successRequest(Response<?> response) {
                                if (isViewAttached()) getView().hideProgress();
                                // A response with no body only hides progress; the stored terms
                                // and the displayed page keep their earlier content.
                                if (response != null && response.body() != null) {
                                    TVTermsResponse tvTermsResponse = (TVTermsResponse) response.body();
                                    if (tvTermsResponse != null && ctx != null) {
                                        // The terms are cached before being displayed so that the
                                        // offline branch can show this same text later.
                                        PreferenceTicketHelper.getInstance(
                                                ctx).putStringPreference("cgv", tvTermsResponse
                                                .getResponse().getTerms());
                                        if (isViewAttached())
                                            getView().showWebView(tvTermsResponse
                                                    .getResponse().getTerms());
                                    }
                                }
                            }

                            // A failed request leaves both the cache and the view's current
                            // content unchanged.
                            @Override public void errorRequest(String error) {
                                if (isViewAttached()) getView().hideProgress();
                            }
                        }
                                                        ));
            } else {
                // If nothing has been cached yet, the preference helper's default value for "cgv"
                // is what gets shown.
                if (isViewAttached())
                    getView().showWebView(
                        PreferenceTicketHelper.getInstance(
                                ctx).getStringPreference("cgv"));
                if (isViewAttached()) getView().hideProgress();
            }
        }
    }
}
