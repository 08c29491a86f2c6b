/*
 * View contract driven by ProfilEditPresenterStep2: profile picture done, successfully uploaded
 * document jobs, and the refreshed user with success and failure counts.
 */
package fr.torrolix.grandlac.mvp.profiledit;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.util.List;

public interface ProfilEditViewStep2 extends BaseFragmentView {
    void justifUploaded(List<ProfilEditPresenterStep2.ZipJob> jobs);

    void updateUser(User u, int successCount, int failedCount);

    void profilImageUploaded();
}
