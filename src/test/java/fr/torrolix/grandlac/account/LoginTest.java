/*
 * Exercises the login screen through MainActivity. Each test creates an account with
 * createAccount, starts the activity, then logs in with AccountSteps or types into the fields with
 * the base helpers. Outcomes are checked on screen and in LoginHelper and DataHelper state.
 */
package fr.torrolix.grandlac.account;

import org.junit.Test;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in: the login screen, the sign-in service, then the web service's login and profile. */
public class LoginTest extends AppTestBase {

    @Test
    public void knownAccountReachesWalletHome() {
        String email = uniqueEmail();
        createAccount(email, "secret1");
        MainActivity activity = startMain();
        AccountSteps.logIn(activity, email, "secret1");
        // The home label confirms the screen reached, beyond the fragment type AccountSteps waits
        // for.
        waitForText(string(R.string.menu_label_accueil_base));
        assertEquals(email, LoginHelper.getUserMail());
        assertTrue(LoginHelper.isConnectedStep2(activity));
    }

    @Test
    public void emailChecksAndWrongPasswordShowTheirMessages() {
        String email = uniqueEmail();
        createAccount(email, "secret1");
        startMain();
        String emailCheck = string(R.string.common_alert_email_check);
        type(R.id.connexion_identifier, "someone@");
        // An incomplete address shows the e-mail message and keeps the login button disabled; a
        // valid one removes it, and an empty field brings it back.
        assertTrue(screenTexts().contains(emailCheck));
        assertFalse(view(R.id.button_connexion).isEnabled());
        type(R.id.connexion_identifier, email);
        assertFalse(screenTexts().contains(emailCheck));
        type(R.id.connexion_identifier, "");
        assertTrue(screenTexts().contains(emailCheck));

        type(R.id.connexion_identifier, email);
        type(R.id.connexion_password, "wrong-password");
        click(R.id.button_connexion);
        waitForText(string(R.string.common_alert_login_error));
        // After the failed sign-in, the progress view is hidden again and no current user is kept.
        assertFalse(view(R.id.activity_root_progress).isShown());
        assertNull(DataHelper.getCurrentUser());
    }

    @Test
    public void unreachableServiceShowsErrorAndSignsOut() {
        String email = uniqueEmail();
        createAccount(email, "secret1");
        startMain();
        type(R.id.connexion_identifier, email);
        type(R.id.connexion_password, "secret1");
        String url = System.getProperty("standin.url");
        // Nothing listens on port 1, so the app's requests fail; the setting is restored in
        // finally so later tests in this JVM reach the server again.
        System.setProperty("standin.url", "http://localhost:1");
        try {
            click(R.id.button_connexion);
            waitForText(string(R.string.common_alert_error));
        } finally {
            System.setProperty("standin.url", url);
        }
        assertFalse(view(R.id.activity_root_progress).isShown());
        assertNull(DataHelper.getCurrentUser());
    }
}
