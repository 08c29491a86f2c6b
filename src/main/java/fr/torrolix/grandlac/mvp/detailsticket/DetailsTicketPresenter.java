/*
 * Presenter for the ticket details screen, adding no behaviour to its base.
 */
package fr.torrolix.grandlac.mvp.detailsticket;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

public class DetailsTicketPresenter extends BaseFragmentPresenter<DetailsTicketView> {

}
