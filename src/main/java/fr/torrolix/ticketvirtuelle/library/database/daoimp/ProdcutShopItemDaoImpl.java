/*
 * Writes and reads Product rows through the DAO the helper returns from getProductShopItemDao1_6.
 * It uses the same createOrUpdate, collection delete and queryForAll calls as the other DAOs in
 * this package.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IProductShopItemDao;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class ProdcutShopItemDaoImpl extends RootDao implements GeneralDao<Product>, IProductShopItemDao {

    private RuntimeExceptionDao<Product, Integer> mProductshopItemDao;

    public ProdcutShopItemDaoImpl(Context context) throws SQLException {
        super(context);
        this.mProductshopItemDao = mDbHelper.getProductShopItemDao1_6();
    }

    @Override
    public void save(Product object) {
        this.mProductshopItemDao.createOrUpdate(object);
    }

    @Override
    public void deleteAll() {
        // Deletes every row returned by getAll in one collection delete.
        this.mProductshopItemDao.delete(getAll());
    }

    @Override
    public void delete(Product object) {
        this.mProductshopItemDao.delete(object);
    }

    @Override
    public List<Product> getAll() {
        return this.mProductshopItemDao.queryForAll();
    }

    @Override
    public Product getByID(int ID) {
        return null;
    }

    /**
     * Saves each product on its own with createOrUpdate, in the collection's order. An empty
     * collection writes nothing, and a null one throws on iteration.
     */
    @Override
    public void saveAll(Collection<Product> all, ShopItem item) {
        for (Product product : all) {
            this.save(product);
        }
    }

}
