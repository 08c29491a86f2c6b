/*
 * RecyclerView whose height is capped at maxHeightInDp. The cap is converted to pixels with the
 * screen density on every measure, so the view can be shorter than the cap but never taller.
 */
package fr.torrolix.grandlac.views

import android.content.Context
import android.util.AttributeSet
import android.support.v7.widget.RecyclerView
import android.view.View

class CustomRecyclerView : RecyclerView {

    var maxHeightInDp: Int = 400

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's height spec is replaced, not combined with the cap. With density 2, 400 dp
        // gives 800 px as the AT_MOST limit.
        super.onMeasure(widthSpec,
                View.MeasureSpec.makeMeasureSpec(convertDiptoPix(context, maxHeightInDp), View.MeasureSpec.AT_MOST))
    }

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun convertDiptoPix(context: Context, dip: Int): Int {
        return (dip.toFloat() * getDensity(context) + 0.5f).toInt()
    }

    fun convertPixtoDip(context: Context, pixel: Int): Int {
        return (pixel.toFloat() / getDensity(context) + 0.5f).toInt()
    }
}
