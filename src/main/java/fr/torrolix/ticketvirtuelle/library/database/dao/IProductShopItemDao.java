/*
 * Saves a collection of Product objects linked to one ShopItem.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.Collection;

public interface IProductShopItemDao {

    public void saveAll(Collection<Product> mProductCollection, ShopItem mShopItem);
}
