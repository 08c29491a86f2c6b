/*
 * Saves ProductType rows together with their shop items through a ShopItemDaoI built in the
 * constructor. On read it reattaches each type's shop items by the type's id_databalse.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

import java.sql.SQLException;
import java.util.List;

public class ProductTypeDaoImpl extends RootDao implements GeneralDao<ProductType> {

    private RuntimeExceptionDao<ProductType, Integer> mProductTypeDao;

    private ShopItemDaoI mShopItemDao;

    public ProductTypeDaoImpl(Context context) throws SQLException {
        super(context);
        this.mProductTypeDao = mDbHelper.getProductTypeDao1_6();
        mShopItemDao = new ShopItemDaoI(context);
    }

    @Override
    public void save(ProductType object) {
        this.mProductTypeDao.createOrUpdate(object);
        // The type row is written first, then its shop items go to ShopItemDaoI.saveAll along with
        // the type. A null shop-item collection skips that step.
        if (object.getShopItem() != null) {
            mShopItemDao.saveAll(object.getShopItem(), object);
        }
    }

    @Override
    public void deleteAll() {
        // Deletes only the type rows; shop items saved with them are left in place.
        this.mProductTypeDao.delete(getAll());
    }

    @Override
    public void delete(ProductType object) {
        this.mProductTypeDao.delete(object);
    }

    @Override
    public List<ProductType> getAll() {
        List<ProductType> result = this.mProductTypeDao.queryForAll();
        for (ProductType productType : result) {
            // Each type gets whatever ShopItemDaoI.getShopItemByProductTypeId returns for its
            // id_databalse, replacing the value loaded from the row.
            productType.setShopItem(mShopItemDao.getShopItemByProductTypeId(productType.getId_databalse()));

        }

        return result;
    }

    @Override
    public ProductType getByID(int ID) {
        return null;
    }
}
