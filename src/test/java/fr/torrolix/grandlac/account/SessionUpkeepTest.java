/*
 * Signs a fresh account in through the login screen, then changes what the app holds or what the
 * server does, and drives the activity's lifecycle to see how the session reacts. Returning to the
 * app must refresh the token and reload the profile. A server clock far from the device's must
 * sign the user out with the time-zone alert. A request the server rejects for its token must log
 * the user out to the login screen. Preferences are read and written through
 * PreferenceTicketHelper's application-wide instance.
 */
package fr.torrolix.grandlac.account;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session upkeep: what the app does with the session on return and on the server's answers. */
public class SessionUpkeepTest extends AppTestBase {

    private MainActivity loggedIn(String email) {
        createAccount(email, "secret1");
        MainActivity activity = startMain();
        // Logs in through the login screen itself, so the session each test changes is the one the
        // app built.
        AccountSteps.logIn(activity, email, "secret1");
        return activity;
    }

    private static PreferenceTicketHelper prefs() {
        return PreferenceTicketHelper.getInstance(App.getContext());
    }

    @Test
    public void returningRefreshesTokenAndReloadsProfile() {
        String email = uniqueEmail();
        loggedIn(email);
        String token = LoginHelper.getUserFirebaseToken();
        // The stored token is spoiled and the stored email emptied; the profile reload is then
        // seen by the email coming back.
        prefs().putStringPreference(Config.PREF_USER_FIREBASE_TOKEN, "expired");
        prefs().putStringPreference(Config.PREF_USER_EMAIL, "");
        // A full stop and restart, as when the user leaves the app and comes back.
        controller.pause().stop();
        controller.start().resume();
        waitFor("profile reloaded", () -> email.equals(prefs().getStringPreference(Config.PREF_USER_EMAIL)));
        // The token after the refresh equals the one from sign-in, so "expired" has been replaced.
        assertEquals(token, LoginHelper.getUserFirebaseToken());
        waitForText(string(R.string.menu_label_accueil_base));
    }

    @Test
    public void farServerTimeSignsOutWithTimeZoneDialog() {
        MainActivity activity = loggedIn(uniqueEmail());
        // 3600 is set as StandInServer's clock offset and reset to 0 in finally, so a failed wait
        // does not leave later tests with a shifted server clock.
        StandInServer.setClockOffset(3600);
        try {
            // A pause and resume alone is the return the app reacts to here.
            controller.pause().resume();
            waitForText(string(R.string.common_alert_time_error));
        } finally {
            StandInServer.setClockOffset(0);
        }
        waitFor("login screen", () -> AccountSteps.shown(activity) instanceof ConnexionFragment);
        // Signing out must also clear the stored current user and the step-2 connection.
        assertNull(DataHelper.getCurrentUser());
        assertFalse(LoginHelper.isConnectedStep2(activity));
    }

    @Test
    public void answerOfUnauthorisedUserLogsOut() throws Exception {
        MainActivity activity = loggedIn(uniqueEmail());
        // The server has ended this session: it no longer knows the token the device holds.
        prefs().putStringPreference(Config.PREF_USER_TOKEN, "ended-session");
        // The wallet's pull-to-refresh (Robolectric runs no view animation, so the listener the
        // gesture's end calls is called here).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.refresh_layout))).onRefresh();
        // The wallet's own error message comes next and replaces it at once: watch each step.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String message = string(R.string.common_error_token_invalide);
        long end = System.currentTimeMillis() + 10000;
        // The looper is stepped one task at a time and the screen read after each, because the
        // token message is replaced as soon as the wallet's error task runs. When the looper is
        // idle the thread sleeps 10 ms for background work to post. After 10 seconds the loop
        // fails, printing the texts on screen.
        while (!screenTexts().contains(message)) {
            assertTrue("no " + message + " in " + screenTexts(), System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
        }
        waitFor("login screen", () -> AccountSteps.shown(activity) instanceof ConnexionFragment);
        // Logging out leaves an empty token, not the spoiled one.
        assertEquals("", LoginHelper.getUserToken());
        assertFalse(LoginHelper.isConnectedStep2(activity));
    }
}
