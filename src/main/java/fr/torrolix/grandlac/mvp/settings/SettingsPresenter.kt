/*
 * Drives a profile settings screen that either creates a new profile or edits the connected
 * user's, depending on the isEditMode flag given at construction. initView must run first: it
 * builds the working User that the field checks, the date picker and validate all change, and it
 * decides which blocks the view shows. Field edits are checked one at a time and copied into that
 * User. validate then commits them through RestWSCalls, chaining profile creation, a profile
 * refetch, an optional picture upload and the user update through callbacks. A picture chosen in
 * onActivityResult is only held until validate uploads it. When a parent is editing, the saved
 * bank cards are fetched and can be unregistered, with locally stored cards shown if the request
 * fails.
 */
package fr.torrolix.grandlac.mvp.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.DatePicker

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.Config
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener
import fr.torrolix.ticketvirtuelle.library.callback.ProfilCreateCallback
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback
import fr.torrolix.ticketvirtuelle.library.database.daoimp.BankCardsInfosDao
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper
import fr.torrolix.ticketvirtuelle.library.helpers.hasVowel
import fr.torrolix.ticketvirtuelle.library.models.Device
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls

import java.io.File
import java.sql.SQLException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.regex.Pattern

import timber.log.Timber

/**
 * isEditMode decides two things: where initView gets the working User (a copy of the connected
 * user, or a blank one) and whether validate updates an existing profile or creates a new one.
 */
class SettingsPresenterKt(private val isEditMode: Boolean) : SettingsContractKt.Presenter() {

    /**
     * Set only in initView, so any method that reads it before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var user: User
    /**
     * Set by onActivityResult and only uploaded when validate runs, so picking a picture alone
     * changes nothing on the server.
     */
    var newProfilePicture: File? = null

    companion object {
        /**
         * A zero followed by exactly nine digits, ten digits in all: "0612345678" matches, while
         * "612345678" and "+33612345678" do not.
         */
        private const val PHONE_NUMBER_PATTERN = "0\\d{9}"
    }

    /**
     * Only the first and last names decide completeness, so a bad phone number or an empty address
     * never blocks validate on its own.
     */
    private fun isUserInfoCompleted(user: User): Boolean {
        return isValidName(user.userName)
                && isValidName(user.userLastname)

    }

    private fun isValidName(text: String?): Boolean {
        // A null name counts as invalid instead of being passed to AppUtils.isValidName.
        return if (text != null) AppUtils.isValidName(text) else false
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // An empty string returns false without running the regex, but verifyPhoneNumber tests for
        // emptiness first, so an empty phone number is accepted there.
        return if (phoneNumber.isNotEmpty()) Pattern.compile(PHONE_NUMBER_PATTERN).matcher(phoneNumber).matches() else false
    }

    override fun validate(firstName: String, lastName: String, phoneNumber: String,
                          streetNumber: String, streetName: String, city: String,
                          postalCode: String): Boolean {
        // The form values are written into the working User before the completeness check, so a
        // failed validate still leaves them on the user.
        view?.hideKeyboard()

        user.userName = firstName
        user.userLastname = lastName
        user.userPhoneNumer = phoneNumber


        // A user without an address gets an empty UserAddress, so the apply block below can always
        // write the four address fields.
        if (user.address == null) {
            user.address = UserAddress()
        }
        user.address.apply {
            addressStreetNumber = streetNumber
            addressRoute = streetName
            addressCity = city
            addressPostalCode = postalCode
        }

        // Returns true once a request chain has started, not when it finishes; the success message
        // is shown later, only from the chain's success path.
        if (isUserInfoCompleted(user)) {
            if (isEditMode) {
                updateUserInfo(user, newProfilePicture, Runnable {
                    view?.showUpdatedSuccessfulMessage()
                })
            } else {
                createProfile(user, newProfilePicture, Runnable {
                    view?.showCreatedSuccessfulMessage()
                })
            }
            return true
        }
        return false
    }

    override fun initView() {
        view?.run {

            // Password, email, address and bank card blocks are shown only when a parent is
            // editing.
            val isParentEdit = LoginHelper.isParent() && isEditMode

            val mUser = if (isEditMode) {
                // Work on a parcel copy of the connected user so edits don't touch it until saved
                val readParcel = LoginHelper.getConnectedUser()
                // Starts as a blank User, so both a null connected user and a failed parcel round
                // trip leave an empty user to edit.
                var us = User()
                readParcel?.let { parcel ->
                    try {
                        val p = Parcel.obtain()
                        p.writeValue(parcel)
                        p.setDataPosition(0)
                        // Reading the value back from position 0 gives a separate User object, so
                        // edits go to this copy and not to the instance LoginHelper returns.
                        us = p.readValue(User::class.java.classLoader) as User
                        p.recycle()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                us
            } else {
                User()
            }
            user = mUser

            // Simplifies to "not a Facebook user and a parent editing"; for example, a parent
            // editing who signed in with Facebook does not get the password block.
            renderPasswordBlock(!(LoginHelper.isFacebookUser() || !isParentEdit))
            renderEmailBlock(isParentEdit)
            renderAddressBlock(isParentEdit)


            setPhoneNumberPlaceHolder(App.getContext().getString(R.string.parameters_1_phone_base))

            renderUserData(mUser)

            if (isParentEdit) {
                // getSavedCards renders the card block itself once its request finishes; other
                // users get the block rendered hidden right away.
                getSavedCards()
            }else{
                renderBankCardBlock(false)
            }
        }
    }

    override fun openImagePicker(fragment: Fragment, requestCode: Int) {
        view ?: return

        // Allows a single image and returns after the first pick, so onActivityResult only needs
        // to read the first entry.
        ImagePicker.create(fragment)
                .returnAfterFirst(true)
                .single()
                .limit(1)
                .theme(R.style.ef_BaseThemeCustom)
                .enableLog(true)
                .start(requestCode)
    }

    override fun openDatePicker(fragment: Fragment) {
        // The dialog opens on the stored birth date, or on today when none is set.
        val mDate = user.birthDate ?: Date()
        val calendar = Calendar.getInstance()
        calendar.time = mDate

        val datePickerDialog = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // DatePicker months start at 0, and so do GregorianCalendar months, so the value
                // is passed on unchanged: March arrives as 2 and stays 2.
                val userCalendar = GregorianCalendar(year, month, dayOfMonth)
                val parsedDate = AppUtils.toServerDateFormat(userCalendar)

                // The picked date is stored in server format in birthdayDate, then the view is
                // refreshed from the birthDate member.
                user.birthdayDate = parsedDate

                this@SettingsPresenterKt.view?.updateBirthDate(user.birthDate)
            }
        }

        val dialog = DatePickerDialog(
                fragment.requireContext(), datePickerDialog, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )

        dialog.setCancelable(true)
        val datePicker = dialog.datePicker
        // Caps selection at the current moment, so a birth date in the future cannot be picked.
        datePicker.maxDate = Date().time

        dialog.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any OK result is treated as an image-picker result;
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            val image: List<Image>? = ImagePicker.getImages(data)
            if (image != null && image.isNotEmpty()) {
                // Only the first image is used, which matches the single-image limit set in
                // openImagePicker.
                val uri = image[0].path
                val selectedPicture = File(uri)
                newProfilePicture = selectedPicture
                view?.renderProfilePicture(selectedPicture)
            } else {
                Log.e("ImagePicker", "image not found!!")
            }
        }
    }

    override fun getProfilePictureUrl(): String? {
        return user.userPictureUrl
    }

    override fun verifyFirstName(text: String) {
        view?.run {
            if (isValidName(text)) {
                renderFirstNameLayout(true)
                user.userName = text
                // The button's state follows full completeness, not just this field, so it stays
                // disabled while the last name is invalid.
                renderValidateButton(isUserInfoCompleted(user))

            } else {
                // Branches are tried in order and the first match wins: "" gives the fill prompt,
                // "J0" gives the format message because it contains a digit, and "Jkl" gives the
                // second format message because it has no vowel.
                val message = when {
                    !FieldHelper.checkIsFilled(text) -> R.string.common_alert_first_name_check
                    FieldHelper.hasNumeric(text) -> R.string.common_alert_name_format
                    !text.hasVowel() -> R.string.common_alert_name_format2
                    !FieldHelper.checkName(text) -> R.string.common_alert_first_name_check
                    else -> R.string.common_alert_first_name_check
                }

                // On failure the text is not copied into the user, so the user keeps its last
                // valid first name.
                renderFirstNameLayout(false, message)
                renderValidateButton(false)
            }
        }
    }

    override fun verifyLastName(text: String) {
        view?.run {
            if (isValidName(text)) {
                renderLastNameLayout(true)
                user.userLastname = text
                renderValidateButton(isUserInfoCompleted(user))
            } else {
                // Same ordered checks as verifyFirstName, using the last-name prompt for the empty
                // and fallback cases.
                val message = when {
                    !FieldHelper.checkIsFilled(text) -> R.string.common_alert_last_name_check
                    FieldHelper.hasNumeric(text) -> R.string.common_alert_name_format
                    !text.hasVowel() -> R.string.common_alert_name_format2
                    !FieldHelper.checkName(text) -> R.string.common_alert_last_name_check
                    else -> R.string.common_alert_last_name_check
                }

                renderLastNameLayout(false, message)
                renderValidateButton(false)
            }
        }
    }

    override fun verifyPhoneNumber(text: String) {
        view?.run {
            when {
                // Only non-empty text that fails the pattern is rejected; an empty field passes
                // and clears the stored phone number.
                text.isNotEmpty() && !isValidPhoneNumber(text) -> {
                    renderPhoneNumberLayout(false, R.string.common_alert_phone_check)
                    renderValidateButton(false)
                }
                else -> {
                    renderPhoneNumberLayout(true)
                    user.userPhoneNumer = text
                    renderValidateButton(isUserInfoCompleted(user))
                }
            }
        }
    }

    /**
     * postExecution runs on every path (missing or unreadable file, no view, a null result from
     * uploadImage, upload success or upload error), so the profile update that follows always goes
     * ahead.
     */
    private fun uploadProfilePicture(profilePicture: File, postExecution: Runnable) {
        if (profilePicture.exists() && profilePicture.canRead()) {
            view?.run {
                showProgress()
                val result = RestWSCalls.uploadImage(
                        App.getContext(),
                        ConfigurationHelper.getVirtuelTicketURL(),
                        profilePicture,
                        LoginHelper.getUserToken(),
                        LoginHelper.getUserFirebaseToken(),
                        object : UploadPictureCallback {
                            override fun onSucessus(url: String) {
                                // Storing the returned URL before postExecution makes the user
                                // update that follows send the new picture URL.
                                user.userPictureUrl = url
                                hideProgress()
                                renderProfilePicture(url)
                                postExecution.run()
                            }

                            override fun errorSuccess(mMessage: String?) {
                                hideProgress()
                                // On an upload error the update still runs through postExecution,
                                // sending whatever picture URL the user already had.
                                displaySnakeBar(mMessage)
                                postExecution.run()
                            }
                        })
                result ?: run { postExecution.run() }
            } ?: run { postExecution.run() }
        } else {
            postExecution.run()
        }
    }

    private fun createProfile(user: User, newProfilePicture: File?, onSuccessfulExecution: Runnable) {
        view?.showProgress()
        val context = App.getContext()
        // The token comes from PreferenceTicketHelper under Config.PREF_USER_TOKEN rather than
        // from LoginHelper.getUserToken as in the other calls, and the names and phone number are
        // trimmed before sending.
        RestWSCalls.createProfil(context, ConfigurationHelper.getVirtuelTicketURL(),
                PreferenceTicketHelper.getInstance(App.getContext()).getStringPreference(Config.PREF_USER_TOKEN),
                ConfigurationHelper.getVirtuelTicketNetworkID().toString(),
                user.userName.trim(), user.userLastname.trim(),
                user.userPhoneNumer.trim(),
                AppUtils.toServerDateFormat(user.birthdayDate), Device().toJSON(),
                object : ProfilCreateCallback {
                    override fun profilCreateSuccess(context: Context, createdUser: User) {
                        // The new id is copied into the working user because the profile refetch
                        // below, and any later update, need it.
                        user.userId = createdUser.userId
                        RestWSCalls.getLoggedProfileUserFromWS(App.getContext(),
                                ConfigurationHelper.getVirtuelTicketURL(),
                                user.userId,
                                LoginHelper.getUserFirebaseToken(),
                                ConfigurationHelper.getVirtuelTicketNetworkID().toString(),
                                object : UserProfilLoggedCallback {
                                    override fun successUserProfilLogged(users: List<User>?, timstamp: Int) {
                                        // A missing or empty profile list stops the chain here:
                                        // the success runnable never runs and only an error is
                                        // shown.
                                        if (users == null || users.isEmpty()) {
                                            view?.hideProgress()

                                            view?.displaySnakeBar(context.getString(R.string.common_alert_error))
                                            return
                                        }

                                        // The first returned profile becomes the connected profile
                                        // before any picture upload, so the upload and update use
                                        // the new account.
                                        LoginHelper.setUserProfilConnected(users[0])
                                        newProfilePicture?.let {
                                            // if we have a picture, we update it then perform the postExecution action
                                            updateUserInfo(user, newProfilePicture, onSuccessfulExecution)
                                        } ?: run {
                                            // if no picture, we perform the postExecution action synchronously
                                            view?.hideProgress()
                                            onSuccessfulExecution.run()
                                        }
                                    }

                                    // A server message is shown when there is one, otherwise the
                                    // generic error text; in both cases the success runnable is
                                    // not run.
                                    override fun errorUserProfilLogged(mMessage: String?) {
                                        if (mMessage != null && mMessage.isNotEmpty()) {
                                            view?.displaySnakeBar(mMessage)
                                        } else {
                                            view?.displaySnakeBar(context.getString(R.string.common_alert_error))
                                        }

                                        view?.hideProgress()
                                    }
                                })
                    }

                    override fun profilCreateError(context: Context, error: String?) {
                        view?.run {
                            displaySnakeBar(context.getString(R.string.common_alert_error))
                            hideProgress()
                        }
                    }
                })
    }

    /**
     * The update work is wrapped in a runnable so it can run either right away or after the
     * picture upload finishes, and the upload's URL is already on the user by then.
     */
    internal fun updateUserInfo(user: User, newProfilePicture: File?, onSuccessfulExecution: Runnable) {
        val runnable = Runnable {
            view?.showProgress()

            val context = App.getContext()
            RestWSCalls.updateUserFromWS(
                    context, ConfigurationHelper.getVirtuelTicketURL(),
                    LoginHelper.getUserToken(), user.userName, user.userLastname,
                    user.birthdayDate, user.userPhoneNumer, user.userMail?.trim(),
                    FieldHelper.getUpdateAddress(user.address), user.userPictureUrl,
                    ConfigurationHelper.getVirtuelTicketNetworkID().toString(),
                    object : UserLoggedCallback {
                        override fun successUserLogged(mUser: List<User>?, timstamp: Int) {
                            try {
                                if (mUser != null && mUser.isNotEmpty()) {
                                    // Only the first returned user is saved to the local database;
                                    // a database failure is just logged, and success is still
                                    // reported.
                                    UserDaoImpl(App.getContext()).save(mUser[0])
                                }
                            } catch (ex: SQLException) {
                                ex.printStackTrace()
                                Log.e("SettingsPresenterKt", ex.message, ex)
                            }
                            view?.hideProgress()
                            onSuccessfulExecution.run()
                        }

                        // On failure the success runnable is not run, so the view's success
                        // message is shown only after the server accepts the update.
                        override fun errorUserLogged(mMessage: String?) {
                            view?.hideProgress()
                            view?.displaySnakeBar(mMessage)
                        }
                    })
        }

        // With a picture, the upload runs first and calls the runnable when done; without one, the
        // update starts at once.
        newProfilePicture?.run { uploadProfilePicture(this, runnable) } ?: runnable.run()
    }



    override fun unregisterCard(card: EXTRA) {
        view?.showProgress()

        RestWSCalls.unRegisterCard(
                App.getContext(), ConfigurationHelper.getVirtuelTicketURL(),
                LoginHelper.getUserToken(), card.cardId,
                object : CompletListener {
                    override fun onComplete(vararg c: Any) {
                        view?.hideProgress()
                        // Refetching after success makes the card list match the server instead of
                        // removing the card only on screen.
                        getSavedCards()
                    }

                    override fun onError(message: String?) {
                        view?.hideProgress()
                        view?.displaySnakeBar(message)
                    }
                })
    }

    fun getSavedCards() {
        view?.showProgress()

        RestWSCalls.getCards(App.getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserToken(),
                object : CompletListener {
                    override fun onComplete(vararg c: Any) {
                        try {
                            // The first callback argument is cast to a card list without a type
                            // check; a missing argument or another type lands in the catch and
                            // shows an empty list.
                            with(c[0] as ArrayList<EXTRA>) {
                                view?.renderBankCardBlock(this)
                            }
                        } catch (ex: Exception) {
                            Timber.e(ex)
                            view?.renderBankCardBlock(emptyList())
                        }
                        // Progress is hidden after both the normal and the fallback rendering.
                        view?.hideProgress()
                    }

                    override fun onError(message: String?) {
                        // Fall back to the locally stored cards
                        try {
                            val bankCardsInfosDao = BankCardsInfosDao(App.getContext())
                            // When the request fails, the cards stored locally by
                            // BankCardsInfosDao are shown instead; the error message appears only
                            // if reading them fails too.
                            view?.renderBankCardBlock(ArrayList(bankCardsInfosDao.all))
                        } catch (e: SQLException) {
                            e.printStackTrace()
                            view?.displaySnakeBar(message)
                        } finally {
                            // The finally block hides progress whether or not the local read
                            // succeeded.
                            view?.hideProgress()
                        }
                    }
                })
    }



}
