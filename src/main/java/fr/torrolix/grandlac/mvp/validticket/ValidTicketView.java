/*
 * Callbacks the valid-ticket screen offers its presenter: show or hide progress, report an error
 * text, and display a ticket's product details.
 */
package fr.torrolix.grandlac.mvp.validticket;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;

interface ValidTicketView extends BaseFragmentView {
    void showProgres();

    @Override
    void hideProgress();

    void showError(String _error);

    void showTicketDetails(ProductMyTickets _product);
}
