/*
 * Drives the registration form through AppTestBase's helpers: each test starts the main activity,
 * opens the form from the login screen, types into the fields and clicks, then checks what the
 * screen shows or what was stored. One test creates an account and expects the home screen with
 * the typed details saved. One walks the per-field alert messages and the terms checkbox that
 * gates the submit button. One checks that a taken email and an unreachable address both end with
 * the progress overlay hidden.
 */
package fr.torrolix.grandlac.account;

import android.view.View;

import org.junit.Test;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.inscription.InscriptionFragment;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register, reached from the login screen's "Créer un compte". */
public class RegisterTest extends AppTestBase {

    private void openForm() {
        startMain();
        click(R.id.inscription_account_create);
        // Typing only works once the form is the fragment shown, so each test waits for it here
        // before filling anything.
        waitFor("registration screen", () -> AccountSteps.shown(controller.get()) instanceof InscriptionFragment);
    }

    /**
     * Types the six fields in the form's order; a second call types all six again with new values,
     * which is how a test moves the form from one set of alerts to the next.
     */
    private void fill(String first, String last, String email, String phone, String password, String confirmation) {
        type(R.id.inscriptionfirst_name, first);
        type(R.id.inscription_last_name, last);
        type(R.id.inscription_email, email);
        type(R.id.inscription_phone, phone);
        type(R.id.inscription_password, password);
        type(R.id.inscription_password_confirmation, confirmation);
    }

    @Test
    public void newAccountIsCreatedAndOpensHome() {
        String email = uniqueEmail();
        openForm();
        fill("Anne", "Martin", email, "0612345678", "secret1", "secret1");
        click(R.id.inscription_cgv);
        click(R.id.inscription_button);
        waitFor("home screen", () -> AccountSteps.shown(controller.get()) instanceof HomeFragmentHolder);
        // The typed details must reach both DataHelper's current user and LoginHelper's connected
        // user, and the session must count as connected at step 2.
        assertEquals(email, DataHelper.getCurrentUser().getEmail());
        User user = LoginHelper.getConnectedUser();
        assertEquals("Anne", user.getUserName());
        assertEquals("Martin", user.getUserLastname());
        assertEquals("0612345678", user.getUserPhoneNumer());
        assertTrue(LoginHelper.isConnectedStep2(controller.get()));
    }

    @Test
    public void fieldRulesShowTheirMessages() {
        openForm();
        View button = view(R.id.inscription_button);
        // Each value but the email breaks a rule, and the four alerts checked here must appear
        // together.
        fill("Jo3", "Brt", uniqueEmail(), "12345", "abc", "abc");
        assertTrue(screenTexts().contains(string(R.string.common_alert_name_format)));
        assertTrue(screenTexts().contains(string(R.string.common_alert_name_format2)));
        assertTrue(screenTexts().contains(string(R.string.common_alert_phone_check)));
        assertTrue(screenTexts().contains(string(R.string.common_alert_pw_weak)));

        // An empty phone must clear the phone alert, so the phone is not required; the mismatched
        // passwords raise the match alert.
        fill("Anne", "Martin", uniqueEmail(), "", "secret1", "secret2");
        assertTrue(screenTexts().contains(string(R.string.common_alert_pw_match)));
        assertFalse(screenTexts().contains(string(R.string.common_alert_phone_check)));

        // All fields valid: the button waits for the terms to be accepted.
        type(R.id.inscription_password_confirmation, "secret1");
        assertFalse(screenTexts().contains(string(R.string.common_alert_pw_match)));
        // button is the View fetched before any typing, so its enabled state follows the form as
        // it changes.
        assertFalse(button.isEnabled());
        click(R.id.inscription_cgv);
        assertTrue(button.isEnabled());
        click(R.id.inscription_cgv);
        assertFalse(button.isEnabled());
    }

    @Test
    public void emailInUseAndUnreachableServiceEndTheWait() {
        String used = uniqueEmail();
        // createAccount registers this address before the form is used, so submitting it must get
        // the address-in-use answer.
        createAccount(used, "secret1");
        openForm();
        fill("Anne", "Martin", used, "", "secret1", "secret1");
        click(R.id.inscription_cgv);
        click(R.id.inscription_button);
        waitForText(string(R.string.common_alert_mail_in_use));
        // The progress overlay must be hidden again once the error answer has arrived.
        assertFalse(view(R.id.activity_root_progress).isShown());

        type(R.id.inscription_email, uniqueEmail());
        // The standin.url property is saved, pointed at port 1 on localhost, where nothing
        // normally listens, for one click, and restored in finally so later tests see the old
        // value even if the wait times out.
        String url = System.getProperty("standin.url");
        System.setProperty("standin.url", "http://localhost:1");
        try {
            click(R.id.inscription_button);
            waitFor("no progress overlay", () -> !view(R.id.activity_root_progress).isShown());
        } finally {
            System.setProperty("standin.url", url);
        }
        // After the failed request the registration form is still the fragment shown.
        assertTrue(AccountSteps.shown(controller.get()) instanceof InscriptionFragment);
    }
}
