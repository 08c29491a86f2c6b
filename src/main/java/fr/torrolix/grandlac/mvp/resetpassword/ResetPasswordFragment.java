/*
 * Shows the forgot-password screen, with one email field and a submit button. Each edit is checked
 * by ResetPasswordPresenter.checkEmailField, and the result enables or disables the button. A
 * click hands the trimmed text to the presenter's sendRequestResetPassword. The presenter reports
 * back through showError, which writes onto the email layout, and through the base view's progress
 * and snackbar calls. One static instance is cached for reuse and cleared when that same instance
 * is destroyed.
 */
package fr.torrolix.grandlac.mvp.resetpassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;

public class ResetPasswordFragment extends BaseFragment<ResetPasswordView, ResetPasswordPresenter, ResetPasswordFragment.OnFragmentInteractionListener> implements ResetPasswordView {

    ///////////////////////////////////////////
    // Gestion de l'instanciation du singleton
    ///////////////////////////////////////////

    static ResetPasswordFragment mFragment = null;;


    /**
     * Creates the cached fragment on first use and returns that same object afterwards, until
     * onDestroy clears it.
     */
    public static ResetPasswordFragment getInstance() {
        if (mFragment  == null) {
            newInstance();
        }
        return mFragment;
    }

    /**
     * Always builds a fresh fragment and replaces the cache, so a later getInstance returns this
     * new one.
     */
    public static ResetPasswordFragment newInstance() {
        mFragment = new ResetPasswordFragment();
        return mFragment;
    }


    ///////////////////////////////////////////
    // Déclaration des vues
    ///////////////////////////////////////////

    protected TextInputLayout layoutEmailAddress;
    protected TextInputEditText edittextEmailAddress;

    protected Button button;



    @Override
    public ResetPasswordPresenter createPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_reset_password;
    }


    @Override
    protected void bindViews(View view) {
        layoutEmailAddress = view.findViewById(R.id.reset_layout_identifier);
        edittextEmailAddress = view.findViewById(R.id.reset_identifier);
        button = view.findViewById(R.id.button_reset);
        // The click listener is attached only when the layout actually contains the button.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestResetPassword(v);
                }
            });
        }

    }

    /////////////////////////////////
    // déroulement du cycle de vie
    /////////////////////////////////

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        edittextEmailAddress.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs only while wacherEnabled is true.
                if (wacherEnabled) {
                    // Passing true makes checkEmailField also hide progress and push its message
                    // to the email layout on every edit. Text that fails FieldHelper's checks
                    // yields the alert string, so false comes back and the button turns off.
                    button.setEnabled(presenter.checkEmailField(ResetPasswordFragment.this.getContext(), s.toString(), true));
                }
            }
        }));
        // Starts disabled, so the request cannot be sent until an edit has passed the email check.
        button.setEnabled(false);
    }



    ///////////////////////////////////////////
    // implantation des fonctions basiques
    ///////////////////////////////////////////




    @Override
    public NavigationDrawerItem getMenuItem() {
        // No navigation drawer item corresponds to this screen.
        return null;
    }

    @Override
    public Integer getTitle() {
        return R.string.login_button_forgot_base;
    }




    ////////////////////////////////
    // implantation des évenements
    ////////////////////////////////

    public void sendRequestResetPassword(View view) {

        // Leading and trailing spaces are removed here, so the presenter validates and sends the
        // text without them.
        String email = edittextEmailAddress.getText().toString().trim();

        // On utilise le presenter pour demander la réinitialisation du mot de passe
        presenter.sendRequestResetPassword(this.getActivity(), email);

    }


    /////////////////////////////////
    // actions des méthode implantées de la classe
    /////////////////////////////////


    @Override
    public void showError(String messageError) {
        // Called by the presenter after each validation; when the email is valid the message it
        // receives is an empty string.
        AppUtils.setError(layoutEmailAddress, messageError);
    }



    /////////////////////////////////
    // implantation de l'interface de com
    /////////////////////////////////


    public interface OnFragmentInteractionListener  extends BaseFragment.OnFragmentInteractionListener{
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }


    ///////////////////////////////////////////
    // implantation des méthode externes
    ///////////////////////////////////////////

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Comparing with this means that destroying an older instance does not discard a newer
        // cached one created by newInstance.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
