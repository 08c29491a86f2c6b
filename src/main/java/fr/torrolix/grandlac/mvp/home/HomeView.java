/*
 * Callbacks the home presenter uses to hand stored ticket products, refreshed wallet products and
 * validated tickets back to the home screen.
 */
package fr.torrolix.grandlac.mvp.home;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.util.ArrayList;
import java.util.List;

public interface HomeView extends TicketValidatorView {


    void showListOfTicket(List<ProductMyTickets> mListOfTicket);

    void updatedToUserWallet(List<ProductMyTickets> mListOfTicket);

    void updatedInUserWallet(ArrayList<TorrolixTicket> mListNewTickets);
}
