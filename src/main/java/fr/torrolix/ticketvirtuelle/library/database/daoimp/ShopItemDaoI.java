/*
 * Persists shop items and their child rows through ORMLite runtime DAOs taken from the database
 * helper inherited from RootDao. save writes the item first so it has a row, then links and writes
 * each Fields with its Values and each Products entry with its Product, and finally writes the
 * item again to store a photo-mandatory flag derived from its products. saveAll stamps a product
 * type on each item before saving it. The query methods read items back by shop item id, by
 * product type, or by product type excluding one database id, and read an item's Fields by its
 * database id.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IShopItemDao;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Product;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Products;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Class implementing {@link GeneralDao} and {@link IShopItemDao}.
 * This class executes ShopItem object queries, updates, inserts... .
 */
public class ShopItemDaoI extends RootDao implements GeneralDao<ShopItem>, IShopItemDao {

    /**
     * Log tag used when the query in getOtherShopItems fails.
     */
    private static final String TAG = "ShopItemDI";
    //Shop items
    private RuntimeExceptionDao<ShopItem, Integer> mShopItemDao = mDbHelper.getShopItemDao1_6();
    //Fields
    private RuntimeExceptionDao<Fields, Integer> fieldsDao = mDbHelper.getFieldsDao1_6();
    //Document
    private RuntimeExceptionDao<UserDocument, Integer> documentDao = mDbHelper.getDocumentDao();
    //products
    private RuntimeExceptionDao<Products, Integer> productsDao = mDbHelper.getProductsDao1_6();
    //product
    private RuntimeExceptionDao<Product, Integer> productDao = mDbHelper.getProductDao1_6();
    //values
    private RuntimeExceptionDao<Values, Integer> valuesDao = mDbHelper.getValuesDao1_6();

    ProdcutShopItemDaoImpl productShopDao ;
    /**
     * Constructor
     */
    public ShopItemDaoI(Context context) throws SQLException {
        super(context);
        productShopDao = new ProdcutShopItemDaoImpl(context);
    }
    /**
     * Insert or update product and  child objects.
     */
    @Override
    public void save(final ShopItem object) {
        // The flag is reset here, so it ends true only if a Product linked in this call reports
        // photo mandatory; for example, products A(false) and B(true) give true, while A(false)
        // alone gives false.
        object.setPhotoMandatory(false);
        // The first write gives the item its database row, which the child rows written below
        // point to through setShopItem.
        mShopItemDao.createOrUpdate(object);
        /**
         * Save fields
         */
        if (object.getFields() != null) {
            for (final Fields fs : object.getFields()) {
                // The back-reference must be set before the child's own write so that its foreign
                // key column is stored.
                fs.setShopItem(object);
                fieldsDao.createOrUpdate(fs);
                if (fs.getValues() != null) {
                    for (final Values v : fs.getValues()) {
                        // Values are linked to their Fields only after that Fields row has been
                        // written.
                        v.setFields(fs);
                        valuesDao.createOrUpdate(v);
                    }
                }
            }
        }
        /**
         * products
         */
        if (object.getProducts()!= null) {
            for (Products rp : object.getProducts()) {
                rp.setShopItem(object);
                productsDao.createOrUpdate(rp);
                if (rp.getProduct()!= null) {
                   // The Product itself gets no back-reference; only the Products wrapper is
                   // linked to the shop item.
                   Product p = rp.getProduct();
                    productDao.createOrUpdate(p);
                    if(p.getPhotoMandatory()) {
                        object.setPhotoMandatory(true);
                    }
                }
            }
        }
        // The second write stores the photo-mandatory flag, which is only known after the products
        // have been walked.
        mShopItemDao.createOrUpdate(object);
    }


    /**
     * Delete all shopItems
     */
    @Override
    public void deleteAll() {
        // Loads every row and then deletes that list.
        mShopItemDao.delete(getAll());
    }


    /**
     * Delete one shop item
     */
    @Override
    public void delete(ShopItem object) {
        mShopItemDao.delete(object);
    }


    /**
     * Get all shop items
     */
    @Override
    public List<ShopItem> getAll() {
        return mShopItemDao.queryForAll();
    }

    /**
     * Get the last shop item stored with the given identifier
     */
    @Override
    public ShopItem getByID(int id) {
        // Several rows can share a shopItemId, so the last one in the result order is returned.
        // Returns null when there is no match.
        List<ShopItem> aObj = mShopItemDao.queryForEq("shopItemId",id);
        if (aObj != null && aObj.size() > 0) {
            return aObj.get(aObj.size() - 1);
        }
        return null;
    }

    public List<Fields> getFields(ShopItem shopItem) {
        // Filters on the item's local database id in the foreign-key column, so the item must
        // already have been saved.
        List<Fields>  lst =  fieldsDao.queryForEq("shopItem_id",shopItem.getId_databalse());
        return lst;
    }

    @Override
    public void saveAll(Collection<ShopItem> shopItems, ProductType productType) {
        // The product type is set before save so that it is written with each item's row.
        for (ShopItem shopItem : shopItems) {
            shopItem.setProductType(productType);
            save(shopItem);
        }
    }

    @Override
    public List<ShopItem> getShopItemByProductTypeId(int productTypeId) {
        // Matches on the productType_id foreign column, passing the id as a string.
        List<ShopItem> shopItems = mShopItemDao.queryForEq("productType_id", String.valueOf(productTypeId));
        return shopItems;
    }

    public List<ShopItem> getOtherShopItems(int productTypeId,int currentShopItemId){
        try {
            // Returns items of the same product type except the one with the given database id. On
            // SQLException it logs and returns null rather than an empty list.
            return mShopItemDao.queryBuilder().where().eq("productType_id", productTypeId).and().ne("id_databalse",currentShopItemId).query();
        } catch (SQLException e) {
            TicketLogger.e(TAG,e);
        }
        return null;
    }
}
