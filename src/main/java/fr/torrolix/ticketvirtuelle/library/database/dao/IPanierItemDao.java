/*
 * Stores a collection of PanierItem under a given ProductType, and retrieves the items belonging
 * to a product type by its integer id.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

import java.util.Collection;
import java.util.List;

public interface IPanierItemDao {

    public void saveAll(Collection<PanierItem> panierItemCollection, ProductType productType);

    public List<PanierItem> getPanierItemByProductTypeId(int productTypeId);

}
