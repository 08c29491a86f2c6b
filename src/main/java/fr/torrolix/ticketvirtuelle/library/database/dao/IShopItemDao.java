/*
 * Stores a collection of ShopItem under a ProductType, and returns the shop items belonging to a
 * product type, looked up by integer id.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.Collection;
import java.util.List;

public interface IShopItemDao {

    public void saveAll(Collection<ShopItem> shopItemCollection, ProductType mproductType);

    public List<ShopItem> getShopItemByProductTypeId(int productTypeId);

}
