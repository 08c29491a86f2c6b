/*
 * Stores ShopType tickets through an ORMLite RuntimeExceptionDao and keeps each ticket paired with
 * a ProductMyTickets row, using a ProductMyTicketsDaoImpl built in the constructor. Writes store
 * the ticket first and then the product, so the product row is saved linked to the ticket just
 * written. Reads query the ticket table and then attach the product found through the product DAO.
 * Lookups by product go the other way: the product is read first, and the id_databalse of its
 * linked ticket selects the ticket row. updateOrCreate turns a ShopValidTicketType into a stored
 * ticket and relinks its product.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IMyTicketDao;
import fr.torrolix.ticketvirtuelle.library.helpers.ConfigurationHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ShopValidTicketType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MyTicketsDaoImpl extends RootDao implements GeneralDao<ShopType>, IMyTicketDao {

    private static final String TAG = "MyTicketsDaoImpl";

    /**
     * DAO for the ShopType table. It is set in the constructor, and the getter fetches it again
     * from the helper if it is ever null.
     */
    private RuntimeExceptionDao<ShopType, Integer> shopTypeIntegerRuntimeExceptionDao ;

    /**
     * Product-side DAO. The saves and reads below use it to attach a ProductMyTickets to each
     * ticket.
     */
    ProductMyTicketsDaoImpl mProductDao;

    public MyTicketsDaoImpl(Context context) throws SQLException {
        super(context);
        shopTypeIntegerRuntimeExceptionDao = mDbHelper.getMyTicketDao();
        mProductDao = new ProductMyTicketsDaoImpl(context);

    }


    /**
     * Every method reaches the ticket table through this getter rather than the field, so a null
     * field is fetched again from the database helper before use.
     */
    public RuntimeExceptionDao<ShopType, Integer> getShopTypeIntegerRuntimeExceptionDao() {
        if (shopTypeIntegerRuntimeExceptionDao==null){
            shopTypeIntegerRuntimeExceptionDao = mDbHelper.getMyTicketDao();
        }
        return shopTypeIntegerRuntimeExceptionDao;
    }

    @Override
    public void save(ShopType object) {
        // createOrUpdate inserts the row when its id is not stored yet and updates it otherwise.
        // The ticket is written before the product save below links the product to it.
        getShopTypeIntegerRuntimeExceptionDao().createOrUpdate(object);
        // The product DAO's saveAll sets this ticket on the product and saves it, so getProduct()
        // must not return null here.
        mProductDao.saveAll(object.getProduct(),object);
    }

    @Override
    public void saveValidTicket(ShopType object) {
        // Writes only the ticket row. Unlike save, the linked product row is left as it is.
        getShopTypeIntegerRuntimeExceptionDao().createOrUpdate(object);
    }


    @Override
    public void deleteAll() {
        // Deletes every row returned by getAll. The products attached along the way are loaded but
        // not deleted.
        getShopTypeIntegerRuntimeExceptionDao().delete(getAll());
    }

    @Override
    public void delete(ShopType object) {
        getShopTypeIntegerRuntimeExceptionDao().delete(object);
        // Clears the DAO's object cache after the delete, so a cached copy of the removed ticket
        // is not handed back by later queries.
        getShopTypeIntegerRuntimeExceptionDao().clearObjectCache();
    }

    @Override
    public List<ShopType> getAll() {
        List<ShopType> result = getShopTypeIntegerRuntimeExceptionDao().queryForAll();
        for (final ShopType shopType : result){
            // Each ticket gets the first product whose MyTickets_id column equals its
            // id_databalse, or null when none matches.
            shopType.setProduct(mProductDao.getListProductForShopType(shopType.getId_databalse()));
        }
        return result;
    }

    /**
     * ID is a product id_databalse, not a ticket id. The product is read first, and the ticket it
     * points to is returned with that product attached. The result is null when the product or its
     * ticket is missing.
     */
    @Override
    public ShopType getByID( int ID) {
        ShopType mMytiScket = null;

        //On récupère le Produit dans ProductDao
        ProductMyTickets mProduct = mProductDao.getByID(ID);

        // on Verifie le contenu
        if (mProduct != null && mProduct.getMyTickets()!=null){

            // queryForEq filters by column name, so "id_databalse" must match the ShopType column
            // exactly.
            List<ShopType> mMyTicketsQeury = getShopTypeIntegerRuntimeExceptionDao().queryForEq("id_databalse", mProduct.getMyTickets().getId_databalse() );

            if (mMyTicketsQeury!=null){
                // Only the first matching row is used: the loop returns on its first pass, and an
                // empty list falls through to null.
                for (ShopType shopType: mMyTicketsQeury) {
                    //   et on alimente son objet purduit
                    shopType.setProduct(mProduct);
                    return  shopType;
                }
            }
        }
        return  mMytiScket;
    }

    /**
     * Links every ticket in the collection to the same product before saving it. Each save also
     * rewrites that product linked to the current ticket, so after several tickets the product
     * points at the last one saved.
     */
    @Override
    public void saveAll(Collection<ShopType> all, ProductMyTickets mProduct) {
        for (ShopType shopType : all) {
            shopType.setProduct(mProduct);
            this.save(shopType);
        }
    }

    /**
     * Turns the int into a string with productId+"", for example 42 into "42", because the product
     * DAO matches the productId column against a string. The ticket is then found through the
     * product's link, as in getByID.
     */
    @Override
    public ShopType getShopItemByProductId(int productId) {
        // on récupere le product à partir là base par son productId
        ProductMyTickets mProduct = mProductDao.getByProductId(productId+"");
        if (mProduct!= null && mProduct.getMyTickets()!=null){

            List<ShopType> mMyTicketsQeury = getShopTypeIntegerRuntimeExceptionDao().queryForEq("id_databalse", mProduct.getMyTickets().getId_databalse() );

            if (mMyTicketsQeury!=null){
                for (ShopType shopType: mMyTicketsQeury) {
                    //   et on alimente son objet purduit
                    shopType.setProduct(mProduct);
                    return  shopType;
                }
            }
        }
        return  null;
    }

    @Override
    public ShopType getShopItemByTicketId(String ticketId) {
        // Every ticket with that ticketId gets its product attached, then the first one is
        // returned. An empty result gives null.
        List<ShopType> mResult =  getShopTypeIntegerRuntimeExceptionDao().queryForEq("ticketId", String.valueOf(ticketId));

        for (final ShopType shopType : mResult){
            shopType.setProduct(mProductDao.getListProductForShopType(shopType.getId_databalse()));
        }

        if (mResult.size()>0){
            return mResult.get(0);
        }else
            return null;

    }

    /**
     * Savoir si le ticket virtuel est deja enregistre dans la base
     * @param id identifiant du ticket virtuel
     * @return true si le ticket existe
     */
    public boolean isTicketExistant(String id){
		// Gives true as soon as any row carries the id; a null or empty result gives false.
		List<ShopType> mResult =  getShopTypeIntegerRuntimeExceptionDao().queryForEq("ticketId", id);
		if(mResult != null && mResult.size() > 0){
			return true;
		}
    	return false;
    }

    /**
     * Stores nothing when no product with the valid ticket's productId is known. Otherwise it
     * reuses the ticket already linked to that product, or creates a new ShopType, and overwrites
     * its quantity, ticket id, network id and product from the valid ticket.
     */
    public void updateOrCreate(ShopValidTicketType shopValideTicket, Integer reservationQuantity) {
    	Integer usedQuantity = null;
    	
    	try {
    		// A userQuantity that is null or not an integer, such as "abc", is only logged.
    		// usedQuantity then stays null, so the stored quantity is cleared instead of the
    		// update failing.
    		usedQuantity  = Integer.valueOf(shopValideTicket.getUserQuantity());
        } catch(NumberFormatException e) {
        	TicketLogger.d(TAG, e.getMessage());
        }
    	
        ProductMyTickets mProduct = mProductDao.getByProductId(shopValideTicket.getProduct().getProductId());
        if (mProduct == null) /*si on ne trouve pas le produit, il n'y a rien à faire ici */
            return;
        // Verification in shop
        List<ShopType> mResult = null;
        // A product with no linked ticket leaves mResult null, which leads to a new ShopType
        // below.
        if (mProduct.getMyTickets() != null)
            mResult = getShopTypeIntegerRuntimeExceptionDao().queryForEq("id_databalse", mProduct.getMyTickets().getId_databalse());
        //Création nouvel objet
        ShopType mNewTicket;
        
        //Si il existe deja un ticket portant le meme id_databalse on le recupere  et on le met à jour
        if (mResult != null && !mResult.isEmpty()){
            // Only the first ticket with that id_databalse is updated.
            mNewTicket = mResult.get(0);
        }else // On crée un nouveau
            mNewTicket = new ShopType();

        //Update ticket elements  by the valid ticket
        mNewTicket.setUserQuantity(usedQuantity);
        mNewTicket.setTicketId(shopValideTicket.getTicketId());
        // The background image is replaced only by a non-empty value; otherwise the stored one is
        // kept.
        if(shopValideTicket.getBackgroundImage() != null && !shopValideTicket.getBackgroundImage().isEmpty())
            mNewTicket.setBackgroundImage(shopValideTicket.getBackgroundImage());
        // The network id comes from ConfigurationHelper, not from the valid ticket, and is stored
        // as a string.
        mNewTicket.setNetworkId(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        mNewTicket.setProduct(mProduct);
        // Save elements in database
        getShopTypeIntegerRuntimeExceptionDao().createOrUpdate(mNewTicket);

        // mProduct is known to be non-null here. The product is saved after the ticket so it links
        // to the row just written, which makes a new ticket reachable through getByID and
        // getShopItemByProductId.
        if (mProduct!=null) {
            mProduct.setMyTickets(mNewTicket);
            mProductDao.save(mProduct);
        }
    }



    /**
     * Deletes every ticket whose ticketId is in the list, running one query per identifier. A null
     * list does nothing, and the linked products are kept.
     */
    public void deleteTicketWithOtherId(List<String> old_list_identifiers) {
        if (old_list_identifiers != null) {
            for (String s : old_list_identifiers) {
                List<ShopType> result = getShopTypeIntegerRuntimeExceptionDao().queryForEq("ticketId", s);
                getShopTypeIntegerRuntimeExceptionDao().delete(result);
            }
        }
    }
}
