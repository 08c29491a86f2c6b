/*
 * Defines the contract between a settings form screen and its presenter: the view forwards user
 * input, picker requests and activity results to the presenter, and the presenter answers by
 * calling the view's render and show methods. The presenter is tied to this View through the type
 * parameter of BaseFragmentPresenter.
 */
package fr.torrolix.grandlac.mvp.settings

import android.content.Intent
import android.support.v4.app.Fragment

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User

import java.io.File
import java.util.Date

interface SettingsContractKt {
    interface View : BaseFragmentView {
        fun hideKeyboard()
        fun renderProfilePicture(imageFile: File?)
        /**
         * Overloaded so a picture can be shown from a picked local file or from a remote URL; both
         * arguments may be null.
         */
        fun renderProfilePicture(url: String?)
        /**
         * The error resource id defaults to null, so callers can report a valid field with the
         * flag alone.
         */
        fun renderFirstNameLayout(isValid: Boolean, resErrorId: Int? = null)
        fun renderLastNameLayout(isValid: Boolean, resErrorId: Int? = null)
        fun renderPhoneNumberLayout(isValid: Boolean, resErrorId: Int? = null)
        fun renderValidateButton(isValid: Boolean)
        fun updateBirthDate(date: Date?)
        fun renderAddressBlock(isParent: Boolean)
        fun renderEmailBlock(isParent: Boolean)
        fun renderPasswordBlock(isVisible: Boolean)
        fun renderBankCardBlock(isParent: Boolean)
        fun setPhoneNumberPlaceHolder(placeHolder: String)
        fun showCreatedSuccessfulMessage()
        fun showUpdatedSuccessfulMessage()
        fun renderBankCardBlock(cards: List<EXTRA>)
        fun renderUserData(user: User)
    }

    abstract class Presenter : BaseFragmentPresenter<SettingsContractKt.View>() {

        abstract fun openImagePicker(fragment: Fragment, requestCode: Int)
        abstract fun initView()
        /**
         * Receives the fragment's activity result, including the one for the requestCode given to
         * openImagePicker.
         */
        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        abstract fun verifyFirstName(text: String)
        abstract fun verifyLastName(text: String)
        abstract fun verifyPhoneNumber(text: String)
        abstract fun validate(firstName: String, lastName: String, phoneNumber: String, streetNumber: String, streetName: String, city: String, postalCode: String): Boolean
        abstract fun getProfilePictureUrl(): String?
        abstract fun unregisterCard(card: EXTRA)
        abstract fun openDatePicker(fragment: Fragment)

    }
}
