/*
 * Base presenter for fragments, offering form validation helpers, Rx subscription forwarding,
 * Retrofit call registration and an ML Kit availability probe. Each checkX method builds an error
 * string, where empty means valid. When its UI flag is true, it writes that string onto the given
 * TextInputLayout through AppUtils.setError, then returns whether the string is empty. checkPhone
 * and checkEmail reuse the String-returning variants so both forms give the same message.
 * subscribe and addRetrofitCall(s) only delegate to the view while it is attached.
 */
package fr.torrolix.grandlac.mvp.base.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;

public class BaseFragmentPresenter<T extends BaseFragmentView> extends MvpBasePresenter<T> {

    /**
     * matches() needs the whole string to fit: two word characters, two digits, four
     * alphanumerics, seven digits, then up to 16 more, so lengths run from 15 to 31. For example
     * "FR7612345678901" passes (FR, 76, 1234, 5678901), while any space makes it fail.
     */
    public static final String VALID_IBAN_REGEX = "\\w{2}[\\d]{2}[\\w\\d]{4}[\\d]{7}([\\w\\d]?){0,16}";
    /**
     * Six word characters, two alphanumerics, then an optional block of three, so only 8 or 11
     * characters pass: "ABCDEFGH" matches, "ABCDEFGHI" does not.
     */
    public static final String VALID_BIC_REGEX = "\\w{6}[\\d\\w]{2}([\\d\\w]{3})?";
    private static final String VALID_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * The method's own T shadows the class type parameter. Null is returned when either argument
     * is null or no view is attached, so callers receive no observer in those cases.
     */
    public <T> DisposableObserver<T> subscribe(Observable<T> observable, DisposableObserver<T> observer) {

        if (observable != null && observer != null) {
            if (isViewAttached()) {
                return getView().subscribe(observable, observer);
            }

            return null;
        } else {
            return null;
        }

    }

    /**
     * Same contract as the Observable overload: null for a missing argument or a detached view.
     */
    public DisposableCompletableObserver subscribe(Action observable, DisposableCompletableObserver observer) {

        if (observable != null && observer != null) {
            if (isViewAttached()) {
                return getView().subscribe(observable, observer);
            }

            return null;
        } else {
            return null;
        }

    }

    public String checkPhoneString(Context context, String phone) {
        String error = "";
        if (!FieldHelper.checkIsFilled(phone)) {
            // An empty phone counts as an error only when the phone feature is mandatory;
            // otherwise it passes.
            if (FeaturesHelper.isPhoneMandatory())
                error = context.getString(R.string.common_alert_phone_check);
        } else {
            // Exactly ten digits starting with 0: "0612345678" passes, while "061234567" (nine
            // digits) and "+33612345678" fail.
            Pattern r = Pattern.compile("0\\d{9,9}");
            if (!r.matcher(phone).matches()) {
                error = context.getString(R.string.common_alert_phone_check);
            }
        }

        return error;
    }

    public String checkEmailString(Context context, String email) {
        String error = "";
        // Email is always required; an empty value and a badly formed one produce the same
        // message.
        if (!FieldHelper.checkIsFilled(email)) {
            error = context.getString(R.string.common_alert_email_check);
        } else {
            if (!FieldHelper.checkEmailAddressFormat(email))
                error = context.getString(R.string.common_alert_email_check);
        }

        return error;
    }

    public boolean checkRequired(Context context, TextInputLayout textInputLayout, String value, boolean isUI) {

        String error = "";
        if (!FieldHelper.checkIsFilled(value)) {
            error = context.getString(R.string.common_alert_mandatory);
        }
        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkBIC(Context context, TextInputLayout textInputLayout, String value, boolean isUI) {

        String error = "";
        if (!FieldHelper.checkIsFilled(value)) {
            error = context.getString(R.string.common_alert_mandatory);
        } else {
            Pattern r = Pattern.compile(VALID_BIC_REGEX);
            if (r.matcher(value).matches()) {

            } else {
                // A BIC that fails the pattern gets the common_error_payement_3x message, the same
                // one checkIBAN uses.
                error = context.getString(R.string.common_error_payement_3x);
            }
        }

        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkIBAN(Context context, TextInputLayout textInputLayout, String value, boolean isUI) {

        String error = "";
        if (!FieldHelper.checkIsFilled(value)) {
            error = context.getString(R.string.common_alert_mandatory);
        } else {
            Pattern r = Pattern.compile(VALID_IBAN_REGEX);
            if (r.matcher(value).matches()) {

            } else {
                error = context.getString(R.string.common_error_payement_3x);
            }
        }

        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkValidFirstName(Context context, TextInputLayout textInputLayout, String value, boolean isUI) {

        String error = "";
        // An empty name and one rejected by AppUtils.isValidName share a single message.
        if (!FieldHelper.checkIsFilled(value) || !AppUtils.isValidName(value))
            error = context.getString(R.string.common_alert_first_name_check);

        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkValidLastName(Context context, TextInputLayout textInputLayout, String value, boolean isUI) {

        String error = "";
        if (!FieldHelper.checkIsFilled(value) || !AppUtils.isValidName(value))
            error = context.getString(R.string.common_alert_last_name_check);

        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkPhone(Context context, TextInputLayout textInputLayout, String phone, boolean isUI) {

        String error = checkPhoneString(context, phone);
        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkEmail(Context context, TextInputLayout textInputLayout, String email, boolean isUI) {

        String error = checkEmailString(context, email);
        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public Date getValidDate(String birthDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(VALID_DATE_FORMAT);
        // Strict parsing makes impossible dates fail instead of rolling over, so "31/02/2020"
        // returns null rather than a date in March.
        sdf.setLenient(false); // this is important!

        try {
            Date date = sdf.parse(birthDate);
            Log.d("Date parse: ", sdf.format(date) + "");
            return date;
        } catch (ParseException e) {
            return null;
        }

    }

    public boolean checkValidDate(Context context, TextInputLayout textInputLayout, String birthDate, boolean isUI) {

        String error = "";
        if (!FieldHelper.checkIsFilled(birthDate)) {
            // An empty birth date is an error only when the birth date is mandatory; a filled one
            // must parse under VALID_DATE_FORMAT.
            if (FeaturesHelper.isBirthDateMandatory())
                error = context.getString(R.string.common_alert_mandatory);
        } else {
            Date date = getValidDate(birthDate);
            if (date == null) {
                error = context.getString(R.string.common_alert_birthdate_check);
            }
        }

        if (isUI)
            AppUtils.setError(textInputLayout, error);
        return error.equals("");
    }

    public boolean checkPassword(Context context, TextInputLayout passwdTextInputLayout, String password, boolean isUI) {

        String errorPassword = "";


        // Six characters minimum: "abcde" gets the weak-password message and "abcdef" passes.
        if (!FieldHelper.checkIsFilled(password)) {
            errorPassword = context.getString(R.string.text_empty_current_password);
        } else if (password.length() < 6) {
            errorPassword = context.getString(R.string.common_alert_pw_weak);
        }

        if (isUI)
            AppUtils.setError(passwdTextInputLayout, errorPassword);
        // Only errorPassword decides the result.
        return errorPassword.equals("") && "".equals("");
    }

    public boolean checkPassword(Context context, TextInputLayout passwdTextInputLayout, String password, TextInputLayout confPasswdTextInputLayout, String confPassword, boolean isPasswordUI, boolean isConfPasswordUI) {

        String errorPassword = "";
        String errorConfPassword = "";

        if (!FieldHelper.checkIsFilled(password)) {
            errorPassword = context.getString(R.string.text_empty_current_password);
        } else if (password.length() < 6) {
            errorPassword = context.getString(R.string.common_alert_pw_weak);
        } else if (!FieldHelper.checkIsFilled(confPassword) || !password.equals(confPassword)) {
            errorConfPassword = context.getString(R.string.common_alert_pw_match);
        }

        // Each layout is updated only when its own flag is set, and it receives the string even
        // when that string is empty.
        if (isPasswordUI)
            AppUtils.setError(passwdTextInputLayout, errorPassword);
        if (isConfPasswordUI)
            AppUtils.setError(confPasswdTextInputLayout, errorConfPassword);
        return errorPassword.equals("") && errorConfPassword.equals("");
    }

    public boolean checkPasswordNew(Context context, TextInputLayout passwdTextInputLayout, String password, TextInputLayout confPasswdTextInputLayout, String confPassword, boolean isPasswordUI, boolean isConfPasswordUI) {

        String errorPassword = "";
        String errorConfPassword = "";

        // Unlike checkPassword, there is no emptiness check: an empty password fails on length
        // with the weak message. A null password throws, since length() is called directly.
        if (password.length() < 6) {
            errorPassword = context.getString(R.string.common_alert_pw_weak);
        } else if (!FieldHelper.checkIsFilled(confPassword) || !password.equals(confPassword)) {
            errorConfPassword = context.getString(R.string.common_alert_pw_match);
        }

        if (isPasswordUI)
            AppUtils.setError(passwdTextInputLayout, errorPassword);
        if (isConfPasswordUI)
            AppUtils.setError(confPasswdTextInputLayout, errorConfPassword);
        return errorPassword.equals("") && errorConfPassword.equals("");
    }

    /**
     * When no view is attached the call is dropped without being registered.
     */
    public void addRetrofitCall(Call retrofitCall) {
        if (isViewAttached())
            getView().addRetrofitCall(retrofitCall);
    }

    public <T> void addRetrofitCalls(List<Call<T>> retrofitCalls) {
        if (isViewAttached())
            getView().addRetrofitCalls(retrofitCalls);
    }

    /**
     * Decodes the bundled R.raw.qr image and runs the ML Kit barcode detector, limited to QR
     * codes, on it to see whether detection works on this device. The outcome is reported only
     * through completListener, asynchronously.
     */
    public void checkIfMlKitIsAvailable(Context context, final CompletListener completListener) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.qr);
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        final FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                        .build()
        );

        detector.detectInImage(image)
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                        // The returned barcodes are not inspected: any successful run counts as
                        // available, even if nothing is detected.
                        completListener.onComplete();
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The exception message is passed on and may be null.
                                completListener.onError(e.getMessage());
                            }
                        })
                .addOnCompleteListener(new OnCompleteListener<List<FirebaseVisionBarcode>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<FirebaseVisionBarcode>> task) {
                        try {
                            // Closing in the completion listener releases the detector after
                            // either success or failure; a close error is only logged.
                            detector.close();
                        } catch (IOException e) {
                            Log.d("Detector close: ", e.getMessage() + "");
                        }
                    }
                });
    }

}
