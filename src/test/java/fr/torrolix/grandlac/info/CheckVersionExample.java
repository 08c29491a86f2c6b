/*
 * Shows the library dialog three times on one activity, with app versions 1.0, 0.9 and 1.1 in
 * turn. Every callback appends its name to a shared list, and the test first answers each dialog
 * through its buttons or the back key. It then checks that the four calls arrived in order.
 */
package fr.torrolix.grandlac.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import checkversion.CheckVersionDialog;
import fr.torrolix.grandlac.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Example: checkversion.CheckVersionDialog, the version-check dialog made for other programs (the app
 * does not call it), against the stand-in's feed/checkversion/get.json (seed: latest 1.1, minimum 1.0).
 * Version 1.0 gets the optional update dialog, 0.9 the forced one, 1.1 none (error() is called).
 */
public class CheckVersionExample extends AppTestBase {

    /**
     * Kept across the three checks in one test, so the final assertion sees the callbacks of all
     * of them in firing order.
     */
    private final List<String> calls = new ArrayList<>();

    private void check(Activity activity, String appVersion) {
        // The builder is given the base URL of AppTestBase's server, and the strings are the
        // title, forced message and button labels; the optional message is set apart.
        new CheckVersionDialog.CheckVersionBuilder(activity, "http://localhost:" + server.getPort() + "/",
                "Mise à jour", "Cette version n'est plus prise en charge.", "Mettre à jour", "Plus tard")
                .setNoForceDialogMessage("Une nouvelle version est disponible.")
                .setAppVersion(appVersion)
                .setCallBack(new CheckVersionDialog.CheckVersionCallback() {
                    public void positive() { calls.add("positive"); }
                    public void negative() { calls.add("negative"); }
                    public void onBackPressed() { calls.add("back"); }
                    public void error() { calls.add("error"); }
                })
                .build().show();
    }

    private AlertDialog dialog(String message) {
        // Waits until the message text is shown, then takes the latest dialog, which is the one
        // just opened because each check shows at most one.
        waitForText(message);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalAndForcedUpdate() {
        Activity activity = startMain();
        check(activity, "1.0");
        AlertDialog optional = dialog("Une nouvelle version est disponible.");
        // Declining the optional update records "negative" and closes the dialog.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        check(activity, "0.9");
        AlertDialog forced = dialog("Cette version n'est plus prise en charge.");
        // The forced dialog hides its "Plus tard" button, so only updating is offered.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back is sent as a down and up pair. The dialog stays open, while the callback records
        // "back".
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // With 1.1 no dialog appears, and only error() reports the outcome, which makes the fourth
        // entry.
        check(activity, "1.1");
        waitFor("no update", () -> calls.size() == 4);
        assertEquals(Arrays.asList("negative", "back", "positive", "error"), calls);
    }
}
