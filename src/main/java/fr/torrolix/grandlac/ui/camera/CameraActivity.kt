package fr.torrolix.grandlac.ui.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.esafirm.imagepicker.features.ImagePicker
import fr.torrolix.grandlac.R

/**
 * Started for CAMERA_REQUEST_CODE by PhotoAbonnementFragment. Hosts CameraFragment; the photo's
 * path comes back in the extra "fr.torrolix.cameraActivity.bitmap_result", from
 * PhotoPreviewFragment after a capture, or from here after a gallery pick.
 */
class CameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, CameraFragment.newInstance())
                    .commit()
        }
    }

    /**
     * CameraFragment starts the image picker on this activity with request code
     * IMAGE_SELECTION_CODE; a picked image ends the activity as a capture would.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_SELECTION_CODE && resultCode == RESULT_OK) {
            val images = ImagePicker.getImages(data)
            if (images != null && images.isNotEmpty()) {
                setResult(RESULT_OK, Intent().putExtra("fr.torrolix.cameraActivity.bitmap_result", images[0].path))
                finish()
            }
        }
    }
}
