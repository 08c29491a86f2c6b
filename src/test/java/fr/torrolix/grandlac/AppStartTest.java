package fr.torrolix.grandlac;

import org.junit.Test;

import fr.torrolix.grandlac.config.NavigationDrawerItem;

import static org.junit.Assert.assertTrue;

/** The start: a fresh install shows the login screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallShowsLogin() {
        startMain();
        waitForText(string(R.string.login_title_login_base));
        assertTrue(view(R.id.button_connexion).isShown());
    }
}
