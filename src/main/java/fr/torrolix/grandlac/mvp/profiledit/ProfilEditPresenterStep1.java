/*
 * Supports the first step of profile editing: it validates the identity fields and loads the list
 * of profile statuses. check chains four validators with short-circuit &&, so a failing field
 * stops the later validators from running. getProfileStatus asks the web service for statuses and,
 * on error, falls back to the local database. Either way, results reach the view only while it is
 * attached.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import android.content.Context;
import android.support.design.widget.TextInputLayout;

import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.ProfilStatusCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProfilStatusDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.sql.SQLException;
import java.util.List;

public class ProfilEditPresenterStep1 extends BaseFragmentPresenter<ProfilEditViewStep1> {
    /**
     * Used for the database fallback, which opens its DAO with this constructor context rather
     * than the callback's.
     */
    private Context mContext;
    public ProfilEditPresenterStep1(Context context) {
        mContext = context;
    }


    public boolean check(final Context context,
                         final String birthDate,
                         TextInputLayout birthDateTextInputLayout,
                         final String firstName,
                         TextInputLayout firstNameTextInputLayout,
                         final String lastName,
                         TextInputLayout lastNameTextInputLayout,
                         final String phoneNumber,
                         TextInputLayout phoneNumberTextInputLayout,
                         final boolean showAlertsToUser) {

        // Order matters: birth date, first name, last name, then phone. The first false result
        // skips the rest.
        return checkValidDate(context, birthDateTextInputLayout, birthDate, showAlertsToUser)
                && checkValidFirstName(context, firstNameTextInputLayout, firstName, showAlertsToUser)
                && checkValidLastName(context, lastNameTextInputLayout, lastName, showAlertsToUser)
                && checkPhone(context, phoneNumberTextInputLayout, phoneNumber, showAlertsToUser);
    }

    /**
     * Récupération des status profil
     */
    public void getProfileStatus(final Context context) {
        // The service URL and network id come from ConfigurationHelper, with the id sent as a
        // string; the call is registered through addRetrofitCall.
        addRetrofitCall(RestWSCalls.getProfileStatus(context, ConfigurationHelper.getVirtuelTicketURL(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new ProfilStatusCallback() {
            @Override
            public void profilStatusSuccess(Context context, List<Status> profilStatus) {
                // The attachment check covers a response that arrives after the view has been
                // detached.
                if (isViewAttached()) {
                    getView().populateProfilStatus(profilStatus);
                }
            }

            @Override
            public void profilStatusError(Context context, String errorTxt) {
                try {
                    // When the view is detached, the database is not queried at all. A
                    // SQLException is only logged, and the view receives nothing.
                    if (isViewAttached()) {
                        ProfilStatusDaoImpl profilStatusDAO = new ProfilStatusDaoImpl(mContext);
                        getView().populateProfilStatus(profilStatusDAO.getAll());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
