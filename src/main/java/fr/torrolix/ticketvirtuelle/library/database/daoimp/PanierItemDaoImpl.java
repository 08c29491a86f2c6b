/*
 * Stores PanierItem rows through one ORMLite DAO and finds one by its shop item id by scanning
 * every stored row. Saving uses createOrUpdate, and deleteAll removes whatever queryForAll
 * returns.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IPanierItemDao;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class PanierItemDaoImpl extends RootDao implements GeneralDao<PanierItem>, IPanierItemDao {

    private RuntimeExceptionDao<PanierItem, Integer> mPanierItemDao;
    ProdcutShopItemDaoImpl productShopDao;

    public PanierItemDaoImpl(Context context) throws SQLException {
        super(context);
        this.mPanierItemDao = mDbHelper.getPanierItemDao();
        productShopDao = new ProdcutShopItemDaoImpl(context);

    }

    @Override
    public void save(PanierItem object) {
        this.mPanierItemDao.createOrUpdate(object);
    }

    @Override
    public void deleteAll() {
        // Deletes every stored PanierItem in a single collection delete.
        this.mPanierItemDao.delete(getAll());
    }

    @Override
    public void delete(PanierItem object) {
        this.mPanierItemDao.delete(object);
    }

    @Override
    public PanierItem getByID(int ID) {
        return null;
    }

    /**
     * Scans every row and keeps the last one whose shopItemId equals the argument, or returns null
     * if none does. For rows A, B, A it returns the second A. A row with a null shopItemId throws
     * NullPointerException, because equals is called on the row's value.
     */
    public PanierItem getPanierById(String shopItemId) {
        PanierItem selectedPanierItem = null;
        for(PanierItem panierItem : this.getAll()){
            if( panierItem.getShopItemId().equals(shopItemId)){
                selectedPanierItem = panierItem;
            }
        }
        return selectedPanierItem;
    }

    @Override
    public List<PanierItem> getAll() {
        return this.mPanierItemDao.queryForAll();
    }

    @Override
    public List<PanierItem> getPanierItemByProductTypeId(int productTypeId) {
        return null;
    }

    @Override
    public void saveAll(Collection<PanierItem> all, ProductType shopItem) {

    }
}
