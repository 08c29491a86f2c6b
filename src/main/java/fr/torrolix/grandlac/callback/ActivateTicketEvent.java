/*
 * Carries one ProductMyTickets, either given directly or assembled from a TorrolixTicket. The
 * getter and setter expose that single field.
 */
package fr.torrolix.grandlac.callback;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

public class ActivateTicketEvent {
    ProductMyTickets mItem;

    public ActivateTicketEvent(ProductMyTickets mItem) {
        this.mItem = mItem;
    }

    /**
     * Builds a product and a ShopType with quantity 1, copying the ticket's id, photo flag, title,
     * ticket info and background image. The two objects are linked both ways: shopType holds the
     * product and the product holds shopType.
     */
    public ActivateTicketEvent(TorrolixTicket torrolixTicket) {
        mItem = new ProductMyTickets();
        mItem.setProductId(torrolixTicket.getProductId());
        mItem.setPhotoMandatory(torrolixTicket.getPhotoMandatory());
        mItem.setProductName(torrolixTicket.getmTitleOfTicket());
        ShopType shopType = new ShopType();
        shopType.setTicketId(torrolixTicket.getTicketId());
        shopType.setUserQuantity(1);
        shopType.setTicketInfo(torrolixTicket.getTicketInfo());
        shopType.setBackgroundImage(torrolixTicket.getNetworkBackgroundPictrue());
        shopType.setProduct(mItem);
        mItem.setMyTickets(shopType);
    }

    public ProductMyTickets getmItem() {
        return mItem;
    }


    public void setmItem(ProductMyTickets mItem) {
        this.mItem = mItem;
    }
}
