/*
 * Registration screen that binds the form views and lets the presenter validate each field as it
 * is typed, with errors coming back through the show*Error callbacks. The create-account button
 * stays enabled only while the terms toggle is checked and a silent full check passes. Submitting
 * trims the names and hands all values to the presenter, and launchFragment moves on only once the
 * login helper reports step 2 connected. A static mFragment holds one shared instance that
 * getInstance reuses, newInstance replaces and onDestroy clears. A welcome message appears when
 * profiling is enabled and stays hidden once closed, because closing it writes a stored boolean
 * preference.
 */
package fr.torrolix.grandlac.mvp.inscription;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.cgv.CGVFragment;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Implements InscriptionView so the presenter can push field errors and snackbar messages back,
 * and the third type argument is the listener the host activity must implement.
 */
public class InscriptionFragment extends BaseFragment<InscriptionView, InscriptionPresenter, InscriptionFragment.OnFragmentInteractionListener> implements InscriptionView {

    protected Button   buttonCreateAccount;
    protected TextInputEditText edittextEmailAdress;
    protected TextInputEditText edittextName;
    protected TextInputEditText edittextLastbame;
    protected TextInputEditText edittextPhone;
    protected TextInputEditText edittextPassword;
    protected TextInputEditText edittextConfirmPassword;
    /**
     * Errors are shown on these wrapper layouts rather than on the edit texts, through
     * AppUtils.setError.
     */
    protected TextInputLayout layoutEmailAdress;
    protected TextInputLayout layoutName;
    protected TextInputLayout layoutLastbame;
    protected TextInputLayout layoutPhone ;
    protected TextInputLayout layoutPassword ;
    protected TextInputLayout layoutConfirmPassword;
    /**
     * Terms acceptance, which both checkAll and createAccount require to be checked.
     */
    protected ToggleButton  fragmentAccountCheckAccept;

    protected TextView      textviewCgvAccountLink;
    /**
     * Welcome message and its close button, always hidden or shown together.
     */
    ImageView buttonCloseMessages;
    TextView messages;

    /**
     * Shared instance used by getInstance, set by newInstance and cleared in onDestroy only while
     * it still points at the destroyed fragment.
     */
    static InscriptionFragment mFragment =null;


    /**
     * Looks up every view by id in the inflated layout and wires click listeners only where the
     * view exists. messages and layoutPhone are used below without a null check, so the layout
     * must contain them.
     */
    @Override
    protected void bindViews(View view) {
        //  COMPOSANTS
        buttonCloseMessages       = view.findViewById(R.id.button_close_messages);
        messages                  = view.findViewById(R.id.inscription_messages);
        edittextEmailAdress       = view.findViewById(R.id.inscription_email);
        layoutEmailAdress         = view.findViewById(R.id.inscription_layout_email);
        edittextPhone             = view.findViewById(R.id.inscription_phone);
        layoutPhone               = view.findViewById(R.id.inscription_layout_phone);
        edittextName              = view.findViewById(R.id.inscriptionfirst_name);
        layoutName                = view.findViewById(R.id.inscription_layout__first_name);
        edittextLastbame          = view.findViewById(R.id.inscription_last_name);
        layoutLastbame            = view.findViewById(R.id.inscription_layout_last_name);
        edittextPassword          = view.findViewById(R.id.inscription_password);
        layoutPassword            = view.findViewById(R.id.inscription_layout_password);
        edittextConfirmPassword   = view.findViewById(R.id.inscription_password_confirmation);
        layoutConfirmPassword     = view.findViewById(R.id.inscription_layout_password_confirmation);
        buttonCreateAccount       = view.findViewById(R.id.inscription_button);
        fragmentAccountCheckAccept= view.findViewById(R.id.inscription_cgv);
        textviewCgvAccountLink    = view.findViewById(R.id.inscription_cgv_link);

        // Listener pour le bouton de fermeture du message de bienvenue
        if(buttonCloseMessages != null){
            buttonCloseMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    closeMessages(view);
                }
            });
        }

        // Listener sur le link de la CGV
        if(textviewCgvAccountLink != null){
            textviewCgvAccountLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    goToCGV(view);
                }
            });
        }

        // Listener sur le bouton de création du compte
        if(buttonCreateAccount != null){
            buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    createAccount(view);
                }
            });
        }

        // The tutorial text is set here whatever the visibility; onViewCreated decides whether it
        // is shown.
        if (FeaturesHelper.isProfilingEnabled()) {
            messages.setText(R.string.registration_label_tutorial_profiling);
        }else {
            messages.setText(R.string.registration_label_tutorial_base);
        }

        if (FeaturesHelper.isPhoneMandatory()) {
            layoutPhone.setHint(getString(R.string.registration_placeholder_phone_number_opt));
        }else {
            layoutPhone.setHint(getString(R.string.registration_placeholder_phonenumber_base));
        }
    }

    @Override
    public InscriptionPresenter createPresenter() {
        return new InscriptionPresenter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Uses the bound fields without null checks, so they must already be set when this runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Afficher le message de bienvenue s'il n'a pas encore été fermé
        if (FeaturesHelper.isProfilingEnabled() && !PreferenceTicketHelper.getInstance(getContext()).getBooleanPreference("MESSAGE_SHOWN_INSCRIPTION")) {
            messages.setVisibility(View.VISIBLE);
            buttonCloseMessages.setVisibility(View.VISIBLE);
        }

        // OR-ing the flag keeps the existing paint flags and adds underline.
        textviewCgvAccountLink.setPaintFlags(textviewCgvAccountLink.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        // ******* Surveillance de la saisie dans la case du téléphone
        edittextPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkPhoneField(getContext(), s.toString().toString(), true); // afficher l'erreur si besoin
                    checkAll(); // Chacker l'état des case
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // ******* Surveillance de la saisie dans la case du mot de passe
        edittextPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    // Both password values are passed, but an error is requested only for the
                    // password field; the confirmation watcher below does the reverse, so each
                    // field shows errors only after its own edits.
                    presenter.checkPasswordField(
                            getContext(),
                            s.toString().toString(),
                            edittextConfirmPassword.getText().toString(),
                            true, // afficher l'erreur si besoin pour la case du mdp
                            false); // ne pas afficher l'erreur pour la case de confirmation
                    checkAll(); // Chacker l'état des case
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // ******* Surveillance de la saisie dans la case du mot de confirmation de passe
        edittextConfirmPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkPasswordField(
                            getContext(),
                            edittextPassword.getText().toString(),
                            s.toString().toString(),
                            false, // ne pas afficher l'erreur pour la case du mdp
                            true); // afficher l'erreur si besoin pour la case de confirmation
                    checkAll(); // Chacker l'état des case
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // ******* Surveillance de la saisie dans la case du mail
        edittextEmailAdress.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkEmailField(getContext(), s.toString().toString(), true); // afficher l'erreur si besoin
                    checkAll(); // Chacker l'état des case
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // ******* Afficher les informations sur le champ de l'adresse mail
        edittextEmailAdress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    Tooltip.make(
                            getContext(),
                            new Tooltip.Builder(101)
                                    .anchor(edittextEmailAdress, Tooltip.Gravity.TOP)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(false, false)
                                            .outsidePolicy(true, false), 0)
                                    .text(getString(R.string.registration_email_info))
                                    .withArrow(true)
                                    .fitToScreen(true)
                                    .withStyleId(R.style.TooltipLayout)
                                    .withOverlay(false)
                                    .typeface(App.getScoopInstance().getLatoBoldFont())
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .build()
                    ).show();
                }
            }
        });

        // ******* Surveillance de la saisie dans la case du prénom (firstName)
        edittextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkNameField(getContext(), s.toString().toString(), true);
                    checkAll(); // Chacker l'état des case
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // ******* Surveillance de la saisie dans la case du nom (lastName)
        edittextLastbame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkLastnameField(getContext(), s.toString(), true);
                    checkAll(); // Chacker l'état des case
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // ******* Surveillance de la saisie dans la case du prénom
        edittextName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(InscriptionFragment.this.wacherEnabled) {
                    presenter.checkNameField(getContext(), s.toString().toString(), true); // afficher l'erreur si besoin
                    checkAll(); // Chacker l'état des case
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Toggling acceptance re-evaluates the button, because acceptance is part of checkAll.
        fragmentAccountCheckAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                checkAll();
            }
        });
    }

    /**
     * Contrôles de cohérence sur les cases du formulaire, active ou non le bouton de création
     */
    public void checkAll(){

        // The toggle is tested first, so presenter.check runs only when the terms are accepted.
        // The final false validates every field without showing field errors.
        buttonCreateAccount.setEnabled(
            fragmentAccountCheckAccept.isChecked() &&
            presenter.check(
                    getContext(),
                    edittextName.getText().toString(),
                    edittextLastbame.getText().toString(),
                    edittextEmailAdress.getText().toString(),
                    edittextPhone.getText().toString(),
                    edittextPassword.getText().toString(),
                    edittextConfirmPassword.getText().toString(),
                    false // ne pas afficher d'erreur sur les champs
            )
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluates on every resume, so the button matches the current field values even when
        // no watcher has fired.
        checkAll();
    }

    public InscriptionFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the cached instance if there is one; resetFragment only matters when a new one is
     * built. For example, getInstance(true) after getInstance(false) returns the first fragment,
     * whose INTENT_EDITING_MODE argument is still false.
     */
    public  static InscriptionFragment getInstance(boolean resetFragment){
        if(mFragment == null) mFragment = newInstance(resetFragment);
        return mFragment;
    }

    public  static InscriptionFragment  getInstance(){
        return getInstance(false);
    }

    /**
     * Always builds a new fragment, stores resetFragment under INTENT_EDITING_MODE in its
     * arguments and replaces the shared instance with it.
     */
    public static InscriptionFragment newInstance(boolean resetFragment) {
        InscriptionFragment fragment = new InscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_EDITING_MODE", resetFragment);
        fragment.setArguments(bundle);
        mFragment = fragment;
        return mFragment;
    }

    public static InscriptionFragment newInstance() {
        return newInstance(false);
    }

    @Override
    public Integer getTitle() {
        return R.string.registration_title_registration_base;
    }

    @Override
    public void showEmailError(String errorMessage) {
        // Each show*Error callback sends the presenter's message to the matching layout through
        // AppUtils.setError.
        AppUtils.setError(layoutEmailAdress, errorMessage);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        AppUtils.setError(layoutPassword, errorMessage);
    }

    @Override
    public void showPasswordMatchError(String errorMessage) {
        AppUtils.setError(layoutConfirmPassword, errorMessage);
    }

    @Override
    public void showLastnameError(String errorMessage) {
        AppUtils.setError(layoutLastbame, errorMessage);
    }

    @Override
    public void showNameError(String errorMessage) {
        AppUtils.setError(layoutName, errorMessage);
    }

    @Override
    public void showPhoneError(String errorMessage) {
        AppUtils.setError(layoutPhone, errorMessage);
    }

    @Override
    public void showUserProfilLoggedError() {
        // Profile and update failures both show the same login error text.
        displaySnakeBar(getString(R.string.common_alert_login_error));
    }

    @Override
    public void showUpdateUserDataError() {
        displaySnakeBar(getString(R.string.common_alert_login_error));
    }

    @Override
    public void showCreateFirebaseAccountError() {
        // Account creation failure shows a generic error, whereas firebaseSubscriptionError shows
        // the message it receives.
        displaySnakeBar(getString(R.string.common_alert_error));
    }

    @Override
    public void firebaseSubscriptionError(String errorMessage) {
        displaySnakeBar(errorMessage);
    }

    @Override
    public void showNoNetworkError() {
        displaySnakeBar(getString(R.string.common_alert_network_error));
    }

    public void closeMessages(View view) {
        // Hides the keyboard through the host listener before hiding the message.
        mListener.hideKeyboard(view);
        hideMessages();
    }

    /**
     * Aller à la page descriptive de la CGV
     * @param view
     */
    public void goToCGV(View view) {
        // Hides the keyboard, then asks the host to swap in the shared CGV fragment instance.
        mListener.hideKeyboard(view);
        mListener.replaceFragment(CGVFragment.getInstance());
    }

    /**
     * Créer un compte pour l'utilisateur
     * @param view
     */
    public void createAccount(View view) {
        mListener.hideKeyboard(view);

        // Checked again here, so tapping while acceptance is off shows a snackbar instead of
        // submitting.
        if(fragmentAccountCheckAccept.isChecked()){

            // First and last names are trimmed while email, passwords and phone are passed as
            // typed, so " Ana " becomes "Ana" but an email typed with a trailing space keeps it.
            final String name            = edittextName.getText().toString().trim();
            final String lastName        = edittextLastbame.getText().toString().trim();
            final String mail            = edittextEmailAdress.getText().toString();
            final String password        = edittextPassword.getText().toString();
            final String confirmPassword = edittextConfirmPassword.getText().toString();
            final String phoneNumber     = edittextPhone.getText().toString();

            presenter.createAccount(getActivity(), name, lastName, mail, password, confirmPassword, phoneNumber);

        }else{
            displaySnakeBar(getResources().getString(R.string.common_alert_cgv_check));
        }
    }

    /**
     * Masquer le message de bienvenue et mémoriser qu'il a été fermé
     */
    private void hideMessages() {
        // The preference is written only when both views exist, so the message is not marked as
        // seen if either is missing.
        if(buttonCloseMessages != null && messages != null){
            buttonCloseMessages.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            // Mémoriser la dernière action
            PreferenceTicketHelper.getInstance(getContext()).putBooleanPreference("MESSAGE_SHOWN_INSCRIPTION", true);
        }
    }

    /**
     * Afficher le message de bienvenue car il n'a pas encore été lu
      */
    private void showMessages(int message) {

        // A message id of zero or below is ignored; otherwise the text is replaced and both views
        // are made visible.
        if(message > 0 && buttonCloseMessages != null && messages != null){
            messages.setText(message);
            buttonCloseMessages.setVisibility(View.VISIBLE);
            messages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void launchFragment() {
        // Does nothing unless step-2 connection is reported, so calling it before registration
        // completes leaves this screen in place.
        if(LoginHelper.isConnectedStep2(getContext())) {
            mListener.openInitFragmentAfterRegistration();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
        /**
         * Called by launchFragment to leave this screen once registration is complete.
         */
        void openInitFragmentAfterRegistration();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_inscription;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        // No navigation drawer item corresponds to this screen.
        return null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The screen is reachable without being logged in, which registration needs.
        return false;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Clears the shared instance only if it is this one, so destroying an older fragment does
        // not drop a newer one that newInstance stored.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
