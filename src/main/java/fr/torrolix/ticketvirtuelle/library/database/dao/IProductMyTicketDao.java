/*
 * Saves a ProductMyTickets linked to a ShopType, and reads ProductMyTickets back by product id,
 * either for a shop type or, with a Context, for a validated ticket.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

public interface IProductMyTicketDao {

     public void saveAll(ProductMyTickets mProductMyTickets, ShopType mShopType);

     public ProductMyTickets getListProductForShopType(int productId);

    public ProductMyTickets getListProductForValidTicket(Context context, int productId);
}
