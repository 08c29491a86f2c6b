/*
 * Previews a captured photo from a path given in the arguments and lets the user retry or accept.
 * Retry pops the back stack. Accept returns the path to the hosting activity as a RESULT_OK extra
 * and finishes it, and PhotoAbonnementFragment reads that extra in onActivityResult.
 */
package fr.torrolix.grandlac.ui.camera

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import fr.torrolix.grandlac.R

class PhotoPreviewFragment : Fragment() {

    var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike PhotoAbonnementFragment, the arguments are read once in onCreate; without
        // arguments imageUrl stays null.
        arguments?.let {
            imageUrl = it.getString(IMAGE_URL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide
            .with(activity!!)
            .load(imageUrl)
            .into(this.view!!.findViewById<ImageView>(R.id.iv_photo_preview))
        this.view!!.findViewById<TextView>(R.id.btn_retry).setOnClickListener {
            // Pops the top back stack entry of this fragment manager.
            fragmentManager!!.popBackStack()
        }

        this.view!!.findViewById<TextView>(R.id.btn_OK).setOnClickListener {
            saveImage()
        }
    }

    companion object {
        const val IMAGE_URL = "image_url"

        @JvmStatic
        fun newInstance(imageUrl: String) =
            PhotoPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString(IMAGE_URL, imageUrl)
                }
            }
    }

    private fun saveImage() {
        var i = Intent()
        // The key must match the one PhotoAbonnementFragment reads for CAMERA_REQUEST_CODE. finish
        // delivers the result to whichever caller started this activity for a result.
        i.putExtra("fr.torrolix.cameraActivity.bitmap_result", imageUrl)
        activity!!.setResult(Activity.RESULT_OK, i);
        activity!!.finish()
    }
}
