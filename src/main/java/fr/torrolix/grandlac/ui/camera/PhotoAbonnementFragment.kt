/*
 * Shows a profile photo and lets the user keep it or replace it with one picked from the gallery
 * or captured through CameraActivity. The choice is reported to a CallbackListener. Arguments set
 * by newInstance decide whether an existing image is loaded. onViewCreated wires the buttons,
 * showBottomSheet launches the picker or the camera, and onActivityResult stores the returned path
 * in imageUrl and sets photoChanged. The conserve button reads those two fields at click time, so
 * it reports whatever the latest result left there. uploadImage and updateProfilImage chain an
 * upload and a profile update through the shared retrofitCallsHandler.
 */
package fr.torrolix.grandlac.ui.camera

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.helper.RetrofitCallsHandler
import fr.torrolix.grandlac.utils.TicketPermission
import fr.torrolix.grandlac.utils.log
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls

import java.io.File
import java.sql.SQLException

import rebus.permissionutils.FullCallback
import rebus.permissionutils.PermissionEnum
import rebus.permissionutils.PermissionManager

class PhotoAbonnementFragment : Fragment(){

    /**
     * Returns the inflated root view and throws IllegalStateException when there is none, for
     * example before onCreateView returns or after the view is destroyed. The lookups in
     * onViewCreated and onActivityResult go through it.
     */
    private fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    /**
     * Receives the keep-or-replace decision. It is never assigned in this class, so the host must
     * set it, and while it is null the conserve clicks do nothing.
     */
    var mListener: CallbackListener? = null
    /**
     * Starts as the URL passed in the arguments and is overwritten with the local path of a newly
     * picked or captured photo.
     */
    var imageUrl: String? = null
    val retrofitCallsHandler: RetrofitCallsHandler = RetrofitCallsHandler()
    /**
     * Set to true once a RESULT_OK activity result arrives and never reset here. The conserve
     * button uses it to choose between reporting imageUrl and reporting no change.
     */
    var photoChanged: Boolean = false
    /**
     * Defaults to true, but onCreateView overwrites it from the arguments. getBoolean yields false
     * when the key is missing from a non-null bundle.
     */
    var imageExist: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val args: Bundle? = arguments
        // Arguments are read here rather than in onCreate, so imageUrl and imageExist are reset to
        // the newInstance values each time the view is inflated.
        if(args!=null){
            imageUrl = args.getString(IMAGE_URL)
            imageExist = args.getBoolean(IMAGE_PROFIL_EXIST)
        }
        return inflater.inflate(R.layout.fragment_photo_abonnement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With an existing image, the stored URL is shown and the conserve button reports the
        // decision. Otherwise the question and take-photo texts are hidden and the conserve button
        // opens the picker sheet instead.
        if (imageExist){
            // DiskCacheStrategy.RESULT caches the fit-centred result on disk rather than the
            // original download.
            Glide
                .with(requireActivity())
                .load(imageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(requireView().findViewById<ImageView>(R.id.userPhoto))

            requireView().findViewById<TextView>(R.id.conservePhotoText).setOnClickListener {
                // Before any new photo this reports false, leaving imagePath at its default null.
                // After a result it reports true with the new path.
                if (photoChanged)
                {
                    mListener?.onConservePhoto(true, imageUrl)
                }else{
                    mListener?.onConservePhoto(false)
                }
            }
        }

        else{
            // INVISIBLE rather than GONE keeps their space, so the layout does not shift when
            // onActivityResult shows them again.
            requireView().findViewById<TextView>(R.id.questionText).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.takePhotoText).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.conservePhotoText).text = this.getText(R.string.verification_photo_nopicture)

            requireView().findViewById<TextView>(R.id.conservePhotoText).setOnClickListener {
                showBottomSheet()
            }
        }

        // Opens the sheet in both branches, although in the no-image branch this text stays
        // invisible until a result comes back.
        requireView().findViewById<TextView>(R.id.takePhotoText).setOnClickListener {
            showBottomSheet()
        }
    }

    companion object {

        const val IMAGE_PROFIL_EXIST = "fr.ticket.image_exist"
        const val IMAGE_URL = "fr.ticket.image"

        @JvmStatic
        fun newInstance(imageUrl: String, imageProfile: Boolean) =
            PhotoAbonnementFragment().apply {
                arguments = Bundle().apply {
                    putString(IMAGE_URL, imageUrl)
                    putBoolean(IMAGE_PROFIL_EXIST, imageProfile)
                }
            }
        /**
         * Inside apply, imageUrl resolves to the new fragment's own field, which is still null. So
         * this stores a null URL with false, which gives the no-image layout.
         */
        @JvmStatic
        fun newInstance() =
            PhotoAbonnementFragment().apply {
                arguments = Bundle().apply {
                    putString(IMAGE_URL, imageUrl)
                    putBoolean(IMAGE_PROFIL_EXIST, false)
                }
            }
    }

    private fun showBottomSheet() {
        // Does nothing when the fragment is not attached. A fresh sheet is built on each call, and
        // its listeners are attached before show.
        if (activity != null) {
            val dialog = BottomSheetDialog(activity!!, R.style.BottomSheetStyle)
            dialog.setContentView(activity!!.layoutInflater.inflate(R.layout.bottom_sheet, null))

            setDialogComponentListener(dialog)
            dialog.show()
        }
    }

    private fun setDialogComponentListener(dialog: Dialog) {
        // findViewById on the dialog finds these views only after setContentView has run, so this
        // must follow it. Each option dismisses the sheet first.
        dialog.findViewById<TextView>(R.id.tv_select_photo)!!.setOnClickListener {
            dialog.dismiss()
            // Picks a single gallery image with the picker's own camera hidden, since capture goes
            // through CameraActivity. The result arrives under IMAGE_SELECTION_CODE.
            ImagePicker.create(this)
                .single()
                .limit(1)
                .showCamera(false)
                .theme(R.style.ef_BaseThemeCustom)
                .enableLog(true)
                .start(IMAGE_SELECTION_CODE)
        }

        dialog.findViewById<TextView>(R.id.tv_capture_photo)!!.setOnClickListener {
            dialog.dismiss()
            //CAMERA PERMISSION SETTING
            TicketPermission.checkPermisision(this, PermissionEnum.CAMERA, object : FullCallback {
                override fun result(permissionsGranted: ArrayList<PermissionEnum>, permissionsDenied: ArrayList<PermissionEnum>, permissionsDeniedForever: ArrayList<PermissionEnum>, permissionsAsked: ArrayList<PermissionEnum>) {
                    permissionsGranted.log()
                    // CameraActivity starts only when at least one permission is listed as
                    // granted; on denial nothing happens.
                    if (permissionsGranted.size > 0)
                    startActivityForResult(Intent(context, CameraActivity::class.java), CAMERA_REQUEST_CODE)
                }

            })
        }

        dialog.findViewById<TextView>(R.id.tv_annule)!!.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored entirely, leaving the previous photo and state untouched.
        if (resultCode == Activity.RESULT_OK) {
            var result: String? = null

            when (requestCode) {
                CAMERA_REQUEST_CODE -> {
                    // The key matches the extra that PhotoPreviewFragment.saveImage puts before
                    // finishing its activity.
                    result = data?.getStringExtra("fr.torrolix.cameraActivity.bitmap_result")        // give path of image here
                }
                IMAGE_SELECTION_CODE -> {
                    // Only the first image is used, since selection is limited to one. A null or
                    // empty list leaves result null.
                    val images = ImagePicker.getImages(data) as ArrayList<Image>?
                    if(images != null && images.size > 0){
                        result = images[0].path
                    }
                }
            }

            // Both fields are read later by the conserve click listener set below.
            imageUrl = result
            photoChanged = true

            // Uses the application context, so the load is not bound to this fragment's lifecycle.
            Glide.with(App.getContext())
                .load(result)
                .into(requireView().findViewById<ImageView>(R.id.userPhoto))

            // Restores the texts hidden in the no-image branch and relabels the conserve button as
            // a confirmation.
            requireView().findViewById<TextView>(R.id.questionText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.takePhotoText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.conservePhotoText).text = this.getText(R.string.verification_photo_label_confirm)

            // Replacing the listener stops the no-image button from reopening the sheet.
            // photoChanged is true at this point, so a click reports true with the new path.
            requireView().findViewById<TextView>(R.id.conservePhotoText).setOnClickListener {
                if (photoChanged)
                {
                    mListener?.onConservePhoto(true, imageUrl)
                }else{
                    mListener?.onConservePhoto(false)
                }
            }
        }
    }

    /**
     * Uploads the image, then updates the user's profile picture with the returned url
     * @param imagePath image absolute path
     */
    private fun uploadImage(imagePath: String) {
        val uploadPath = File(imagePath)

        // The call is registered with retrofitCallsHandler. On success the returned URL goes to
        // updateProfilImage, so the upload and the profile update run as one sequence.
        retrofitCallsHandler.addCall(RestWSCalls.uploadImage(context,
                ConfigurationHelper.getVirtuelTicketURL(),
                uploadPath,
                LoginHelper.getUserToken(),
                LoginHelper.getUserFirebaseToken(),
                object : UploadPictureCallback {
                    override fun onSucessus(url: String) {
                        updateProfilImage(url)
                    }
                    override fun errorSuccess(mMessage: String) {
                        // A Snackbar needs a view, so the error is shown only while the fragment
                        // still has one.
                        if (view != null)
                        Snackbar.make(view!!, "Upload unsucessfully", Snackbar.LENGTH_SHORT)
                            .show()

                    }

                }))
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // lockToken here pairs with unLockToken in onDetach, so the lock lasts exactly as long as
        // the fragment is attached.
        fr.torrolix.grandlac.App.lockToken()
    }

    override fun onDetach() {
        super.onDetach()
        fr.torrolix.grandlac.App.unLockToken()
    }

    private fun updateProfilImage(urlImageProfil: String?) {
        // Resends every current field of the connected user, changing only the picture URL.
        val connectedUser = LoginHelper.getConnectedUser(App.getContext())

        retrofitCallsHandler.addCall(RestWSCalls.updateUserFromWS(context,
            ConfigurationHelper.getVirtuelTicketURL(),
            LoginHelper.getUserToken(),
            connectedUser.userName,
            connectedUser.userLastname,
            connectedUser.birthdayDate,
            connectedUser.userPhoneNumer,
            if(connectedUser.userMail == null) connectedUser.userMail else connectedUser.userMail.trim(),
            FieldHelper.getUpdateAddress(connectedUser.address),
            urlImageProfil,
            ConfigurationHelper.getVirtuelTicketNetworkID().toString(),
            object : UserLoggedCallback {
                override fun successUserLogged(mUser: List<User?>?, timstamp: Int) {
                    try {
                        // Only the first returned user is saved locally. A null or empty list
                        // saves nothing, and SQL failures are logged, not rethrown.
                        if (mUser != null && !mUser.isEmpty()) {
                            UserDaoImpl(context).save(mUser[0] )
                        }
                    } catch (e: SQLException) {
                        e.printStackTrace()
                        Log.e("SAVE", e.message, e)
                    }

                }

                // Update errors are ignored, so the user sees no message if the picture URL is not
                // saved.
                override fun errorUserLogged(mMessage: String) {
                }
            }))
    }



    /**
     * Forwards the system permission response to PermissionManager so the permission library can
     * report the outcome.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // delegate the permission handling to PermissionManager
        PermissionManager.handleResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Implemented by the host to learn whether a new photo was chosen and, if so, its path.
     */
    interface CallbackListener {
        fun onConservePhoto(photoChanged: Boolean, imagePath: String? = null)
    }
}
