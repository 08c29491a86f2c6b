/*
 * Defines the closed set of results the home translator can emit, with one subclass per screen
 * outcome, so a when over it can cover every case without an else branch.
 */
package fr.torrolix.grandlac.mvp.home.mvvm

import fr.torrolix.grandlac.callback.ActivateTicketEvent
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

sealed class HomeUiModel {
    class Refresh : HomeUiModel()
    class NavigateToShop : HomeUiModel()
    /**
     * throwable defaults to null, so an Error may carry no cause.
     */
    class Error(val throwable: Throwable? = null) : HomeUiModel()
    /**
     * Emitted as true before and false after the offline ticket load.
     */
    class Loading(val isLoading: Boolean) : HomeUiModel()
    class OnProducts(val products: List<ProductType>) : HomeUiModel()
    class InUseResult(val ticket: List<TorrolixTicket>) : HomeUiModel()
    class ToUseResult(val ticket: List<ProductMyTickets>) : HomeUiModel()
    class GotoFullTicket(val item: OpenNewValidTicketDetails) : HomeUiModel()
    class GotoValidTicket(val item: ActivateTicketEvent) : HomeUiModel()
}
