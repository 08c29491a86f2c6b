/*
 * Builds and shows support-library AlertDialogs for confirmations, single-button notices, email
 * entry, plain alerts and a time-error warning. Every builder creates the dialog, passes it to
 * setColorsForAlertDialogButtons and only then calls show(). The button colour is applied from an
 * OnShowListener, because the buttons are laid out only once the dialog is shown. The time-error
 * dialog has a private form that takes a disconnect flag. Its two public wrappers fix that flag to
 * true or false, deciding whether pressing OK also signs out and returns to the init screen.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.IAdresseEmailListner;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;

public class DilaogHelper {
    private final static String TAG = "DialogHelper";

    /**
     * Show Dialog
     *
     * @param ctx                  : context
     * @param title                : dialog title
     * @param message              : dialog message
     * @param onClickListener      : on click listener
     * @param onCancelClickListner : on cancel click listener
     */
    public static void showDialogWithConfirmation(Context ctx,
                                                  String title, String message, DialogInterface.OnClickListener onClickListener,
                                                  DialogInterface.OnClickListener onCancelClickListner) {
        // Uses the shared validate and cancel string resources for the buttons. Either listener
        // may be null, in which case that button just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_button_validate,
                        onClickListener).setNegativeButton(R.string.common_button_cancel, onCancelClickListner).setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        // The show listener has to be registered before show(), or the colouring would not run for
        // this showing.
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Show Dialog
     *
     * @param ctx                  : context
     * @param title                : dialog title
     * @param message              : dialog message
     * @param onClickListener      : on click listener
     * @param onCancelClickListner : on cancel click listener
     */
    public static void showDialogWithConfirmation(Context ctx,
                                                  String title, String message, final DialogInterface.OnClickListener onClickListener,
                                                  final DialogInterface.OnClickListener onCancelClickListner, String positiveButtonText, String negativeButtonText) {
        // Same as the resource-based version, but the caller supplies both button labels as
        // strings.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText,
                        onClickListener).setNegativeButton(negativeButtonText, onCancelClickListner).setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Show Dialog
     *
     * @param ctx             : context
     * @param title           : dialog title
     * @param message         : dialog message
     * @param positiveListener: on click listener
     */
    public static void showDialogWithConfirmation(Context ctx,
                                                  String title, String message, final DialogInterface.OnClickListener positiveListener) {
        // A single OK button. Pressing it dismisses the dialog after the listener runs.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_button_ok,
                        positiveListener).setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Show Dialog with Email Input
     *
     * @param ctx   : context
     * @param title : dialog title
     */
    public static void showDialogWithEmailInpu(final Context ctx, String title, String message, final IAdresseEmailListner emailAdded) {
        // The field is created in code and passed to setView, so it appears below the message.
        // MATCH_PARENT lets it span the dialog width.
        final EditText input = new EditText(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        // Combining the text class with the email variation brings up an email-oriented keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setView(input)
                .setMessage(message)
                .setPositiveButton(R.string.common_button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets the address only when it is non-null, filled in and
                        // well-formed. Otherwise OK simply closes the dialog and the input is
                        // discarded without any error shown.
                        if (emailAdded != null && FieldHelper.checkIsFilled(input.getText().toString()) && FieldHelper.checkEmailAddressFormat(input.getText().toString())) {
                            emailAdded.onEmailAdded(input.getText().toString());
                        }
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).create();
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Show Dialog
     *
     * @param ctx     : context
     * @param title   : dialog title
     * @param message : dialog message
     */
    public static void showAlertDialog(Context ctx, String title, String message) {
        // No buttons are set, so this dialog can only be closed by cancelling it, such as with the
        // back key.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).create();
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Gives the negative and positive buttons the tickets_c3 colour when the dialog appears.
     */
    private static void setColorsForAlertDialogButtons(final Context ctx, final AlertDialog alertDialog) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each button is coloured in its own try block, so a failure on one does not skip
                // the other. Failures are only logged.
                try {
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ctx.getResources().getColor(R.color.tickets_c3));
                } catch (Exception exception) {
                    Log.e(TAG, exception.getLocalizedMessage());
                }

                try {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ctx.getResources().getColor(R.color.tickets_c3));
                } catch (Exception exception) {
                    Log.e(TAG, exception.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Show dialog for time zone alert
     *
     * @param ctx                         : context activity
     * @param baseActivityViewWeakHashMap : to get view instance
     */
    private static void showTimeZoneErrorDialog(Context ctx, final FragmentManager fragmentManager, final BaseActivityView baseActivityViewWeakHashMap, final boolean disconnect, final CompletListener callback) {
        // Non-cancelable, so OK is the only way out, and the callback and sign-out run only
        // through that button.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.common_alert_time_error)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.common_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback fires, with no arguments, right after dismissal and before
                        // any sign-out starts, whether or not disconnect is set.
                        dialog.dismiss();

                        if (callback != null) {
                            callback.onComplete();
                        }

                        if (disconnect) {
                            // Both sign-out outcomes redirect to the init screen, so the user ends
                            // up there even if signing out reports an error.
                            LoginHelper.signOut(new CompletListener() {
                                @Override
                                public void onComplete(Object... args) {
                                    TicketLogger.d(TAG, "Disconncted because timezone error!");

                                    // Redirect to init screen
                                    RedirectionTickethelper.openInitFragment(fragmentManager, baseActivityViewWeakHashMap);
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    TicketLogger.d(TAG, errorMessage);

                                    // Redirect to init screen
                                    RedirectionTickethelper.openInitFragment(fragmentManager, baseActivityViewWeakHashMap);
                                }
                            });
                        }
                    }
                }).create();
        setColorsForAlertDialogButtons(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Show dialog for time zone alert
     *
     * @param ctx                   : context activity
     * @param baseActivityViewWeakHashMap : to get view instance
     */
    public static void showTimeZoneErrorDialog(Context ctx, final FragmentManager fragmentManager, final BaseActivityView baseActivityViewWeakHashMap, final CompletListener callback) {
        // Disconnect is true: OK runs the callback, then signs out and redirects.
        showTimeZoneErrorDialog(ctx, fragmentManager, baseActivityViewWeakHashMap, true, callback);
    }

    /**
     * Show dialog for time zone alert
     *
     * @param ctx                   : context activity
     * @param baseActivityViewWeakHashMap : to get view instance
     */
    public static void showTimeZoneErrorDialogWithoutRedirection(Context ctx, final FragmentManager fragmentManager, final BaseActivityView baseActivityViewWeakHashMap, final CompletListener callback) {
        // Disconnect is false: OK only dismisses and runs the callback. The fragment manager and
        // view are not used on this path.
        showTimeZoneErrorDialog(ctx, fragmentManager, baseActivityViewWeakHashMap, false, callback);
    }
}
