/*
 * Declares the two callbacks ProductPresenter makes on its view: one shows the loaded product
 * types, the other reports that no tickets could be loaded.
 */
package fr.torrolix.grandlac.mvp.productlist;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

import java.util.List;

interface ProductView extends BaseFragmentView {
    void showListOfTicket(List<ProductType> productTypeList);
    void showErrorTicketNumber();
}
