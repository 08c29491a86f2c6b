/*
 * View contract for the ticket details screen, adding nothing to its base.
 */
package fr.torrolix.grandlac.mvp.detailsticket;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

interface DetailsTicketView extends BaseFragmentView {

}
