package fr.torrolix.grandlac.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import fr.torrolix.grandlac.adapters.ProfilFilterSelectAdapter
import fr.torrolix.grandlac.listeners.ProfilFilterWindowsListener
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User

/**
 * The toolbar's profile switcher: a popup under the anchor listing the profiles through the
 * adapter, whose rows call the listener (given to the adapter already). A touch outside closes it.
 */
class ProfilFilterWindow(context: Context, private val adapter: ProfilFilterSelectAdapter, @Suppress("UNUSED_PARAMETER") listener: ProfilFilterWindowsListener) {

    private val popup = PopupWindow(RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = adapter
    }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
    }

    fun setItems(items: List<User>) = adapter.setItems(items)

    fun toggleTooltip(anchor: View) {
        if (popup.isShowing) popup.dismiss() else popup.showAsDropDown(anchor)
    }

    fun dismissTooltip() = popup.dismiss()

    fun isTooltipShown(): Boolean = popup.isShowing
}
