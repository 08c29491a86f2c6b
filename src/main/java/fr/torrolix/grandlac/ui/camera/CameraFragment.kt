/*
 * Shows a camera preview, takes a still photo, writes it as a JPEG file and opens a preview screen
 * with that file's path. The camera starts on resume and stops on pause. The capture icon
 * registers this fragment as listener before capturing, so the picture arrives in onImage. There
 * the camera stops, decoding and writing run on an IO thread, and the result returns on the main
 * thread to swap in PhotoPreviewFragment. Each pending save sits in one CompositeDisposable that
 * onDestroyView clears.
 */
package fr.torrolix.grandlac.ui.camera

import android.app.Fragment
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.esafirm.imagepicker.features.ImagePicker
import com.wonderkiln.camerakit.CameraKitError
import com.wonderkiln.camerakit.CameraKitEvent
import com.wonderkiln.camerakit.CameraKitEventListener
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraKitVideo
import com.wonderkiln.camerakit.CameraView

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.utils.makeShortToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable

class CameraFragment: Fragment(), CameraKitEventListener {

    /**
     * Holds the subscription of each photo being saved; it is cleared rather than disposed, so it
     * can still take new subscriptions if the view is created again.
     */
    private val disposabes = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
    }

    override fun onResume() {
        super.onResume()
        // Paired with stop in onPause, so the camera only runs while the fragment is resumed.
        view!!.findViewById<CameraView>(R.id.cameraView).start()
    }


    override fun onPause() {
        view!!.findViewById<CameraView>(R.id.cameraView).stop()
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<CameraView>(R.id.cameraView).setPermissions(2)

        this.view!!.findViewById<ImageView>(R.id.icon_camera).setOnClickListener {
            this.view!!.findViewById<CameraView>(R.id.cameraView).addCameraKitListener(this)
            this.view!!.findViewById<CameraView>(R.id.cameraView).captureImage()
        }

        // Switches between the two camera facings
        this.view!!.findViewById<ImageView>(R.id.icon_rotate_camera).setOnClickListener {
            // Flips facing between 1 and 0; any current value other than 1 becomes 1.
            this.view!!.findViewById<CameraView>(R.id.cameraView).facing = if (this.view!!.findViewById<CameraView>(R.id.cameraView).facing == 1) 0 else 1
        }

        this.view!!.findViewById<View>(R.id.free_field).setOnClickListener {
            // Built from the activity, so the picker is started with request code 1 on the
            // activity rather than on this fragment.
            ImagePicker.create(this.activity)
                    .single()
                    .limit(1)
                    .showCamera(false)
                    .theme(R.style.ef_BaseThemeCustom)
                    .enableLog(true)
                    .start(1)
        }
    }

    override fun onEvent(cameraKitEvent: CameraKitEvent?) {
        // Only these two event types are matched and both do nothing; every other type falls
        // through.
        when (cameraKitEvent?.type) {
            "CKCameraOpenedEvent" -> {

            }
            "CKCameraStoppedEvent" -> {

            }
        }
    }

    override fun onError(cameraKitError: CameraKitError?) {

    }

    override fun onVideo(cameraKitVideo: CameraKitVideo?) {

    }

    override fun onImage(camKitImg: CameraKitImage) {
        // Stopping first keeps the preview idle while the file is written; the error branch
        // restarts it.
        view!!.findViewById<CameraView>(R.id.cameraView).stop()

        val disposable = Observable.fromCallable(object : Callable<String> {
            override fun call(): String {
                // Runs on an IO thread because of subscribeOn, so decoding and compressing stay
                // off the main thread.
                val bitmap = getSampledBitmap(camKitImg.jpeg)
                return saveToInternalStorage(bitmap)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Receives the saved file's absolute path on the main thread; the back stack
                    // entry lets Back return here, where onResume restarts the camera.
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, PhotoPreviewFragment.newInstance(it))
                            .addToBackStack(null)
                            .commit()
                },
                        { e ->
                            e.printStackTrace()
                            activity?.makeShortToast(R.string.common_alert_error)
                            // Restarts only while resumed, since otherwise onResume starts it
                            // later and the view may already be gone.
                            if (isResumed) view?.findViewById<CameraView>(R.id.cameraView)?.start()
                        })

        disposable.addTo(disposabes)
    }

    private fun getSampledBitmap(picture: ByteArray): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // A sample size of 2 halves each side, so a 4000x3000 JPEG decodes to 2000x1500; with
        // RGB_565 at 2 bytes per pixel that bitmap takes 6,000,000 bytes.
        options.inSampleSize = SAMPLED_SIZE_DEFAULT
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(picture, 0, picture.size, options)
    }

    private fun saveToInternalStorage(bitmapImage: Bitmap): String {
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The name is the current time in milliseconds, so two saves in the same millisecond
        // target the same file.
        val file = File(directory, "${System.currentTimeMillis()}.jpg")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Quality 100 is the highest JPEG quality, so the sampled bitmap is re-encoded with
            // the least loss.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            // Runs on success and failure alike; fos is still null if opening the file threw.
            fos?.close()
        }
        // The path is returned only when writing succeeded, because the exception above is printed
        // and rethrown.
        return file.absolutePath
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops pending saves from calling back into a destroyed view.
        disposabes.clear()
    }

    companion object {
        private const val SAMPLED_SIZE_DEFAULT = 2
        @JvmStatic
        fun newInstance() = CameraFragment().apply {
            // Always sets an empty Bundle, so arguments is never null for instances made here.
            arguments = Bundle()
        }
    }
}
