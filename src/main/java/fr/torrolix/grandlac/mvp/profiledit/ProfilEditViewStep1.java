/*
 * View contract for the first profile-edit screen: it fills a list of profile statuses and shows
 * an error for first name, last name, birth date or phone.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;

import java.util.List;

public interface ProfilEditViewStep1 extends BaseFragmentView {
    void populateProfilStatus(List<Status> profilStatus);

    void showFirstNameError(String error);

    void showLastNameError(String error);

    void showBirthdateError(String error);

    void showPhoneError(String phoneError);
}
