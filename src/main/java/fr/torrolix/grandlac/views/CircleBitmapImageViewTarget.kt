/*
 * Glide target that shows each loaded bitmap as a circular drawable. setResource wraps the bitmap
 * with RoundedBitmapDrawableFactory and hands the result to the ImageView.
 */
package fr.torrolix.grandlac.views

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

/**
 * Classe utilitaire permettant d'afficher une image circulaire dans une imageView.
 *
 * @property context Context
 */
class CircleBitmapImageViewTarget(val context: Context, imageView: ImageView) : BitmapImageViewTarget(imageView) {

    override fun setResource(resource: Bitmap?) {
        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
        // Makes the drawable round, with a diameter equal to the bitmap's shorter side.
        circularBitmapDrawable.isCircular = true
        setDrawable(circularBitmapDrawable)
    }

}
