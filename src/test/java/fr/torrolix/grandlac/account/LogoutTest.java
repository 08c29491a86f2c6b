/*
 * Logs a new account in, opens the profile screen through the drawer's account and profile entries
 * and taps the toolbar logout button. It then checks that the login screen returns and that the
 * session state is cleared: the step-2 flag, the token, the connected user and DataHelper's
 * current user.
 */
package fr.torrolix.grandlac.account;

import org.junit.Test;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out: the toolbar button of the profile screen. */
public class LogoutTest extends AppTestBase {

    @Test
    public void toolbarButtonEndsTheSession() {
        String email = uniqueEmail();
        createAccount(email, "secret1");
        MainActivity activity = startMain();
        AccountSteps.logIn(activity, email, "secret1");
        click(R.id.navigation_drawer_tickets_account);
        click(R.id.navigation_drawer_tickets_profil);
        // The logout button is clicked only once it is shown on the profile screen.
        waitFor("logout button", () -> view(R.id.btn_user_logout).isShown());
        click(R.id.btn_user_logout);
        waitFor("login screen", () -> AccountSteps.shown(activity) instanceof ConnexionFragment);
        assertTrue(view(R.id.button_connexion).isShown());
        assertFalse(LoginHelper.isConnectedStep2(activity));
        // After logout the token reads as empty text, not null.
        assertEquals("", LoginHelper.getUserToken());
        assertNull(LoginHelper.getConnectedUser());
        assertNull(DataHelper.getCurrentUser());
    }
}
