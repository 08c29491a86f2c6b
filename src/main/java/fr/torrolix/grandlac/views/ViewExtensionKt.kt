/*
 * Extension helpers on View. Three set the visibility directly, one checks for VISIBLE, and two
 * run a 300 ms vertical slide over the view's own height.
 */
@file:JvmName("ViewExtensionKt")

package fr.torrolix.grandlac.views

import android.view.View
import android.view.animation.TranslateAnimation

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.slideUp() {
    // Starts one full height below its place, so a view of height 0 does not visibly move.
    val slideUp = TranslateAnimation(0f, 0f, this.height.toFloat(), 0f)
    slideUp.duration = 300
    slideUp.fillAfter = true
    this.startAnimation(slideUp)
    this.visibility = View.VISIBLE
}

fun View.slideDown() {
    val slideDown = TranslateAnimation(0f, 0f, 0f, this.height.toFloat())
    slideDown.duration = 300
    slideDown.fillAfter = true
    this.startAnimation(slideDown)
    this.visibility = View.GONE
}
