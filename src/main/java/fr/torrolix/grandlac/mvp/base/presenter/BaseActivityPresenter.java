/*
 * Base presenter for Mosby MVP activities. It passes UI actions to an attached BaseActivityView
 * and handles the choice of a user profile from a filter window. When a profile is picked,
 * profilSelected clears the stored basket items and closes the window. If the view requires a
 * connection, it then fetches the logged profile through a Retrofit call registered with the view.
 * On success, the first returned user becomes the connected profile and the caller's listener is
 * notified. Each view access is guarded by isViewAttached, so calls made after the view detaches
 * do nothing.
 */
package fr.torrolix.grandlac.mvp.base.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilFilterWindowsListener;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.sql.SQLException;
import java.util.List;

import retrofit2.Call;

import timber.log.Timber;

public class BaseActivityPresenter<V extends BaseActivityView> extends MvpBasePresenter<V> implements ProfilFilterWindowsListener {

    /**
     * Returns false without asking the view when none is attached; isRedirect is passed through
     * unchanged.
     */
    public boolean requireConnexion(boolean isRedirect) {
        return isViewAttached() && getView().requireConnexion(isRedirect);
    }

    @Override
    public void profilSelected(Context context, int position, final ProfilChangedListener profilChangedListener) {
        try {
            // Basket items are deleted first, so a profile switch leaves an empty basket even if
            // the later request fails or is skipped; a SQLException is only logged and does not
            // stop the switch.
            new PanierItemDaoImpl(context).deleteAll();
        } catch (SQLException e) {
            Timber.e(e);
        }
        if (ConfigurationHelper.isDocumentEnabled(context)) {
            ApplicationLifeParams.setDocumentFragmentOpened(false);
        }

        if (isViewAttached())
            getView().dismissWindow();

        // The user is looked up by position in the view's getAllUsers list, so position has to be
        // a valid index in that list.
        if (isViewAttached() && requireConnexion(false)) {
            if (isViewAttached())
                getView().showProgress();
            addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(),
                    getView().getAllUsers().get(position).getUserId(),
                    LoginHelper.getUserFirebaseToken(),
                    String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new UserProfilLoggedCallback() {
                        @Override
                        public void successUserProfilLogged(List<User> users, int status) {
                            if (isViewAttached())
                                getView().hideProgress();
                            // A null or empty list only hides the progress: the connected profile
                            // stays unchanged and the listener is not called.
                            if (users != null && users.size() > 0) {
                                LoginHelper.setUserProfilConnected(users.get(0));
                                if (profilChangedListener != null)
                                    profilChangedListener.profilChangedListener();
                            }
                        }

                        @Override
                        public void errorUserProfilLogged(String msg) {
                            if (isViewAttached())
                                getView().hideProgress();
                        }
                    }));

        }
    }

    @Override
    public void addProfilRequest(Context context) {
        if (isViewAttached())
            getView().addProfilRequest();
    }

    @Override
    public void dismissWindow() {
        if (isViewAttached())
            getView().dismissWindow();
    }

    /**
     * When no view is attached the call is not registered anywhere.
     */
    public void addRetrofitCall(Call retrofitCall) {
        if (isViewAttached())
            getView().addRetrofitCall(retrofitCall);
    }

    public <T> void addRetrofitCalls(List<Call<T>> retrofitCalls) {
        if (isViewAttached())
            getView().addRetrofitCalls(retrofitCalls);
    }

}
