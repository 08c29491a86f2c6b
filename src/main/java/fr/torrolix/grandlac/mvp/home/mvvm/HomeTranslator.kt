/*
 * Converts a stream of home-screen actions into a stream of UI models. It splits the stream by
 * action type, maps each branch and merges the branches back into one output. Most actions map
 * one-to-one to a model. The init branches read saved tickets from local DAOs, and the product
 * branch calls the injected repository. The offline branch reuses both init readers and wraps
 * their results in loading flags.
 */
package fr.torrolix.grandlac.mvp.home.mvvm

import fr.torrolix.grandlac.di.RepositoryComponent
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.repository.ProductRepository
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.reactivex.Observable

import java.sql.SQLException

import javax.inject.Inject

class HomeTranslator : BaseTranslator<Action, HomeUiModel>() {

    @Inject
    lateinit var productRepository: ProductRepository

    /**
     * Each ofType filter sees the same upstream, so an action reaches only the branch for its
     * type, and mergeArray passes results on in whatever order the branches emit them.
     */
    override fun Observable<Action>.reduce(): Observable<HomeUiModel> {
        return Observable.mergeArray(
            initInUse(ofType(Action.InitInUse::class.java)),
            initToUse(ofType(Action.InitToUse::class.java)),
            initOffline(ofType(Action.InitOffLine::class.java)),
            ofType(Action.RefreshTicket::class.java).map { HomeUiModel.Refresh() },
            ofType(Action.GotoShopAction::class.java).map { HomeUiModel.NavigateToShop() },
            ofType(Action.SendInUse::class.java).map { HomeUiModel.InUseResult(it.ticket) },
            ofType(Action.SendToUse::class.java).map { HomeUiModel.ToUseResult(it.ticket) },
            ofType(Action.SendError::class.java).map { HomeUiModel.Error(it.throwable) },
            ofType(Action.FullTicketAction::class.java).map { HomeUiModel.GotoFullTicket(it.item) },
            ofType(Action.ValidTicketAction::class.java).map { HomeUiModel.GotoValidTicket(it.item) },
            getProducts(ofType(Action.GetProducts::class.java))
        )
    }

    /**
     * getProducts reads the lateinit productRepository, so this injection must happen before any
     * GetProducts action arrives, or that access throws.
     */
    override fun inject(component: RepositoryComponent) {
        component.inject(this)
    }

    private fun initInUse(actions: Observable<Action.InitInUse>): Observable<HomeUiModel> {
        return actions.flatMap {
            // A SQLException while reading gives an empty list, so the screen gets an empty
            // InUseResult instead of an Error; other exceptions are not caught here.
            val ticketInUse = try {
                val dao = TorrolixTicketsDaoImpl(application)
                dao.getAll(
                    LoginHelper.getUserID(), ConfigurationHelper.getVirtuelTicketNetworkID().toString()
                )
            } catch (e: SQLException) {
                emptyList<TorrolixTicket>()
            }
            Observable.just(HomeUiModel.InUseResult(ticketInUse))
        }
    }

    private fun initToUse(actions: Observable<Action.InitToUse>): Observable<HomeUiModel> {
        return actions.flatMap {
            // The DAO lookup takes the network ID as a string, and a SQLException again falls back
            // to an empty ToUseResult.
            val virtualTicketId = ConfigurationHelper.getVirtuelTicketNetworkID().toString()
            val ticketToUse = try {
                val shopRespDao = ProductMyTicketsDaoImpl(application)
                shopRespDao.getAll(virtualTicketId)
            } catch (e: SQLException) {
                emptyList<ProductMyTickets>()
            }
            Observable.just(HomeUiModel.ToUseResult(ticketToUse))
        }
    }

    private fun initOffline(actions: Observable<Action.InitOffLine>): Observable<HomeUiModel> {
        return actions
            .flatMap {
                val getAllInUse = initInUse(Observable.just(Action.InitInUse()))
                val getAllToUse = initToUse(Observable.just(Action.InitToUse()))

                // Loading(true) is emitted before either result and Loading(false) only after both
                // readers complete, giving Loading(true), the two results in merge order, then
                // Loading(false).
                Observable.merge(getAllInUse, getAllToUse)
                    .startWith(Observable.just(HomeUiModel.Loading(true)))
                    .concatWith(Observable.just(HomeUiModel.Loading(false)))
            }
    }

    private fun getProducts(actions: Observable<Action.GetProducts>): Observable<HomeUiModel> {
        // Because of flatMap, several GetProducts requests can be in flight at once and their
        // results can interleave.
        return actions.flatMap { productRepository
            .getProducts()
            .map { pr ->
                pr.response.productType?.let { product ->
                    return@map HomeUiModel.OnProducts(product)
                }

                return@map HomeUiModel.Error(Throwable(pr.response.error.errorMessage))
            }

        }
    }
}
