/*
 * Stores Product rows through the helper's getProductDao1_6 DAO and answers lookups by productId,
 * including whether any product with a given id requires a photo.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product;

import java.sql.SQLException;
import java.util.List;

public class ProductDaoImpl extends RootDao implements GeneralDao<Product> {

    private RuntimeExceptionDao<Product, Integer> mProductDao;

    public ProductDaoImpl(Context context) throws SQLException {
        super(context);
        this.mProductDao = mDbHelper.getProductDao1_6();
    }

    @Override
    public void save(Product object) {
        this.mProductDao.createOrUpdate(object);
    }

    @Override
    public void deleteAll() {
        this.mProductDao.delete(getAll());
    }

    @Override
    public void delete(Product object) {
        this.mProductDao.delete(object);
    }

    @Override
    public List<Product> getAll() {
        return this.mProductDao.queryForAll();
    }

    @Override
    public Product getByID(int ID) {
        return null;
    }

    /**
     * Can return several rows, since productId is matched with queryForEq and is not the key.
     */
    public List<Product> getByProductId(Integer mProductId) {
        List<Product> products = this.mProductDao.queryForEq("productId", mProductId);
        return products;
    }

    /**
     * Returns true as soon as one row with the id has getPhotoMandatory() true. No rows, or only
     * null entries, give false.
     */
    public boolean isPhotoMandatory(Integer mProductId) {
        List<Product> products = getByProductId(mProductId);
        if (products != null) {
            for (Product product : products) {
            	if (product != null && product.getPhotoMandatory())
                    return true;
            }
        }
        return false;
    }

}
