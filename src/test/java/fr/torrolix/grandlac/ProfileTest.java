/*
 * Drives the profile screens through MainActivity. Each test first signs in a new account with
 * logInNewAccount, then reaches a screen by clicking drawer entries, the toolbar picture or by
 * replacing the fragment. It types with the base class's helpers and polls with waitFor until the
 * content frame holds the expected fragment or text. Results are checked on screen and also in
 * what the app stored: LoginHelper's connected user, the BankCardsInfosDao table, or a fresh
 * FirebaseAuth sign-in. restart destroys the activity and builds a new one, so startup logic reads
 * the stored session again.
 */
package fr.torrolix.grandlac;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.profilselect.ProfilSelectFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsChangePasswordFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.BankCardsInfosDao;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: edit it, saved cards, change password, the profile list and a new profile. */
public class ProfileTest extends AppTestBase {

    /**
     * Password of every account these tests create; the password tests type it as the current
     * password.
     */
    private static final String PWD = "secret1";

    /**
     * Returns the fragment in the main content frame, or null when there is none; the waits
     * compare its type to tell which screen is shown.
     */
    private Fragment current() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** Signs in through the login screen with a new account and waits for the home. */
    private String login() {
        // Returns the new account's e-mail, which changePassword needs to sign in again with the
        // new password.
        return logInNewAccount(PWD);
    }

    /** Opens the profile screen through the drawer's Profile entry or the toolbar picture. */
    private void openProfile(int entry) {
        click(entry);
        // The wait needs both the fragment type and the first-name field shown, so typing never
        // starts before the form is on screen.
        waitFor("the profile form", () -> current() instanceof SettingsFragmentKt && view(R.id.edtFirstName).isShown());
    }

    @Test
    public void editProfile() throws Exception {
        login();
        openProfile(R.id.navigation_drawer_tickets_profil);
        type(R.id.edtFirstName, "Léa");
        type(R.id.edtLastName, "Martin");
        type(R.id.edtPhoneNumber, "0612345678");
        type(R.id.edtStreetNumber, "12");
        type(R.id.edtStreetName, "rue du Lac");
        type(R.id.edtZipCode, "73100");
        type(R.id.edtCity, "Aix-les-Bains");
        click(R.id.btnEnterBirthDate);
        // The birthday button opens a DatePickerDialog, reached here as the latest dialog.
        // updateDate takes a zero-based month, so index 4 is saved as month 05 in the birthday
        // string asserted below.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        // Pressing the positive button delivers the date to the fragment's listener; idle then
        // runs whatever it posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Writes a real 8 by 8 PNG into the cache directory, so the picture chosen below has
        // decodable content behind its URI.
        File png = new File(App.getContext().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.txtChangeProfilePicture);
        ShadowActivity activity = shadowOf(controller.get());
        // The change-picture tap starts an activity for result; the test answers that same intent
        // with RESULT_OK and the file's URI, as a picker app would, so the fragment's result
        // handling runs.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        idle();
        click(R.id.btnValidate);
        waitForText(string(R.string.message_success_update_profil));

        // Reads the user the app stored rather than the form fields, so these assertions check
        // what was persisted.
        User saved = LoginHelper.getConnectedUser();
        assertEquals("Léa Martin", saved.getFullName());
        assertEquals("0612345678", saved.getUserPhoneNumer());
        assertEquals("1990-05-12", saved.getBirthdayDate());
        assertEquals("Aix-les-Bains", saved.getAddress().getAddressCity());
        // The URL itself is the failure message, so a failed check shows what was actually stored.
        assertTrue(saved.getUserPictureUrl(), saved.getUserPictureUrl().contains("/media/"));
        click(R.id.btnMerci);
        // The wait passes only once the toolbar picture's Glide request carries the new stored
        // URL, not just when the home fragment appears.
        waitFor("the home showing the new picture", () -> current() instanceof HomeFragmentHolder
                && saved.getUserPictureUrl().equals(shownPicture()));
    }

    /** What Glide last loaded into the toolbar picture. */
    private String shownPicture() {
        try {
            // Glide keeps its request in the view's tag; its private model field holds what was
            // asked to load. String.valueOf turns a null model into the text null, so the wait
            // keeps polling instead of throwing.
            Object request = view(R.id.imgUserProfile).getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures as an AssertionError so the lambda in waitFor needs no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileRulesShowTheirMessages() {
        login();
        // Enters through the toolbar picture, the second way openProfile supports.
        openProfile(R.id.imgUserProfile);
        type(R.id.edtFirstName, "J3an");
        type(R.id.edtLastName, "");
        // No extra wait is needed: type idles after setText, so the validators have run and
        // screenTexts picks up their getError texts.
        type(R.id.edtPhoneNumber, "12345");
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains(string(R.string.common_alert_name_format)));
        assertTrue(texts.toString(), texts.contains(string(R.string.common_alert_last_name_check)));
        assertTrue(texts.toString(), texts.contains(string(R.string.common_alert_phone_check)));
        // Another invalid first name gives a second format message; while any field is in error
        // the validate button stays disabled.
        type(R.id.edtFirstName, "Brt!");
        assertTrue(screenTexts().contains(string(R.string.common_alert_name_format2)));
        assertFalse(view(R.id.btnValidate).isEnabled());
    }

    @Test
    public void deleteSavedCard() throws Exception {
        login();
        // Leaves a card saved for this account through a paid order, so the profile has a card to
        // list.
        payOrderSavingCard();
        openProfile(R.id.navigation_drawer_tickets_profil);
        waitForText("4970XXXXXXXX");
        RecyclerView cards = view(R.id.cardRecyclerView);
        // Takes the first laid-out row; the waitForText above ensures that row exists, since
        // screenTexts only reads views in the tree.
        cards.getChildAt(0).findViewById(R.id.btnDeleteCard).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are required, so a stale row still drawn after the adapter emptied does
        // not pass.
        waitFor("the list reloaded without the card", () -> cards.getAdapter().getItemCount() == 0
                && screenTexts().stream().noneMatch(t -> t.contains("4970XXXXXXXX")));
        // The local card table must be empty too, not only the screen.
        assertTrue(new BankCardsInfosDao(App.getContext()).getAll().isEmpty());
    }

    /** An order paid on the payment page with register_card=1, as the payment tunnel does it. */
    private void payOrderSavingCard() throws Exception {
        // Makes the server accept payments for this order; hostPart turns this back off before
        // each test.
        StandInServer.setPaymentsSucceed(true);
        // One-slot array, so the anonymous listener can write the result that the waitFor lambda
        // reads.
        String[] paymentUrl = new String[1];
        RestWSCalls.placeOrder(App.getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserID(),
                LoginHelper.getUserToken(), Collections.singletonList(new PanierItem("101", "", "1", null, false)),
                null, 0, null, 1, null, null, true, null, "fr", new CompletListener() {
                    @Override
                    public void onComplete(Object... result) {
                        // The third value of onComplete is taken as the payment page URL opened
                        // below.
                        paymentUrl[0] = (String) result[2];
                    }

                    @Override
                    public void onError(String message) {
                        // Storing an error text ends the wait; new URL then throws on it, since
                        // the text has no protocol, and the test fails with that message.
                        paymentUrl[0] = "error " + message;
                    }
                });
        waitFor("the order", () -> paymentUrl[0] != null);
        // Requests the payment page as a browser would; the body is not read, so the stream is
        // closed at once.
        new URL(paymentUrl[0]).openStream().close();
    }

    @Test
    public void changePassword() {
        String email = login();
        openProfile(R.id.navigation_drawer_tickets_profil);
        openPasswordForm();
        type(R.id.settings_password, PWD);
        type(R.id.settings_password_new, "newpass1");
        type(R.id.settings_password_new_confirmation, "newpass1");
        click(R.id.btnValidate);
        // The success message is awaited before the fragment check, so the second wait sees the
        // screen shown after saving.
        waitForText(string(R.string.common_alert_password_changed));
        waitFor("the profile screen again", () -> current() instanceof SettingsFragmentKt);
        // Signs in with the new password directly through FirebaseAuth; the Task completes
        // asynchronously, so isComplete is polled before isSuccessful is read.
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass1");
        waitFor("the sign-in", signIn::isComplete);
        assertTrue(signIn.isSuccessful());
    }

    private void openPasswordForm() {
        click(R.id.txtUpdatePassword);
        waitFor("the password form", () -> current() instanceof SettingsChangePasswordFragment);
    }

    @Test
    public void passwordErrorsShowTheirMessages() {
        login();
        openProfile(R.id.navigation_drawer_tickets_profil);
        openPasswordForm();
        type(R.id.settings_password, PWD);
        type(R.id.settings_password_new, "newpass1");
        type(R.id.settings_password_new_confirmation, "newpass2");
        // A mismatched confirmation shows its message and disables validation without any call
        // leaving the app.
        assertTrue(screenTexts().contains(string(R.string.common_alert_pw_match)));
        assertFalse(view(R.id.btnValidate).isEnabled());
        type(R.id.settings_password, "wrong1");
        type(R.id.settings_password_new_confirmation, "newpass1");
        click(R.id.btnValidate);
        // With matching fields but a wrong current password, validation goes through and the
        // wrong-password message appears while the password form stays shown.
        waitForText(string(R.string.parameters_2_popup_wrong_password_base));
        assertTrue(current() instanceof SettingsChangePasswordFragment);
    }

    @Test
    public void newProfileThenProfileList() {
        login();
        // Kept before the new profile is made, because creating one switches LoginHelper to the
        // new profile's ID, as asserted below.
        String parentId = LoginHelper.getUserID();
        // The list's add button shows at the second step only.
        controller.get().replaceFragment(ProfilSelectFragment.newInstance());
        idle();
        click(R.id.fab_add_profil);
        waitFor("the new-profile form", () -> current() instanceof SettingsFragmentKt && view(R.id.edtFirstName).isShown());
        type(R.id.edtFirstName, "Tom");
        type(R.id.edtLastName, "Martin");
        click(R.id.btnValidate);
        waitForText(string(R.string.common_alert_popup_profilok));
        assertNotEquals(parentId, LoginHelper.getUserID());

        // The stored session at its first step: the profiles are listed; the parent is chosen.
        PreferenceTicketHelper.getInstance(App.getContext()).removeEntry(Config.PREF_USER_CONNECTED);
        restart();
        // After the restart the profile list shows the new profile by its full name.
        waitForText("Tom Martin");
        ProfilSelectFragment list = (ProfilSelectFragment) current();
        int parent = 0;
        while (!list.getUsers().get(parent).getUserId().equals(parentId)) parent++;
        RecyclerView rows = view(R.id.recyclerview_profils_select);
        rows.getChildAt(parent).performClick();
        waitFor("the home", () -> current() instanceof HomeFragmentHolder);
        // Choosing the parent row makes it the connected user again and reaches step 2 of the
        // session.
        assertEquals(parentId, LoginHelper.getUserID());
        assertTrue(LoginHelper.isConnectedStep2(App.getContext()));
    }

    @Test
    public void firstStepWithoutStoredProfilesSignsOut() {
        login();
        // Clears the stored profiles while the session preferences stay, so the restart finds a
        // first-step session with no profiles.
        DatabaseHelper.getInstance(App.getContext()).clearDatabaseData();
        restart();
        waitFor("the login screen", () -> current() instanceof ConnexionFragment);
        // Startup then ends the session, so step 1 no longer holds.
        assertFalse(LoginHelper.isConnectedStep1(App.getContext()));
    }

    private void restart() {
        // Tears the old activity fully down first; startMain replaces controller, so the base
        // class's closeActivity later acts on the new activity.
        controller.pause().stop().destroy();
        startMain();
    }
}
