package fr.torrolix.grandlac.account;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes with an account, for tests of any area. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /**
     * On the login screen: types the e-mail and password of a known account (see
     * AppTestBase.createAccount), taps "Se connecter" and waits for the wallet home.
     */
    public static void logIn(FragmentActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.connexion_identifier)).setText(email);
        ((TextView) activity.findViewById(R.id.connexion_password)).setText(password);
        activity.findViewById(R.id.button_connexion).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!(shown(activity) instanceof HomeFragmentHolder)) {
            if (System.currentTimeMillis() > end) fail("login did not reach the home screen: " + shown(activity));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen shown in the activity's content frame. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }
}
