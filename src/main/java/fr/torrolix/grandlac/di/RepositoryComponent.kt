/*
 * Singleton-scoped Dagger component that builds its graph from RepositoryModule and injects the
 * repositories it supplies into the listed translators and the product fragment; each inject
 * overload fills the @Inject members of one class type.
 */
package fr.torrolix.grandlac.di

import dagger.Component
import fr.torrolix.grandlac.mvp.document.mvvm.DocumentTranslator
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator
import fr.torrolix.grandlac.mvp.productlist.ProductFragment
import fr.torrolix.grandlac.mvp.voucher.mvvm.VoucherTranslator
import fr.torrolix.grandlac.ui.validticket.ValidTicketTranslator
import javax.inject.Singleton

@Singleton
@Component(modules = [
    RepositoryModule::class
])
interface RepositoryComponent {

    interface Injectable {
        fun inject(component: RepositoryComponent)
    }

    fun inject(validTicketTranslator : ValidTicketTranslator)
    fun inject(productFragment : ProductFragment)
    fun inject(voucherTranslator: VoucherTranslator)
    fun inject(documentTranslator: DocumentTranslator)
    fun inject(homeTranslator: HomeTranslator)

}
