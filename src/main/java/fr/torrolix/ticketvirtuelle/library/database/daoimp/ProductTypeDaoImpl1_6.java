/*
 * Stores ProductType rows and their shop items, linking each item back to its type before saving
 * it through ShopItemDaoI. Reads return the type rows alone, without loading shop items.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;
import java.util.List;

public class ProductTypeDaoImpl1_6 extends RootDao implements GeneralDao<ProductType> {

    private static final String TAG = "ProductTypeD1_6";
    private RuntimeExceptionDao<ProductType, Integer> mProductTypeDao;

    private ShopItemDaoI shopItemDao1_6;

    public ProductTypeDaoImpl1_6(Context context) throws SQLException {
        super(context);
        this.mProductTypeDao = mDbHelper.getProductTypeDao1_6();
        shopItemDao1_6 = new ShopItemDaoI(context);
    }

    @Override
    public void save(ProductType object) {
        this.mProductTypeDao.createOrUpdate(object);
        // The type is written before its items, and each item gets setProductType pointing at it
        // before its own save. A null collection saves the type alone.
        if (object.getShopItem() != null)
            for (ShopItem shopItem : object.getShopItem()) {
                shopItem.setProductType(object);
                this.shopItemDao1_6.save(shopItem);
            }
    }

    @Override
    public void deleteAll() {
        // Deletes only the type rows; the shop items saved with them stay in their table.
        this.mProductTypeDao.delete(getAll());
    }

    @Override
    public void delete(ProductType object) {
        this.mProductTypeDao.delete(object);
    }

    @Override
    public List<ProductType> getAll() {
        // Shop items are not attached here, so callers that need them must load them separately.
        return this.mProductTypeDao.queryForAll();
    }

    @Override
    public ProductType getByID(int ID) {
        return null;
    }


}
