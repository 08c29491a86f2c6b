/*
 * Sets up the voucher screen as a BaseFragment with an empty VoucherPresenter. It inflates the
 * code-entry layout, requires authentication and has no navigation drawer entry. Profile selection
 * controls appear only when profiling is enabled.
 */
package fr.torrolix.grandlac.mvp.voucher

import android.view.View

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment

class VoucherFragment : BaseFragment<VoucherView, VoucherPresenter, BaseFragment.OnFragmentInteractionListener>() {
    override fun getTitle(): Int? = titleResource()

    override fun isProfilSelectControlsShown(): Boolean = ConfigurationHelper.isProfilingEnabled()

    override fun createPresenter() = VoucherPresenter()

    /**
     * Left empty, so this fragment looks up no widgets itself.
     */
    override fun bindViews(view: View?) {
    }

    override fun getLayout(): Int = R.layout.fragment_enter_code

    override fun getMenuItem(): NavigationDrawerItem? = null

    fun titleResource() =  R.string.cart_title_cart_code


    override fun isAuthenticationRequired() = true


    override fun isProfilePictureDisplayed() = false
}
