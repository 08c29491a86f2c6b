/*
 * Drives the side navigation drawer: after inflating its layout it fills the version label and
 * registers itself as click listener on each menu row. A click is turned into a
 * NavigationDrawerItem by view id and handed to the host activity when that activity is a
 * BaseActivityView. The host pushes state back through selectItem and updateDocumentStatusImage,
 * which change only rows found in the inflated view.
 */
package fr.torrolix.grandlac.fragments

import android.app.Fragment
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.callback.NavigationDrawerItemClickListener
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.config.NavigationDrawerItemInterface
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView
import fr.torrolix.grandlac.views.TicketsVirtuelleSideMenuView
import fr.torrolix.ticketvirtuelle.library.callback.SendTechnicalEmailCallback
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus

open class NavigationDrawerFragmentKt : Fragment(), NavigationDrawerItemClickListener, View.OnClickListener {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.navigation_drawer_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initLayout and initListener use the fragment view without null checks, so they must run
        // here, once the view exists.
        initLayout()
        initListener()

        // Gives the account row a reference to this fragment; the ?. call skips this if that row
        // is absent from the layout.
        this.view.findViewById<TicketsVirtuelleSideMenuView>(R.id.navigationItemAccount)?.setNavigationDrawerFragment(this)
    }

    private fun initLayout() {
        val txtAppVersion = view.findViewById<TextView>(R.id.txtAppVersion)
        txtAppVersion.text = "Version 1.0.53(release)"
    }

    private fun initListener() {
        view.findViewById<LinearLayout>(R.id.navigationItemHome).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.navigationItemShop).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.navigationItemNews).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.navigationItemContact).setOnClickListener(this)
        // Returning true consumes the long press, so it does not also fire the normal click.
        view.findViewById<LinearLayout>(R.id.navigationItemContact).setOnLongClickListener { onContactLongClick() }
        view.findViewById<LinearLayout>(R.id.navigationItemCgv).setOnClickListener(this)

        view?.findViewById<TicketsVirtuelleSideMenuView>(fr.passcongres.lia.R.id.navigationItemAccount)?.setNavigationDrawerFragment(this)
    }

    private fun onContactLongClick(): Boolean {
        // The log email is sent only on API 23 and later; on older devices the long press is still
        // consumed but does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtils.sendLogEmailToSupportTeam(context, object : SendTechnicalEmailCallback {
                override fun openSendEmailApplication(intentSeector: Intent) {
                    // Wraps the prepared email intent in a chooser titled from
                    // select_email_application, so the user picks the mail app.
                    val intent = Intent.createChooser(intentSeector, getString(R.string.select_email_application))
                    startActivity(intent)
                }

                override fun displayNoExternalAppAvailable() {

                }

                override fun unexpectedError(throwable: Throwable) {

                }
            })
        }
        return true
    }

    override fun onClick(view: View) {
        openSelectMenuItem(NavigationDrawerItem.getNavigationDrawerItemByViewId(view.id))
    }

    override fun openSelectMenuItem(navigationDrawerItem: NavigationDrawerItemInterface?) {
        viewListener?.openSelectMenuItem(navigationDrawerItem)
    }

    /**
     * Read again from the current activity on every access; it is null when the fragment is
     * detached or the host is not a BaseActivityView, and then selections are dropped.
     */
    private val viewListener: BaseActivityView? get() = (activity as? BaseActivityView)

    /**
     * With a non-null item, each row is marked selected only if it is that item, so choosing one
     * clears all others. With null, rows are cleared only when removePreviousSelection is true;
     * selectItem(null) leaves the selection as it was.
     */
    fun selectItem(itemToSelect: NavigationDrawerItem?, removePreviousSelection: Boolean = false) {
        if (itemToSelect != null) {
            for (item in NavigationDrawerItem.values()) {
                view?.findViewById<View>(item.viewId)?.let { it.isSelected = (item == itemToSelect) }
            }
        } else {
            if (removePreviousSelection) {
                for (item in NavigationDrawerItem.values()) {
                    view?.findViewById<View>(item.viewId)?.let { it.isSelected = false }
                }
            }
        }
    }

    /**
     * VALID marks the account row valid, INVALID and EXPIRED mark it invalid, and any other status
     * shows the no-document state; nothing happens if the view or row is missing.
     */
    fun updateDocumentStatusImage(status: DocumentStatus) {
        when (status) {
            DocumentStatus.VALID -> {
                view?.findViewById<TicketsVirtuelleSideMenuView>(R.id.navigationItemAccount)?.setMyDocumentValid(true)
            }
            DocumentStatus.INVALID, DocumentStatus.EXPIRED -> {
                view?.findViewById<TicketsVirtuelleSideMenuView>(R.id.navigationItemAccount)?.setMyDocumentValid(false)
            }
            else -> {
                view?.findViewById<TicketsVirtuelleSideMenuView>(R.id.navigationItemAccount)?.setNoDocument()
            }
        }
    }
}
