@file:JvmName("CircleBitmapImageViewTargetKt")

package fr.torrolix.grandlac.views

import android.content.Context
import android.widget.ImageView

/**
 * Fonction utilitaire permettant de retourner une instance de [CircleBitmapImageViewTarget]
 */
fun ImageView.getCircleBitmapImageViewTarget(context: Context) : CircleBitmapImageViewTarget {
    // The receiver becomes the target; the context only supplies the resources for the drawable.
    return CircleBitmapImageViewTarget(context, this)
}
