/*
 * Handles the actions a user can take on a profile row: select it, edit it, buy a ticket for it,
 * or ask to add a new one. The three row actions share one flow: check that the view is attached
 * and that the connection requirement is met, show progress, then ask the web service for the
 * logged profile of the user at the given list position. On success, the first returned profile
 * becomes the connected profile, and either the caller's listener is told or the view launches its
 * next fragment. On an empty answer or an error, the progress is hidden and an error is shown.
 * Only the listener method called on success differs between the three.
 */
package fr.torrolix.grandlac.mvp.profilselect;

import android.content.Context;

import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilSelectExtendedListener;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.List;

public class ProfilSelectPresenter extends BaseFragmentPresenter<ProfilSelectView> implements ProfilSelectExtendedListener {

    /**
     * Tag for log lines written when a callback fails to update the view.
     */
    private static final String TAG = "ProfilSelectP";

    /**
     * position indexes the view's getUsers list and must be within it, or get throws
     * IndexOutOfBoundsException before any request is made; the listener may be null.
     */
    @Override
    public void profilSelected(Context context, int position, final ProfilChangedListener profilChangedListener) {
        if (isViewAttached()) {
            // requireConnexion(false) must return true for the request to go ahead; otherwise
            // nothing else happens here.
            if (getView().requireConnexion(false)) {
                if(isViewAttached()){
                    getView().showProgress();
                }
                // The request carries the base URL, the selected user's id, the stored Firebase
                // token preference and the network id as text, and the returned call is passed to
                // addRetrofitCall in the base presenter.
                addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(),
                        getView().getUsers().get(position).getUserId(),
                        PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN),
                        String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                        new UserProfilLoggedCallback() {
                            @Override
                            public void successUserProfilLogged(List<User> userProfils, int error_code) {
                                // Only the first profile of a non-empty list is used; a null or
                                // empty list is handled like an error.
                                if (userProfils != null && userProfils.size() > 0) {
                                    LoginHelper.setUserProfilConnected(userProfils.get(0));
                                    if(profilChangedListener!=null){
                                        // A listener takes over the next step; without one, the
                                        // view itself launches its next fragment.
                                        profilChangedListener.profilChangedListener();

                                    }else if (isViewAttached()) {
                                        // launchFragment runs only while the view is attached;
                                        // otherwise the success ends once the connected profile is
                                        // saved.
                                        getView().launchFragment();
                                    }
                                } else {
                                    try {
                                        // The view is checked again before each call because this
                                        // runs after the network reply, when the fragment may have
                                        // gone; any exception from the view is logged under TAG
                                        // rather than thrown.
                                        if(isViewAttached()) {
                                            getView().hideProgress();
                                        }
                                        if (isViewAttached()) {
                                            getView().showUserProfilLoggedError();
                                        }
                                    } catch (Exception e) {
                                        Logger.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void errorUserProfilLogged(String message) {
                                // Same handling as the empty-result branch: hide progress, then
                                // show the profile error.
                                try {
                                    if(isViewAttached()){
                                        getView().hideProgress();
                                    }
                                    if (isViewAttached()) {
                                        getView().showUserProfilLoggedError();
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }
                            }
                        }));
            }
        }
    }

    @Override
    public void addProfilRequest(Context context) {
        if (isViewAttached()) {
            getView().addProfilRequest(context);
        }
    }

    /**
     * Same flow as profilSelected, but success notifies profilChangedEditListener.
     */
    @Override
    public void editProfilRequest(Context context, int position, final ProfilChangedListener profilChangedListener) {
        if (isViewAttached()) {
            if (getView().requireConnexion(false)) {
                if(isViewAttached()){
                    getView().showProgress();
                }
                // Same request as in profilSelected, built from the user at the given position.
                addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(),
                        getView().getUsers().get(position).getUserId(),
                        PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN),
                        String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                        new UserProfilLoggedCallback() {
                            @Override
                            public void successUserProfilLogged(List<User> userProfils, int error_code) {
                                if (userProfils != null && userProfils.size() > 0) {
                                    LoginHelper.setUserProfilConnected(userProfils.get(0));
                                    if(profilChangedListener!=null){
                                        // Edit-specific callback; the connected profile has
                                        // already been set above.
                                        profilChangedListener.profilChangedEditListener();

                                    }else if (isViewAttached()) {
                                        getView().launchFragment();
                                    }
                                } else {
                                    try {
                                        if(isViewAttached()) {
                                            getView().hideProgress();
                                        }
                                        if (isViewAttached()) {
                                            getView().showUserProfilLoggedError();
                                        }
                                    } catch (Exception e) {
                                        Logger.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void errorUserProfilLogged(String message) {
                                try {
                                    if(isViewAttached()){
                                        getView().hideProgress();
                                    }
                                    if (isViewAttached()) {
                                        getView().showUserProfilLoggedError();
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Same flow again, ending with profilChangedBuyListener on success.
     */
    @Override
    public void buyTicketRequest(Context context, int position, final ProfilChangedListener profilChangedListener) {
        if (isViewAttached()) {
            if (getView().requireConnexion(false)) {
                if(isViewAttached()){
                    getView().showProgress();
                }
                addRetrofitCall(RestWSCalls.getLoggedProfileUserFromWS(context, ConfigurationHelper.getVirtuelTicketURL(),
                        getView().getUsers().get(position).getUserId(),
                        PreferenceTicketHelper.getInstance(context).getStringPreference(Config.PREF_USER_FIREBASE_TOKEN),
                        String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                        new UserProfilLoggedCallback() {
                            @Override
                            public void successUserProfilLogged(List<User> userProfils, int error_code) {
                                if (userProfils != null && userProfils.size() > 0) {
                                    // Stored as the connected profile before the listener is
                                    // called.
                                    LoginHelper.setUserProfilConnected(userProfils.get(0));
                                    if(profilChangedListener!=null){
                                        profilChangedListener.profilChangedBuyListener();

                                    }else if (isViewAttached()) {
                                        getView().launchFragment();
                                    }
                                } else {
                                    try {
                                        // Same attached checks as the other actions, since this
                                        // reply may arrive after the fragment is gone.
                                        if(isViewAttached()) {
                                            getView().hideProgress();
                                        }
                                        if (isViewAttached()) {
                                            getView().showUserProfilLoggedError();
                                        }
                                    } catch (Exception e) {
                                        Logger.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void errorUserProfilLogged(String message) {
                                // A network failure ends like an empty answer: progress hidden,
                                // error shown, exceptions logged.
                                try {
                                    if(isViewAttached()){
                                        getView().hideProgress();
                                    }
                                    if (isViewAttached()) {
                                        getView().showUserProfilLoggedError();
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }
                            }
                        }));
            }
        }
    }
}
