/*
 * Defines the closed set of actions for the home screen's ticket views. The Init, Refresh,
 * GotoShop and GetProducts actions carry no data. The Send actions carry loaded tickets or an
 * optional error. FullTicketAction and ValidTicketAction wrap event objects from the callback
 * package.
 */
package fr.torrolix.grandlac.mvp.home.mvvm

import fr.torrolix.grandlac.callback.ActivateTicketEvent
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

sealed class Action {
    class InitInUse : Action()
    class InitToUse : Action()
    class InitOffLine : Action()
    class RefreshTicket : Action()
    /**
     * Tickets to use arrive as ProductMyTickets, whereas tickets in use arrive as TorrolixTicket.
     */
    class SendToUse(val ticket: List<ProductMyTickets>) : Action()
    class SendInUse(val ticket: List<TorrolixTicket>) : Action()
    /**
     * throwable defaults to null, so an error action can be sent without a cause.
     */
    class SendError(val throwable: Throwable?=null) : Action()
    class FullTicketAction(val item: OpenNewValidTicketDetails) : Action()
    class ValidTicketAction(val item: ActivateTicketEvent) : Action()
    class GotoShopAction() : Action()
    class GetProducts() : Action()
}
