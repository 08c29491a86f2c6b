/*
 * Hosts the documents screen. On first creation it adds an inner fragment that receives this
 * fragment's own arguments, and it sets the shared flag saying the document screen is open.
 * newInstance places a shop item in those arguments under SHOP_ITEM, so the inner fragment can
 * read it.
 */
package fr.torrolix.grandlac.mvp.document

import android.os.Bundle
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.helper.ApplicationLifeParams
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment
import fr.torrolix.grandlac.mvp.document.mvvm.InnerDocumentFragment
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 */
class DocumentFragment : BaseFragment<DocumentContract.View, DocumentContract.Presenter, BaseFragment.OnFragmentInteractionListener>() {

    companion object {
        const val SHOP_ITEM = "shop_item"

        @JvmStatic
        fun getInstance(): DocumentFragment = DocumentFragment()

        @JvmStatic
        fun newInstance(shopItem: ShopItem): DocumentFragment =
                DocumentFragment().also {
                    it.arguments = Bundle().apply {
                        putParcelable(DocumentFragment.SHOP_ITEM, shopItem)
                    }
                }
    }

    override fun getTitle() = R.string.menu_label_docs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, because after recreation the child fragment manager
        // restores the inner fragment itself; adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.fragmentContainer, InnerDocumentFragment().also { it.arguments = arguments }).commit()
        }
        // Set on every onCreate and never reset in this class.
        ApplicationLifeParams.isDocumentFragmentOpened = true
    }

    override fun createPresenter() = DocumentPresenter()

    override fun getLayout() = R.layout.fragment_document

    override fun bindViews(view: android.view.View?) {
    }

    override fun getMenuItem(): NavigationDrawerItem {
        return NavigationDrawerItem.MENU_DOCUMENTS
    }

    override fun isAuthenticationRequired() = true

    override fun isProfilSelectControlsShown(): Boolean {
        return true
    }

    override fun isProfilePictureDisplayed(): Boolean {
        return true}
}
