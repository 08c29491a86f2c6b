/*
 * Shows the change-password form for one user email, with fields for the current password, the new
 * one and its confirmation. Each field's watcher asks SettingsChangePasswordPresenter to validate
 * that field and show its error. checkAll then revalidates all fields silently to enable or
 * disable the submit button. A click revalidates with errors shown and, if everything passes,
 * hands the email and both passwords to presenter.changePassword, which calls
 * changePasswordSuccess once the update succeeds. App.lockToken is called when the view is created
 * and App.unLockToken on destroy.
 */
package fr.torrolix.grandlac.mvp.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;

public class SettingsChangePasswordFragment extends BaseFragment<SettingsChangePasswordView, SettingsChangePasswordPresenter, SettingsChangePasswordFragment.OnFragmentInteractionListener> implements SettingsChangePasswordView {

    ////////////////////////////
    // Gestion du singleton
    ///////////////////////////

    static SettingsChangePasswordFragment mFragment = null;

    TextInputLayout settingsLayoutPassword;
    TextInputEditText settingsPassword;


    /**
     * Email of the account to update, read in onViewCreated from the arguments or saved state and
     * passed to changePassword.
     */
    private String userEmail;


    TextInputLayout settingsLayoutPasswordNew;
    TextInputEditText settingsPasswordNew;

    TextInputLayout settingsLayoutPasswordNewConfirmation;
    TextInputEditText settingsPasswordNewConfirmation;

    Button settingsButton;

    @Override
    protected void bindViews(View view) {
        settingsLayoutPassword = view.findViewById(R.id.settings_layout_password);
        settingsPassword = view.findViewById(R.id.settings_password);

        settingsLayoutPasswordNew = view.findViewById(R.id.settings_layout_password_new);
        settingsPasswordNew = view.findViewById(R.id.settings_password_new);

        settingsLayoutPasswordNewConfirmation = view.findViewById(R.id.settings_layout_password_new_confirmation);
        settingsPasswordNewConfirmation = view.findViewById(R.id.settings_password_new_confirmation);


        settingsButton = view.findViewById(fr.passcongres.lia.R.id.btnValidate);
        // The click listener is attached only when the button exists in the layout.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAccountListener(v);
                }
            });
        }
    }


    /**
     * Returns the cached fragment when it was created with the same email, otherwise creates
     * a new one for the given email.
     */
    public static SettingsChangePasswordFragment getInstance(String userEmail) {
        // TextUtils.equals treats two nulls as equal, so a cached fragment built for a null email
        // is reused for another null request.
        if (mFragment == null || !TextUtils.equals(userEmail, mFragment.getArguments().getString("INTENT_CHANGE_PASWORD_USER_EMAIL"))) {
            mFragment = newInstance(userEmail);
        }
        return mFragment;
    }


    /**
     * Always replaces the cached fragment, storing the email under the same key that getInstance
     * and restoreFromBundle read.
     */
    public static SettingsChangePasswordFragment newInstance(String emailToChange) {
        mFragment = new SettingsChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_CHANGE_PASWORD_USER_EMAIL", emailToChange);
        mFragment.setArguments(args);
        return mFragment;
    }


    @Override
    public int getLayout() {
        return R.layout.fragment_settings_change_password;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_PROFILE;
    }

    @Override
    public Integer getTitle() {
        return R.string.menu_label_parameters_base;
    }

    @Override
    public boolean isBackIndicatorDisplayed() {
        return true;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public SettingsChangePasswordPresenter createPresenter() {
        return new SettingsChangePasswordPresenter();
    }


    ////////////////////////////
    // traitements du cycle de vie
    ///////////////////////////


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with App.unLockToken in onDestroy.
        App.lockToken();
        Bundle arguments = getArguments();
        // Arguments take priority over saved state; the saved state is read only when no arguments
        // were set.
        if (arguments != null) {
            restoreFromBundle(arguments);
        } else if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
        // chargement de l'interface
        initFormData();


    }

    /**
     * Leaves userEmail unchanged when the bundle is null or lacks the key.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("INTENT_CHANGE_PASWORD_USER_EMAIL")) {
            userEmail = savedInstanceState.getString("INTENT_CHANGE_PASWORD_USER_EMAIL");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        restoreFromBundle(outState);
        super.onSaveInstanceState(outState);
    }




    ////////////////////////////
    // traitement métier et évenements
    ////////////////////////////

    private void initFormData() {


        // Validates the current password and shows its error as the user types, then updates the
        // button.
        settingsPassword.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    presenter.checkPassword(SettingsChangePasswordFragment.this.getContext(), settingsLayoutPassword, s.toString().toString(), true);
                    checkAll();
                }
            }
        }));

        settingsPasswordNew.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    // Passes the confirmation's present text so the two values can be compared.
                    // This watcher passes true then false for the two flags, and the confirmation
                    // watcher passes them the other way round.
                    presenter.checkPasswordNew(SettingsChangePasswordFragment.this.getContext(),
                            settingsLayoutPasswordNew,
                            s.toString().toString(),
                            settingsLayoutPasswordNewConfirmation,
                            settingsPasswordNewConfirmation.getText().toString(),
                            true, false);
                    checkAll();
                }
            }
        }));

        settingsPasswordNewConfirmation.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    // Same check as the new-password watcher, but triggered from the confirmation
                    // field with the flag order swapped.
                    presenter.checkPasswordNew(SettingsChangePasswordFragment.this.getContext(),
                            settingsLayoutPasswordNew,
                            settingsPasswordNew.getText().toString(),
                            settingsLayoutPasswordNewConfirmation,
                            s.toString().toString(), false, true);
                    checkAll();
                }
            }
        }));

        // Progress is hidden once all three watchers are attached.
        hideProgress();

    }



    /**
     * Silent variant used after each edit. The edited field's own error was already shown by its
     * watcher, so the other fields are validated without displaying theirs.
     */
    private boolean checkAll() {

        return checkAll(false);
    }

    private boolean checkAll(boolean showError) {

        // presenter.check stops at the first failing field, so when the current password is
        // invalid the new-password fields are not evaluated.
        boolean status = presenter.check(SettingsChangePasswordFragment.this.getContext(), settingsPassword.getText().toString(), settingsLayoutPassword, settingsPasswordNew.getText().toString(), settingsLayoutPasswordNew, settingsPasswordNewConfirmation.getText().toString(), settingsLayoutPasswordNewConfirmation, showError);
        // The button mirrors the latest result and is enabled only when every field passes.
        settingsButton.setEnabled(status);

        return status;
    }


    /////////////////////////////
    // traitement des événements
    ////////////////////////////

    public void updateAccountListener(View view) {

        // Errors are shown this time, and the request goes out only if all fields pass.
        if (checkAll(true)) {
            presenter.changePassword(this.getContext(), userEmail, settingsPassword.getText().toString(), settingsPasswordNew.getText().toString());
        }


    }




    @Override
    public void onDestroy() {
        // Comparing with this keeps a newer cached instance from being discarded when an older one
        // is destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
        // Releases the lock taken in onViewCreated, after the base class has finished destroying.
        App.unLockToken();
    }

    @Override
    public void changePasswordSuccess() {
        // Pops one back-stack entry through mListener and logs the entry count before and after.
        Log.v("SCHPFragmentStack","before : "+ getActivity().getSupportFragmentManager().getBackStackEntryCount());
        mListener.removeBackStack(1);
        Log.v("SCHPFragmentStack","after : "+  getActivity().getSupportFragmentManager().getBackStackEntryCount());
    }



    ///////////////////////////////////////////
    // implantation de OnFragmentInteractionListener
    ///////////////////////////////////////////

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }



    ///////////////////////////////////////////
    // implantation des méthode externes
    ///////////////////////////////////////////

    @Override
    public boolean isProfilSelectControlsShown() {
        return true;
    }
}
