/*
 * Runs the login screen. ConnexionPresenter checks the email and password fields as they change
 * and decides whether the connect button is enabled; a tap passes the trimmed email and the raw
 * password to presenter.loginToAccount. When the Facebook feature is on and profiling is off, a
 * visible image button drives a hidden Facebook LoginButton, whose access token goes to
 * presenter.launchFirebaseProcess. A Firebase auth listener, added in onStart and removed in
 * onStop, hides or shows the Facebook block as the user signs in or out. On opening, a user who is
 * already logged in is sent on with launchFragment, and anyone else is signed out first.
 */
package fr.torrolix.grandlac.mvp.connexion;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.inscription.InscriptionFragment;
import fr.torrolix.grandlac.mvp.resetpassword.ResetPasswordFragment;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;

public class ConnexionFragment
        extends BaseFragment<ConnexionView, ConnexionPresenter, ConnexionFragment.OnFragmentInteractionListener>
        implements ConnexionView {
    private static final String TAG = "ConnexionFragment";

    protected TextInputLayout edittextEmailAddressLayout;
    protected EditText edittextEmailAddress;

    protected TextInputLayout edittextPasswordLayout;
    protected EditText edittextPassword;

    protected Button buttonConnexion;
    protected TextView textCreateAccountConnexion;
    protected TextView textForgotPasswordConnexion;

    /**
     * Created in onViewCreated and registered with mAuth only between onStart and onStop.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;

    /**
     * Created only when Facebook connect is enabled and profiling is disabled, and null otherwise,
     * so every use of it sits behind that same check.
     */
    private CallbackManager mCallbackManager;
    private LoginButton facebookLoginButton;
    private ImageButton facebookLoginButtonVisible;
    protected View facebookConnectLayout;

    @Override protected void bindViews(View view) {
        edittextEmailAddressLayout = (TextInputLayout) view.findViewById(R.id.connexion_layout_identifier);
        edittextEmailAddress = (EditText) view.findViewById(R.id.connexion_identifier);

        edittextPasswordLayout = (TextInputLayout) view.findViewById(R.id.connexion_layout_password);
        edittextPassword = (EditText) view.findViewById(R.id.connexion_password);

        buttonConnexion = (Button) view.findViewById(R.id.button_connexion);
        textCreateAccountConnexion = (TextView) view.findViewById(R.id.inscription_account_create);
        textForgotPasswordConnexion = (TextView) view.findViewById(R.id.inscription_password_forgot);

        facebookLoginButton = (LoginButton) view.findViewById(R.id.connexion_button_facebook_login);
        facebookLoginButtonVisible = (ImageButton) view.findViewById(R.id.connexion_button_facebook_login_visible);
        // The visible image button forwards taps to the SDK button, so the SDK's login flow and
        // its registered callback run exactly as if the SDK button had been pressed.
        facebookLoginButtonVisible.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        });
        facebookConnectLayout = view.findViewById(R.id.facebook_connect_layout);

        // Each of these listeners is attached only when the layout contains the view.
        if (textCreateAccountConnexion != null) {
            textCreateAccountConnexion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goToInscription(v);
                }
            });
        }
        if (textForgotPasswordConnexion != null) {
            textForgotPasswordConnexion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goToForgotPassword(v);
                }
            });
        }
        if (buttonConnexion != null) {
            buttonConnexion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    connect(v);
                }
            });
        }
    }

    public static ConnexionFragment newInstance() {
        ConnexionFragment fragment = new ConnexionFragment();
        return fragment;
    }

    @Override public ConnexionPresenter createPresenter() {
        return new ConnexionPresenter();
    }

    @Override public Integer getTitle() {
        return R.string.login_title_login_base;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // OR-ing in the underline flag keeps the paint flags already set on the text.
        textCreateAccountConnexion.setPaintFlags(textCreateAccountConnexion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textForgotPasswordConnexion.setPaintFlags(textForgotPasswordConnexion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A login that is already complete skips the form via launchFragment, but the setup below
        // still runs.
        if (LoginHelper.isConnectedStep2(getActivity())) {
            launchFragment();
        } else {
            // Both branches sign out and differ only in what they log, so a Firebase session on
            // its own is always ended here.
            FirebaseUser currentUser = DataHelper.getCurrentUser();
            if(currentUser != null) {
                Log.v(TAG, "Connected on firebase but not on torrolix BO " + currentUser.getUid());
                LoginHelper.signOut(null);
            } else {
                Log.v(TAG, "Not connected on firebase neither torrolix BO ");
                LoginHelper.signOut(null);
            }
        }
        // Must run before any activity result arrives, because this is where mCallbackManager is
        // created.
        initFacebookLogin();

        // mAuth is set here, before onStart uses it; the fragment lifecycle always calls
        // onViewCreated ahead of onStart.
        mAuth = DataHelper.getFirebaseAuthReference();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // A signed-in Firebase user hides the Facebook block; after sign-out it reappears
                // only under the same flags that initFacebookLogin checks.
                if (user != null) {
                    // User is signed in
                    Log.v(TAG, "onAuthStateChanged: signed_in: " + user.getUid() + " => launch home");
                    facebookConnectLayout.setVisibility(View.GONE);
                } else {
                    // User is signed out
                    Log.e("Manager signed out", "onAuthStateChanged: signed_out");
                    if(FeaturesHelper.isFacebookConnectEnabled() && !FeaturesHelper.isProfilingEnabled()) {
                        facebookConnectLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // A View keeps a single click listener, so this one replaces the one set in bindViews;
        // unlike connect, it does not hide the keyboard.
        buttonConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so spaces in a password count.
                String email = edittextEmailAddress.getText().toString().trim();
                String password = edittextPassword.getText().toString();
                presenter.loginToAccount(getActivity(), email, password);
            }
        });

        edittextEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Checks run only while wacherEnabled is true. The edited field is checked with true
            // as the last argument and the other field with false, and the button is enabled only
            // when both checks pass. This watcher uses checkEmailField, while the password watcher
            // uses checkEmail.
            @Override public void afterTextChanged(Editable s) {
                if(wacherEnabled) {
                    if (presenter.checkEmailField(getContext(), s.toString().trim(), true)) {
                        buttonConnexion.setEnabled(presenter.checkPassword(getContext(), edittextPasswordLayout, edittextPassword.getText().toString(), false));
                    } else {
                        buttonConnexion.setEnabled(false);
                    }
                }
            }
        });
        edittextPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if(wacherEnabled) {
                    // Mirror of the email watcher: the password is checked first with true, then
                    // the email through checkEmail with false.
                    if (presenter.checkPassword(getContext(), edittextPasswordLayout, edittextPassword.getText().toString(), true)) {
                        buttonConnexion.setEnabled(presenter.checkEmail(getContext(), edittextEmailAddressLayout, edittextEmailAddress.getText().toString().trim(), false));
                    } else {
                        buttonConnexion.setEnabled(false);
                    }
                }
            }
        });
        // The starting enabled state comes from the email check alone; the password is not
        // considered until one of the watchers fires.
        buttonConnexion.setEnabled(presenter.checkEmail(getContext(), edittextEmailAddressLayout, edittextEmailAddress.getText().toString().trim(), false));
        ApplicationLifeParams.setDocumentFragmentOpened(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered each time the fragment starts. It is removed in onStop.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop before onViewCreated has run; mAuth and mAuthListener are
        // set together there, so the check also protects mAuth.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removal is repeated on detach, under the same null check as in onStop.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override public void showEmailError(final String msg) {
        AppUtils.setError(edittextEmailAddressLayout, msg);
    }

    @Override public void showPasswordError(final String msg) {
        AppUtils.setError(edittextPasswordLayout, msg);
    }

    @Override public void showNoNetworkError() {
        displaySnakeBar(getResources().getString(R.string.common_alert_network_error));
    }

    /**
     * Both logged-error handlers sign out and then show the same generic error alert.
     */
    @Override public void showUserProfilLoggedError() {
        LoginHelper.signOut(null);
        displaySnakeBar( getResources().getString(R.string.common_alert_error));
    }

    @Override public void showUserLoggedError() {
        LoginHelper.signOut(null);
        displaySnakeBar( getResources().getString(R.string.common_alert_error));
    }

    /**
     * The keyboard is hidden through the tapped view before the host listener swaps in a fresh
     * registration fragment.
     */
    public void goToInscription(View v) {
        mListener.hideKeyboard(v);
        mListener.replaceFragment(InscriptionFragment.newInstance(), false);
    }

    public void goToForgotPassword(View v) {
        mListener.hideKeyboard(v);
        mListener.replaceFragment(ResetPasswordFragment.newInstance(), false);
    }

    /**
     * Reached from the bindViews listener; it reads the inputs the same way as the listener set in
     * onViewCreated and also hides the keyboard.
     */
    public void connect(View v) {
        mListener.hideKeyboard(v);
        String email = edittextEmailAddress.getText().toString().trim();
        String password = edittextPassword.getText().toString();
        presenter.loginToAccount(getActivity(), email, password);
    }

    private void initFacebookLogin() {
        // The same flag pair guards the auth listener and onActivityResult; mCallbackManager
        // exists only when it holds.
        if(FeaturesHelper.isFacebookConnectEnabled() && !FeaturesHelper.isProfilingEnabled()) {
            facebookConnectLayout.setVisibility(View.VISIBLE);
            // Initialize Facebook Login button
            mCallbackManager = CallbackManager.Factory.create();
            // Requests email and public profile read permissions; setFragment makes the SDK
            // deliver the login result to this fragment's onActivityResult.
            facebookLoginButton.setReadPermissions("email", "public_profile");
            facebookLoginButton.setFragment(this);
            // A single-space label blanks the SDK button, whose place on screen is taken by the
            // visible image button.
            facebookLoginButton.setText(" ");
            // Callback registration
            facebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "facebook:onSuccess:" + loginResult);
                    // The Facebook profile is recorded before the access token is handed to the
                    // presenter's launchFirebaseProcess.
                    LoginHelper.setFacebookProfile();
                    presenter.launchFirebaseProcess(getActivity(), loginResult.getAccessToken());
                }

                // A cancelled login is only logged and shows no message.
                @Override public void onCancel() {
                    Log.d(TAG, "facebook:onCancel");
                }

                @Override public void onError(FacebookException error) {
                    Log.d(TAG, "facebook:onError", error);
                    // SDK errors are shown to the user as a snackbar carrying the exception's
                    // message.
                    displaySnakeBar(error.getMessage());
                }
            });
        } else {
            facebookConnectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded by the same flags as initFacebookLogin, which is the only place mCallbackManager
        // is created.
        if(FeaturesHelper.isFacebookConnectEnabled() && !FeaturesHelper.isProfilingEnabled()) {
            // Pass the activity result to the Facebook login button.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public int getLayout() {
        return R.layout.fragment_connexion;
    }

    @Override public boolean isAuthenticationRequired() {
        return false;
    }

    @Override public NavigationDrawerItem getMenuItem() {
        // No drawer menu item is tied to the login screen.
        return null;
    }

    @Override public boolean isProfilSelectControlsShown() {
        return false;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }
}
