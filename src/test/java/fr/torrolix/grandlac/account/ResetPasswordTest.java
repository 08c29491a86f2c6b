/*
 * Checks the reset-password screen opened from the login screen's link. An address with an account
 * gets the confirmation alert. A malformed identifier gets the format alert with the button off. A
 * well-formed unknown address gets the not-existing error with the progress overlay hidden.
 */
package fr.torrolix.grandlac.account;

import org.junit.Test;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.mvp.resetpassword.ResetPasswordFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset password, reached from the login screen's "Mot de passe oublié". */
public class ResetPasswordTest extends AppTestBase {

    @Test
    public void knownEmailGetsConfirmation() {
        String email = uniqueEmail();
        // The account is created first so the reset request names an address the server knows.
        createAccount(email, "secret1");
        startMain();
        click(R.id.inscription_password_forgot);
        waitFor("reset screen", () -> AccountSteps.shown(controller.get()) instanceof ResetPasswordFragment);
        type(R.id.reset_identifier, email);
        click(R.id.button_reset);
        waitForText(string(R.string.common_alert_get_password));
    }

    @Test
    public void badOrUnknownEmailGetsItsError() {
        startMain();
        click(R.id.inscription_password_forgot);
        waitFor("reset screen", () -> AccountSteps.shown(controller.get()) instanceof ResetPasswordFragment);
        type(R.id.reset_identifier, "nobody");
        assertTrue(screenTexts().contains(string(R.string.common_alert_email_check)));
        assertFalse(view(R.id.button_reset).isEnabled());

        // A new unique address passes the format check, so the button can be clicked and the
        // server answers that no account has it.
        type(R.id.reset_identifier, uniqueEmail());
        click(R.id.button_reset);
        waitForText(string(R.string.common_error__mail_not_existing));
        assertFalse(view(R.id.activity_root_progress).isShown());
    }
}
