/*
 * Shows and edits the signed-in user's profile and acts as the passive view of a
 * SettingsPresenterKt, which it creates with the edit-mode flag kept in its arguments. User
 * actions go from the listeners to the presenter: validate, field checks, image and date pickers,
 * card removal. The presenter answers through the render and show methods, which fill fields, show
 * or hide blocks, set field errors and enable the validate button. App.lockToken is held from
 * attach to detach. Image picker results come back through onActivityResult and are handed to the
 * presenter.
 */
package fr.torrolix.grandlac.mvp.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.URLUtil

import com.bumptech.glide.Glide
import com.prilara.github.kotlinutilsrecyclerview.GenericAdapter

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment
import fr.torrolix.grandlac.utils.getLongDateText
import fr.torrolix.grandlac.utils.visibleOrGone
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.fragment_settings.*
import kotlinx.android.synthetic.main.view_holder_bank_card_infos.view.*

class SettingsFragmentKt : BaseFragment<SettingsContractKt.View, SettingsContractKt.Presenter, BaseFragment.OnFragmentInteractionListener>(), SettingsContractKt.View {

    // Defaults to true. Kept in the arguments, so a fragment the system re-creates keeps it. It is
    // read only when the presenter is created and when the title is chosen.
    private val isEditMode: Boolean
        get() = arguments?.getBoolean(ARG_EDIT_MODE, true) ?: true

    companion object {

        /**
         * Request code given to presenter.openImagePicker; onActivityResult sends results to the
         * presenter only when they carry this code.
         */
        private const val IMAGE_PICKER = 33

        private const val ARG_EDIT_MODE = "isEditMode"

        @JvmStatic
        fun getInstance(isEditMode: Boolean = true): SettingsFragmentKt {
            // Creating the fragment through this factory puts the flag into the arguments, where
            // the isEditMode getter reads it back; calling with no argument gives edit mode.
            val fragment = SettingsFragmentKt()
            fragment.arguments = Bundle().apply { putBoolean(ARG_EDIT_MODE, isEditMode) }
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code go to the superclass untouched.
        if (requestCode == IMAGE_PICKER) {
            presenter.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Paired with App.unLockToken in onDetach, so each attach is balanced by exactly one
        // unlock.
        App.lockToken()
    }

    override fun onDetach() {
        App.unLockToken()
        super.onDetach()
    }

    override fun getLayout() = R.layout.fragment_settings

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the user is not connected at step 2, no listener is wired and initView is never
        // called, so the fields stay empty and the buttons do nothing.
        if (LoginHelper.isConnectedStep2(requireContext())) {
            initListener()
            presenter.initView()
        }
    }

    override fun bindViews(view: android.view.View?) {

    }

    override fun isAuthenticationRequired(): Boolean
        = true

    private fun initListener() {
        /* General */
        btnValidate.setOnClickListener {
            // Sends the raw text of all seven fields in this order; the presenter decides whether
            // they are valid.
            presenter.validate(edtFirstName.text.toString(),
                    edtLastName.text.toString(),
                    edtPhoneNumber.text.toString(),
                    edtStreetNumber.text.toString(),
                    edtStreetName.text.toString(),
                    edtCity.text.toString(),
                    edtZipCode.text.toString())
        }

        /* Profile picture */
        imgProfilePicture?.setOnClickListener {
            // The safe call above skips wiring when the synthetic lookup finds no picture view;
            // the text link below opens the same picker.
            presenter.openImagePicker(this, IMAGE_PICKER)
        }
        txtChangeProfilePicture.setOnClickListener {
            presenter.openImagePicker(this, IMAGE_PICKER)
        }

        /* Password */
        txtUpdatePassword.setOnClickListener {
            // Opens the password screen with the connected user's mail, swapping fragments through
            // the host listener.
            mListener.replaceFragment(SettingsChangePasswordFragment.newInstance(LoginHelper.getConnectedUser().userMail))
        }

        /* Birth date */
        btnEnterBirthDate.setOnClickListener {
            presenter.openDatePicker(this)
        }
        /* InputText edited */
        edtFirstName.addTextChangedListener(object : CustomTextWatcher() {
            // Runs on every edit, so the presenter re-checks each keystroke and answers through
            // renderFirstNameLayout; the two watchers below work the same way for their fields.
            override fun afterTextChanged(editable: Editable?) {
                presenter.verifyFirstName(edtFirstName.text.toString())
            }
        })
        edtLastName.addTextChangedListener(object : CustomTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                presenter.verifyLastName(edtLastName.text.toString())
            }
        })
        edtPhoneNumber.addTextChangedListener(object : CustomTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                presenter.verifyPhoneNumber(edtPhoneNumber.text.toString())
            }
        })
    }

    /* Renders */
    override fun renderProfilePicture(url: String?) {
        // A null URL, or one that fails URLUtil.isValidUrl, leaves the current image in place
        // rather than clearing it.
        url?.let {
            if (URLUtil.isValidUrl(url)) {
                Glide.with(context)
                        .load(url)
                        .fitCenter()
                        .into(imgProfilePicture)
            }
        }
    }

    override fun renderProfilePicture(imageFile: File?) {
        imageFile?.let {
            Glide.with(context)
                    .load(imageFile)
                    .fitCenter()
                    .into(imgProfilePicture)
        }
    }

    override fun updateBirthDate(date: Date?) {
        // A null date empties the field instead of leaving an old date shown.
        txtBirthDate.setText(if (date == null) null else date.getLongDateText())
    }

    override fun renderPasswordBlock(isVisible: Boolean) {
        passwordContainer.visibleOrGone(isVisible)
    }

    override fun renderEmailBlock(isParent: Boolean) {
        emailTextInputLayout.visibleOrGone(isParent)
    }

    override fun renderAddressBlock(isParent: Boolean) {
        addressContainer.visibleOrGone(isParent)
    }

    override fun renderLastNameLayout(isValid: Boolean, resErrorId: Int?) {
        renderTextInputLayout(lastNameTextInputLayout, isValid, resErrorId)
    }

    override fun renderFirstNameLayout(isValid: Boolean, resErrorId: Int?) {
        renderTextInputLayout(firstNameTextInputLayout, isValid, resErrorId)
    }

    override fun renderPhoneNumberLayout(isValid: Boolean, resErrorId: Int?) {
        renderTextInputLayout(phoneNumberTextInputLayout, isValid, resErrorId)
    }

    private fun renderTextInputLayout(textInputLayout: TextInputLayout, isValid: Boolean, resErrorId: Int?) {
        // A valid field clears both the flag and the message. An invalid one shows the given
        // string, or the common error text when none is given: renderPhoneNumberLayout(false,
        // null) shows R.string.common_alert_error under the phone field.
        if (isValid) {
            textInputLayout.isErrorEnabled = false
            textInputLayout.error = null
        } else {
            textInputLayout.isErrorEnabled = true
            if (resErrorId != null) {
                textInputLayout.error = getString(resErrorId)
            } else {
                textInputLayout.error = getString(R.string.common_alert_error)
            }
        }
    }

    override fun renderValidateButton(isValid: Boolean) {
        // The presenter drives this from its validation result, so the button is clickable only
        // while it reports the form valid.
        btnValidate.isEnabled = isValid
        btnValidate.invalidate()
    }

    override fun setPhoneNumberPlaceHolder(placeHolder: String) {
        phoneNumberTextInputLayout.hint = placeHolder
    }

    // The presenter is built once with the edit-mode flag, so the flag decides its behaviour for
    // this fragment's lifetime.
    override fun createPresenter() = SettingsPresenterKt(isEditMode)

    override fun getMenuItem() = NavigationDrawerItem.MENU_PROFILE

    override fun isProfilSelectControlsShown() = false

    override fun isLogoutDisplayed() = true

    // Edit mode gives the profile title; false gives the add-profile title.
    override fun getTitle(): Int = if (isEditMode) R.string.menu_label_profile_profiling else R.string.add_profile_identity_title_addprofile_profiling

    override fun renderBankCardBlock(isParent: Boolean) {
        cardInfosContainer.visibleOrGone(isParent)
    }

    override fun renderUserData(user: User) {
        // Goes through the URL overload, so a missing or malformed picture URL leaves the image
        // unchanged.
        renderProfilePicture(if (user.userPictureUrl == null) null else user.userPictureUrl)
        txtBirthDate.setText(if (user.birthDate == null) null else user.birthDate?.getLongDateText())
        edtLastName.setText(user.userLastname)
        edtFirstName.setText(user.userName)
        txtEmail?.setText(user.userMail)
        edtPhoneNumber.setText(user.userPhoneNumer)
        // With no address, the four address fields keep whatever text they already had.
        user.address?.let {
            edtCity.setText(it.addressCity)
            edtStreetName.setText(it.addressRoute)
            edtStreetNumber.setText(it.addressStreetNumber)
            edtZipCode.setText(it.addressPostalCode)
        }
    }

    override fun renderBankCardBlock(cards: List<EXTRA>) {
        // An empty list only hides the label; the adapter is still set below and shows no rows.
        if (cards.isEmpty()) {
            card_infos_label.visibleOrGone(false)
        }
        // Each call replaces both the layout manager and the adapter, so a new card list fully
        // redraws the block.
        cardRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The binder runs once per row with that row's card; the number goes through toString
        // before display.
        cardRecyclerView.adapter = GenericAdapter(R.layout.view_holder_bank_card_infos, cards) { card, _ ->
            containerView.bank_card_number.setText(card.num.toString())
            containerView.bank_card_date.setText(card.exp)

            // The card is only removed once the user confirms the popup
            containerView.btnDeleteCard.setOnClickListener {
                showPopupConfirm(card)
            }
        }
    }

    fun showPopupConfirm(card: EXTRA) {
        // Only a positive button is set, so dismissing the dialog leaves the card in place.
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage(R.string.common_alert_delete_cb)
        dialog.setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
            presenter.unregisterCard(card)
        })
        dialog.show()
    }

    override fun showUpdatedSuccessfulMessage() {
        // Shown after an update, while the next method is for a newly created profile; both use
        // the same popup.
        showPopupSuccessfulMessage(R.string.message_success_update_profil)
    }

    override fun showCreatedSuccessfulMessage() {
        showPopupSuccessfulMessage(R.string.common_alert_popup_profilok)
    }

    private fun showPopupSuccessfulMessage(@StringRes resMessageId: Int) {
        // Fills and reveals the in-layout popup rather than opening a dialog.
        txtProfileUpdated.text = getString(resMessageId)
        profileUpdatedPopup.visibleOrGone(true)
        // Both popup buttons share one listener that triggers the activity's back press and so
        // leaves this screen.
        val ok = View.OnClickListener { activity?.onBackPressed() }
        btnMerci.setOnClickListener(ok)
        btnClosePopup.setOnClickListener(ok)
    }

    override fun hideKeyboard() {
        // Passes the fragment's root view, which the helper uses to hide the soft keyboard.
        AppUtils.hideKeyboard(requireActivity(), view)
    }

    // Gives empty bodies for the two unused TextWatcher callbacks, so each field watcher above
    // implements only afterTextChanged.
    private abstract class CustomTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }
    }
}
