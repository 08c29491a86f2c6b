/*
 * Shows and edits the signed-in user's profile (names, phone, email, postal address, photo) and
 * the user's registered bank cards, acting as the view for SettingsPresenter. The presenter pushes
 * the loaded user into updateUserInfoData, which fills the form and then asks for the card list;
 * the answer comes back through updateBankInfoData. Text watchers and the photo picker set
 * dataEdited and rerun checkAll, which validates through the presenter and enables the save
 * button. updateAccountListener copies the form into the shared User object and sends it with or
 * without the picked photo file. The fragment holds App's token lock from onViewCreated until
 * onDestroy.
 */
package fr.torrolix.grandlac.mvp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.CardInfosAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.BankInfoItemtemListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.logoutresponse.LogOutMessage;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddressUpdate;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves both as the presenter's SettingsView and as the card adapter's row listener, so a tap on
 * a card's remove control comes back into unregisterBankCard with the row position.
 */
@Deprecated
public class SettingsFragment extends BaseFragment<SettingsView, SettingsPresenter, SettingsFragment.OnFragmentInteractionListener>
        implements SettingsView, BankInfoItemtemListener {

    /**
     * Request code handed to ImagePicker.start and matched again in onActivityResult to recognise
     * the photo pick result.
     */
    public static final int PHOTO_PROFIL = 1;
    /**
     * Shared static instance: getInstance reuses it, newInstance replaces it, and onDestroy clears
     * it only when it still points at the fragment being destroyed.
     */
    static SettingsFragment mFragment;
    @BindView(R.id.settings_label_photo_add)
    TextView settingsPhotoAddLabel;
    @BindView(R.id.settings_image)
    CircleImageView imageProfil;
    @BindView(R.id.settings_image_add_container)
    View settingsImageAddContainer;
    @BindView(R.id.settings_image_divider)
    View settingsImageDivider;
    @BindView(R.id.settings_image_label)
    View settingsImageLabel;

    @BindView(R.id.settings_layout_email)
    TextInputLayout settingsLayoutEmail;
    @BindView(R.id.settings_email)
    TextInputEditText settingsEmail;

    @BindView(R.id.settings_layout_first_fame)
    TextInputLayout settingsLayoutFirstFame;
    @BindView(R.id.settings_first_fame)
    TextInputEditText settingsFirstFame;

    @BindView(R.id.settings_layout_last_name)
    TextInputLayout settingsLayoutLastName;
    @BindView(R.id.settings_last_name)
    TextInputEditText settingsLastName;

    @BindView(R.id.settings_layout_phone)
    TextInputLayout settingsLayoutPhone;
    @BindView(R.id.settings_phone)
    TextInputEditText settingsPhone;

    @BindView(R.id.settings_button)
    Button settingsButton;
    @BindView(R.id.update_password_layout)
    View updatePasswordLayout;
    @BindView(R.id.update_password_text)
    TextView updatePasswordText;
    @BindView(R.id.update_password_image)
    ImageView updatePasswordImage;
    @BindView(R.id.settings_layout_address_street)
    TextInputLayout settingsLayoutAddressStreet ;
    @BindView(R.id.settings_layout_address_no)
    TextInputLayout settingsLayoutAddressNo ;
    @BindView(R.id.settings_layout_address_postal)
    TextInputLayout settingsLayoutAddressPostal ;
    @BindView(R.id.settings_layout_address_city)
    TextInputLayout settingsLayoutAddressCity ;
    @BindView(R.id.settings_address_no)
    TextInputEditText settingsAddressNo;
    @BindView(R.id.settings_address_postal)
    TextInputEditText settingsAddressPostal;
    @BindView(R.id.settings_address_city)
    TextInputEditText settingsAddressCity;
    @BindView(R.id.settings_address_street)
    TextInputEditText settingsAddressStreet;
    @BindView(R.id.card_infos_recyclerview)
    RecyclerView cardInfosRecyclerview;
    @BindView(R.id.card_infos_container)
    View cardInfosContainer;
    @BindView(R.id.divider_settings_update_password)
    View dividerSettingsUpdatePassword;


    /**
     * Becomes true on any watched text change or photo pick; until then checkAll skips validation
     * and leaves the save button disabled.
     */
    private boolean dataEdited = false;
    private boolean formFilled = false;
    /**
     * Email as loaded from the server, kept so checkAll can tell whether the user changed it and
     * so updateAccount receives the previous address.
     */
    private String oldEmailAddress;
    /**
     * User received from the presenter; updateAccountListener writes the edited values into this
     * same object before sending it.
     */
    private User parentUserData;
    private String urlImageProfil;
    /**
     * Photo chosen through the picker; it is uploaded only when it exists and is readable at save
     * time.
     */
    private File fileImageProfil;
    private CardInfosAdapter mCardInfosAdapter;
    /**
     * Cards currently shown, or null when the server returned none; adapter positions index into
     * this list.
     */
    private ArrayList<EXTRA> cards;

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards
     * until onDestroy clears it.
     */
    public static SettingsFragment getInstance() {
        if (mFragment == null) {
            mFragment = newInstance();
        }
        return mFragment;
    }

    /**
     * Always builds a fresh fragment and overwrites the shared instance with it.
     */
    public static SettingsFragment newInstance() {
        mFragment = new SettingsFragment();
        return mFragment;
    }

    @Override
    public Integer getTitle() {
        return R.string.menu_label_parameters_base;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_PROFILE;
    }

    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with App.unLockToken in onDestroy, so the lock lasts as long as this fragment
        // instance.
        App.lockToken();
    }

    /**
     * Décclaration et déﬁnition du recyclerview
     */
    private void initBankInfoRecyclerView() {
        cardInfosRecyclerview.setNestedScrollingEnabled(false);
        cardInfosRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCardInfosAdapter = new CardInfosAdapter(getContext(), this);
        cardInfosRecyclerview.setAdapter(mCardInfosAdapter);
    }
    @Override
    public void updateBankInfoData(ArrayList<EXTRA> cards) {
        // A null or empty list hides the card section and sets cards to null without touching the
        // adapter, so older rows stay in it but are not visible.
        if(cards!=null&&!cards.isEmpty()){
            this.cards = cards;
            cardInfosContainer.setVisibility(View.VISIBLE);
            mCardInfosAdapter.setItems(this.cards);
        }
        else {
            this.cards = null;
            cardInfosContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateUserInfoData(User user) {
        parentUserData = user;
        // Captured before the fields are filled so a later comparison in checkAll can detect an
        // email edit.
        oldEmailAddress = parentUserData.getUserMail();
        settingsLastName.setText(parentUserData.getUserLastname());
        settingsFirstFame.setText(parentUserData.getUserName());
        settingsPhone.setText(parentUserData.getUserPhoneNumer());
        urlImageProfil = parentUserData.getUserPictureUrl();
        // The photo is loaded only for a non-empty URL; with no URL the image view keeps whatever
        // visibility the layout gave it.
        if (urlImageProfil != null && !urlImageProfil.equals("")) {
            Glide.with(getContext())
                    .load(urlImageProfil)
                    .fitCenter()
                    .into(imageProfil);
            imageProfil.setVisibility(View.VISIBLE);
        }
        // Trims the email for display; a null email is passed to setText unchanged.
        settingsEmail.setText(parentUserData.getUserMail() != null ? parentUserData.getUserMail().trim() : parentUserData.getUserMail());


        // Address fields are filled only when the user has an address; otherwise they keep their
        // current text.
        if (user.getAddress() != null) {
            settingsAddressCity.setText(parentUserData.getAddress().getAddressCity());
            settingsAddressNo.setText(parentUserData.getAddress().getAddressStreetNumber());
            settingsAddressPostal.setText(parentUserData.getAddress().getAddressPostalCode());
            settingsAddressStreet.setText(parentUserData.getAddress().getAddressRoute());
        }
        // The card request is chained after the profile is shown; its result arrives later in
        // updateBankInfoData.
        presenter.retrieveBankCardInfos(getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserToken());
    }

    /**
     * Réaction du clic sur X dans le recyclerview qui supprime la carte
     */
    @Override
    public void unregisterBankCard(int position) {
        // The connection check runs once before the progress indicator is shown and again just
        // before the request is sent.
        if (requireConnexion(false)) {
            showProgress();
            String cardID = null;
            // The position is checked against the list size, and a null list yields no card ID, so
            // no request is made.
            if(cards!=null &&position < cards.size()) cardID = cards.get(position).getCardId();
            if (cardID != null && !cardID.isEmpty()
                    && requireConnexion(false))
                presenter.unregisterBankCard(getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserToken(), cardID);
        }
    }

    /**
     * Observateurs des champs du formulaire qui déterminent l'état du bouton valider
     */
    private void initFormData() {

        settingsFirstFame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    presenter.checkValidFirstName(getContext(), settingsLayoutFirstFame, s.toString().toString(), true);
                    checkAll();

                }
            }
        });

        settingsLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    presenter.checkValidLastName(getContext(), settingsLayoutLastName, s.toString().toString(), true);
                    checkAll();

                }
            }
        });
        settingsPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    presenter.checkPhone(getContext(), settingsLayoutPhone, s.toString().toString(), true);
                    checkAll();

                }
            }
        });

        settingsAddressNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    checkAll();

                }
            }
        });
        settingsAddressPostal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    checkAll();

                }
            }
        });
        settingsAddressStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                   checkAll();

                }
            }
        });
        settingsAddressCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    dataEdited = true;
                    checkAll();

                }
            }
        });
        hideProgress();
    }

    /**
     * Non-forced check used by the watchers and the photo result.
     */
    private boolean checkAll( ) {
        return checkAll(false);
    }
    private boolean checkAll(boolean force ) {
        boolean res = false;
        String email = settingsEmail.getText().toString().trim() ;
        if (dataEdited) {
            res = presenter.check(getContext(),
                    settingsLastName.getText().toString(),settingsLayoutLastName,
                    settingsFirstFame.getText().toString(), settingsLayoutFirstFame, email,
                    settingsLayoutEmail, settingsPhone.getText().toString(), settingsLayoutPhone,
                    (email!=null && oldEmailAddress!=null && !email.equalsIgnoreCase(oldEmailAddress)), force);
        }

        settingsButton.setEnabled(res);
        return res;
    }


    /**
     * Opens a single-image picker that also offers the camera; the chosen image comes back in
     * onActivityResult under PHOTO_PROFIL.
     */
    public void profilImageChooser() {
        ImagePicker.create(getActivity())
                .single()
                .showCamera(true)
                .theme(R.style.ef_BaseThemeCustom)
                .enableLog(true)
                .start(PHOTO_PROFIL);
    }

    /**
     * ButterKnife binds this to clicks on both the password image and the password text; it opens
     * the password screen for the loaded user's email.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.update_password_image, R.id.update_password_text})
    public void editPassword(View view) {
        mListener.replaceFragment(SettingsChangePasswordFragment.newInstance(parentUserData.getUserMail()));
    }

    /**
     * Runs a forced check and saves only when it passes. Email, names and phone are written onto
     * parentUserData, but the address goes into a separate UserAddressUpdate object. The picture
     * URL is set back only when the loaded one was non-empty. The overload that takes a file is
     * chosen only when the picked photo exists and can be read.
     */
    public void updateAccountListener(View view) {
        if(checkAll(true)) {
            parentUserData.setUserMail(settingsEmail.getText().toString().trim());
            if (urlImageProfil != null && !urlImageProfil.equals(""))
                parentUserData.setUserPictureUrl(urlImageProfil);
            UserAddressUpdate address =new UserAddressUpdate();
            address.setAddressStreetNumber(settingsAddressNo.getText().toString());
            address.setAddressPostalCode(settingsAddressPostal.getText().toString());
            address.setAddressRoute(settingsAddressStreet.getText().toString());
            address.setAddressCity(settingsAddressCity.getText().toString());
            parentUserData.setUserName(settingsFirstFame.getText().toString());
            parentUserData.setUserLastname(settingsLastName.getText().toString());
            parentUserData.setUserPhoneNumer(settingsPhone.getText().toString());
            if (fileImageProfil != null && fileImageProfil.exists() && fileImageProfil.canRead())
                presenter.updateAccount(getContext(), ConfigurationHelper.getVirtuelTicketURL(),
                        parentUserData.getUserToken(), parentUserData, oldEmailAddress,address, fileImageProfil);
            else
                presenter.updateAccount(getContext(), ConfigurationHelper.getVirtuelTicketURL(),
                        parentUserData.getUserToken(), parentUserData, oldEmailAddress,address);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the click listener this screen's lifecycle left on the activity's logout button,
        // so the button stops acting once the fragment detaches.
        requireActivity().findViewById(R.id.btn_user_logout).setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        // The identity test keeps a newer instance made by newInstance from being dropped when an
        // older one is destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
        App.unLockToken();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores results from other requests and cancelled picks.
        if (requestCode == PHOTO_PROFIL && resultCode == Activity.RESULT_OK) {
            ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(intent);
            if (images != null && images.size() > 0) {
                // Only the first returned image is used. dataEdited is set even when the file
                // turns out to be unreadable, so checkAll still validates; the preview is loaded
                // only for a readable file.
                fileImageProfil = new File(images.get(0).getPath());
                dataEdited = true;
                if (fileImageProfil != null && fileImageProfil.exists() && fileImageProfil.canRead()) {
                    Glide.with(getContext())
                            .load(fileImageProfil)
                            .fitCenter()
                            .into(imageProfil);
                    imageProfil.setVisibility(View.VISIBLE);
                    checkAll();
                } else
                    checkAll();

            }
        }
    }

    /**
     * Sends the logout request with the stored user ID and token; success and failure both lead to
     * logOut.
     */
    public void onClickdisconnect() {
        presenter.disconnectUser(getActivity(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserID(), LoginHelper.getUserToken());
    }

    @Override
    public void onSuccesLogOut(LogOutMessage message) {
        logOut();
    }

    @Override
    public void logOut() {
        LoginHelper.markAsDisconnected();
        DatabaseHelper.getInstance(getContext()).clearDatabaseData();
    }

    @Override
    public void onFailureLogOut() {
        logOut();
    }

    @Override
    public void showError(TextInputLayout layout, String error) {
        AppUtils.setError(layout, error);
    }

    @Override
    protected void bindViews(View v) {


    }

    @Override
    public int getLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public boolean isLogoutDisplayed() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }



    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Adds nothing to the base listener; it exists so the base fragment's generic listener type
     * has a settings-specific name.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }
}
