/*
 * Callbacks the ticket validation presenter uses to report errors, network failure or a validated
 * ticket.
 */
package fr.torrolix.grandlac.mvp.home;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

public interface TicketValidatorView extends BaseFragmentView {

    void showMessageError();
    void showNoNetworkError();
    void showMessageSuccess(TorrolixTicket validTicket);
    void showMessageErrorValidationImpossible();

}
