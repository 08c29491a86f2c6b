package checkversion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import catp.airweb.fr.checkversionlibrary.R;

import checkversion.model.CheckVersion;
import checkversion.rest.RestClientCheckVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>This class helps you check the version of your app via web service and displays dialogs according to certain scenarios.</p>
 */
public final class CheckVersionDialog {

    /**
     * Sent as the appVersion query parameter when setAppVersion is never called.
     */
    private static final String BUILD_VERSION_CODE = "1.0";

    private Context context;

    private String baseUrl;

    private int timeOut;

    private String dialogTitle;

    private String dialogForceMessage;

    private String dialogMessage;

    private String dialogTextPositive;

    private String dialogTextNegative;

    private CheckVersionCallback checkVersionCallback;

    private String appVersion;

    /**
     * Copies each builder field, so setter calls made on the builder after build() leave this
     * dialog unchanged.
     */
    private CheckVersionDialog(CheckVersionBuilder checkVersionBuilder) {
        this.timeOut = checkVersionBuilder.timeOut;
        this.baseUrl = checkVersionBuilder.baseUrl;
        this.context = checkVersionBuilder.context;
        this.dialogTitle = checkVersionBuilder.dialogTitle;
        this.dialogMessage = checkVersionBuilder.dialogMessage;
        this.dialogForceMessage = checkVersionBuilder.dialogForceMessage;
        this.dialogTextPositive = checkVersionBuilder.dialogTextPositive;
        this.dialogTextNegative = checkVersionBuilder.dialogTextNegative;
        this.checkVersionCallback = checkVersionBuilder.checkVersionCallback;
        this.appVersion = checkVersionBuilder.appVersion;
    }

    /**
     * <p>Show dialog.</p>
     */
    public void show() throws NullPointerException, IllegalArgumentException {
        // this a config for Async Http webservice
        if (timeOut > 0) {
            // CONNECTION_TIMEOUT is static, so this value carries over to every later call from
            // any dialog. A timeout of 0 or less keeps whatever value was set before.
            RestClientCheckVersion.CONNECTION_TIMEOUT = timeOut;
        }
        // The request is asynchronous: show() returns at once, and the dialog, if any, appears
        // later from the callback. Retrofit delivers that callback on the Android main thread.
        RestClientCheckVersion.getApiService(this.baseUrl).getCheckVersionWS(this.appVersion).enqueue(new Callback<CheckVersion>() {

            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                // Only a status of "ok", in any letter case, counts as success. A missing body or
                // status goes to error().
                if (response != null && response.body() != null && response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("ok")) {
                    // updateAvailable must be exactly 1 to show a dialog. Any other value, or a
                    // missing response object, calls error(), so the callback cannot tell "no
                    // update" apart from a failed call.
                    if (response.body().getResponse() != null && response.body().getResponse().getUpdateAvailable() == 1) {
                        checkVersion(response.body().getResponse());
                    } else {
                        if (checkVersionCallback != null) {
                            checkVersionCallback.error();
                        }
                    }
                } else {
                    if (checkVersionCallback != null) {
                        checkVersionCallback.error();
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                // Network errors, and failures while building the request or reading the reply,
                // end up here.
                if (checkVersionCallback != null) {
                    checkVersionCallback.error();
                }
            }
        });
    }

    /**
     * Builds and shows the update dialog. The force message is set first and replaced only when
     * updateRequired is 0. So any other value, for example 2, gets the forced text and no negative
     * button.
     */
    private void checkVersion(checkversion.model.Response response) {

        // The context is used here, when the reply arrives, not when show() is called. It must be
        // able to host a dialog window, such as an Activity. Nothing is shown once that Activity is gone.
        if (context instanceof Activity && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()))) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // setTitle
        builder.setTitle(dialogTitle);
        // message for forcing update
        builder.setMessage(dialogForceMessage);
        // positive text button
        builder.setPositiveButton(dialogTextPositive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There is no explicit dismiss because AlertDialog closes itself after a button
                // click. A forced dialog therefore also closes when the positive button is tapped.
                if (checkVersionCallback != null) {
                    checkVersionCallback.positive();
                }
            }
        });

        // force or minor update ?
        if (response.getUpdateRequired() == 0) {
            // message for minor update
            builder.setMessage(dialogMessage);
            // set negative text button
            builder.setNegativeButton(dialogTextNegative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (checkVersionCallback != null) {
                        checkVersionCallback.negative();
                    }
                }
            });
        }
        // because of force update, prevent dismiss if user tap outside.
        builder.setCancelable(false);
        // prevent closing the dialg if the user clicks on the back button
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onBackPressed() runs only on the key release, so once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && checkVersionCallback != null) {
                        checkVersionCallback.onBackPressed();
                    }
                    return true;
                }
                // Every other key is consumed too, so no key event reaches the dialog's default
                // handling, and the back key never closes it.
                return true;
            }
        }).show();
    }

    /************* Interface Definition *************/

    /**
     * <p>Callback Interface. For dialogs buttons and web service status.</p>
     */
    public interface CheckVersionCallback {
        /**
         * <p>Callback method for event click on the positive button (update button).</p>
         */
        void positive();

        /**
         * <p>Callback method for event click on the negative button (dismiss button).</p>
         * <p>This method is invoked <b>only</b> when the <b>update</b> is <b>NOT</b> <b>forced</b> <b>AND</b> the dialog is dismiss by pressing on the negative button.</p>
         */
        void negative();

        /**
         * <p>Callback method for event pressing on the back button.</p>
         * <p>This method is invoked <b>only</b> when the user press on the <b>back button</b> of the phone.</p>
         */
        void onBackPressed();

        /**
         * <p>Callback method for web service call errors, also invoked when no update is available.</p>
         */
        void error();
    }

    /************* Builder Pattern Creation *************/

    /**
     * <p>Builder pattern to build a CheckVersionDialog.</p>
     */
    public static class CheckVersionBuilder {

        private Context context;

        private String baseUrl;

        /**
         * Both constructors default this to 5. It is copied unchecked and applied in show() only
         * when greater than 0.
         */
        private int timeOut;

        private String dialogTitle;

        private String dialogForceMessage;

        /**
         * Only setNoForceDialogMessage sets this. Both constructors leave it null, so an
         * optional-update dialog shows no message unless that setter is called.
         */
        private String dialogMessage;

        private String dialogTextPositive;

        private String dialogTextNegative;

        /**
         * May stay null; every place that invokes it checks for null first.
         */
        private CheckVersionCallback checkVersionCallback;

        private String appVersion;

        /**
         * <p>Constructor. Creates a new <code>CheckVersionBuilder</code> with the specified context and baseUrl.</p>
         *
         * @param context The <code>Context</code> of the Activity.
         * @param baseUrl The baseUrl of the webservice.
         */
        public CheckVersionBuilder(Context context, String baseUrl) {
            // set default timeout
            this.timeOut = 5;
            // set default app version
            this.appVersion = CheckVersionDialog.BUILD_VERSION_CODE;
            // set context
            this.context = context;
            // set baseUrl
            this.baseUrl = baseUrl;
        }

        /**
         * <p>Constructor. Creates a new <code>CheckVersionBuilder</code> with the parameters passed.</p>
         *
         * @param context           The <code>Context</code> of the Activity.
         * @param baseUrl           the baseUrl of the webservice.
         * @param title             The title of the displayed dialog.
         * @param forceUpdateMsg    The message to display when forcing the update.
         * @param positiveTextLabel The label of the <b>positive button</b>.
         * @param negativeTextLabel The label of the <b>negative button</b>.
         */
        public CheckVersionBuilder(Context context, String baseUrl, String title, String forceUpdateMsg, String positiveTextLabel, String negativeTextLabel) {
            // set default timeout
            this.timeOut = 5;
            // set default app version
            this.appVersion = CheckVersionDialog.BUILD_VERSION_CODE;
            // set context
            this.context = context;
            // set baseUrl
            this.baseUrl = baseUrl;
            this.dialogForceMessage = forceUpdateMsg;
            this.dialogTextNegative = negativeTextLabel;
            this.dialogTextPositive = positiveTextLabel;
            this.dialogTitle = title;
        }

        /**
         * <p>Sets the connection timeout of the web service call. Values not greater than 0 are ignored.</p>
         *
         * @param timeOut The timeout.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setTimeOut(int timeOut) {
            // Stored as given; zero or negative values are filtered in show(), not here.
            this.timeOut = timeOut;
            return this;
        }

        /**
         * <p>Sets the app version of the current application.</p>
         *
         * @param appVersion A String representing the version of the app.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * <p>Sets the title of the displayed dialog.</p>
         *
         * @param title The title.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setTitle(String title) {
            this.dialogTitle = title;
            return this;
        }

        /**
         * <p>Sets the message displayed when forcing the update.</p>
         *
         * @param forceUpdateMsg The message to display when forcing the update.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setForceMessage(String forceUpdateMsg) {
            this.dialogForceMessage = forceUpdateMsg;
            return this;
        }

        /**
         * <p>Sets the label of the <b>positive button</b>.</p>
         *
         * @param positiveTextLabel The label of the <b>positive button</b>.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setPositiveText(String positiveTextLabel) {
            this.dialogTextPositive = positiveTextLabel;
            return this;
        }

        /**
         * <p>Sets the label of the <b>negative button</b>.</p>
         *
         * @param negativeTextLabel The label of the <b>negative button</b>.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setNegativeText(String negativeTextLabel) {
            this.dialogTextNegative = negativeTextLabel;
            return this;
        }

        /**
         * <p>Define a <code>CheckVersionCallback</code> to handle events.</p>
         *
         * @param checkVersionCallback The <code>CheckVersionCallback</code> to define.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setCallBack(CheckVersionCallback checkVersionCallback) {
            this.checkVersionCallback = checkVersionCallback;
            return this;
        }

        /**
         * <p>Sets the message of the dialog when the update is not required.</p>
         *
         * @param message The message.
         * @return The current <code>CheckVersionBuilder</code> instance.
         */
        public CheckVersionBuilder setNoForceDialogMessage(String message) {
            this.dialogMessage = message;
            return this;
        }

        /**
         * <p>Build the <code>CheckVersionDialog</code>.</p>
         *
         * @return The <code>CheckVersionDialog</code> object.
         */
        public CheckVersionDialog build() {
            // No argument checks are made here; null values are passed on as they are.
            return new CheckVersionDialog(this);
        }
    }
}
