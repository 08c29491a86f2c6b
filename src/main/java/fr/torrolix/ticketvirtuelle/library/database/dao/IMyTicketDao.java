/*
 * Persists ShopType entries linked to a ProductMyTickets and stores a single validated ticket.
 * Looks up a ShopType either by integer product id or by ticket id string.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

import java.util.Collection;

public interface IMyTicketDao {

     public void saveAll(Collection<ShopType> shopTypeCollection, ProductMyTickets productMyTickets);

    public void saveValidTicket(ShopType shopType);

     public ShopType getShopItemByProductId(int productId);

     public ShopType getShopItemByTicketId(String ticketId);

}
