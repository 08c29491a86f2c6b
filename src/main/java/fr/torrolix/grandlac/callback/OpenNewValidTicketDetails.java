/*
 * Wraps one TorrolixTicket. TicketsViewPageradapter posts it on the default EventBus when a page
 * is tapped, using the ticket at that page's position.
 */
package fr.torrolix.grandlac.callback;

import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

public class OpenNewValidTicketDetails {
    TorrolixTicket mTicket;

    public OpenNewValidTicketDetails(TorrolixTicket mTicket) {
        this.mTicket = mTicket;
    }

    public TorrolixTicket getmTicket() {
        return mTicket;
    }

    public void setmTicket(TorrolixTicket mTicket) {
        this.mTicket = mTicket;
    }
}
