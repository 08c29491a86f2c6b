/*
 * Stores ProductMyTickets rows, each linking a product id to a ShopType ticket through a
 * MyTickets_id column, and looks them up by database id, product id or ticket id. Saves run inside
 * an ORMLite transaction under a lock. Reads that need the linked ticket build a MyTicketsDaoImpl
 * on demand, whose constructor builds another instance of this class, so the two DAOs call each
 * other for joined reads. getAll(String) narrows the products to those whose ticket has a positive
 * quantity on a given network.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IProductMyTicketDao;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ProductMyTicketsDaoImpl extends RootDao implements GeneralDao<ProductMyTickets>, IProductMyTicketDao {

    private RuntimeExceptionDao<ProductMyTickets, Integer> mProductMyTickets;


    public ProductMyTicketsDaoImpl(Context context) throws SQLException {
        super(context);
        // creation de Daios pour les entitees à utiliser et pour permettre la mise åour des données
        this.mProductMyTickets = mDbHelper.getProductMyTicketDao();
    }


    @Override
    public void save(final ProductMyTickets object) {
    	// A null product is ignored. callInTransaction commits when the callable returns and rolls
    	// back if it throws. A SQLException is only printed, so the caller sees no failure.
    	if (object != null)
            synchronized ("dblock") {
                try {
                    TransactionManager.callInTransaction(mProductMyTickets.getConnectionSource(),
                            new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    mProductMyTickets.createOrUpdate(object);
                                    return null;
                                }
                            });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void deleteAll() {
        this.mProductMyTickets.delete(getAll());
    }

    @Override
    public void delete(ProductMyTickets object) {
        this.mProductMyTickets.delete(object);

    }

    @Override
    public List<ProductMyTickets> getAll() {
        return this.mProductMyTickets.queryForAll();

    }
    /**
     * Keeps products whose linked ticket exists, has a userQuantity above zero and has a networkId
     * equal to mNetworkId. A ticket with quantity 2 on network "5" is kept for "5" and dropped for
     * "6" or for quantity 0. The ticket comes from MyTicketsDaoImpl.getByID with the product's own
     * id_databalse, and it is set on the product even when the product is filtered out.
     */
    public List<ProductMyTickets> getAll(String mNetworkId) throws SQLException {
        List<ProductMyTickets> mListFull = getAll();
        List<ProductMyTickets> mListToReturn = new ArrayList<>();
        List<ProductMyTickets> mListToStockList = new ArrayList<>();

        MyTicketsDaoImpl mMyTicketsDaoImpl = new MyTicketsDaoImpl(getmContext());

        // A null or empty table gives a new empty list.
        if (mListFull!=null && !mListFull.isEmpty()){

            mListToStockList.addAll(mListFull);
            for (int i=0; i<mListToStockList.size(); i++){
                ProductMyTickets mProductMyTpicket = mListToStockList.get(i);

                mProductMyTpicket.setMyTickets(mMyTicketsDaoImpl.getByID(mProductMyTpicket.getId_databalse()));

                if (mProductMyTpicket.getMyTickets()!=null
                        && mProductMyTpicket.getMyTickets().getUserQuantity()!=null
                        && mProductMyTpicket.getMyTickets().getUserQuantity().intValue()>0
                        && mProductMyTpicket.getMyTickets().getNetworkId().equals(mNetworkId)){


                    mListToReturn.add(mProductMyTpicket);
                }

            }
            return mListToReturn;
        }
        return new ArrayList<>();
    }

    @Override
    public ProductMyTickets getByID(int databaseId) {
        // When several rows share the id, the last one in query order is returned; no row gives
        // null.
        ArrayList<ProductMyTickets> mResult = (ArrayList<ProductMyTickets>) this.mProductMyTickets.queryForEq("id_databalse", databaseId);
        return (mResult != null && mResult.size()>0)? mResult.get(mResult.size()-1):null;
    }

    public ProductMyTickets getByProductId(String mProductId) {
        // The id goes through String.valueOf, so a null id is searched as the text "null". As with
        // getByID, the last matching row wins.
        ArrayList<ProductMyTickets> mResult = (ArrayList<ProductMyTickets>) this.mProductMyTickets.queryForEq("productId", String.valueOf(mProductId));
        return (mResult != null && mResult.size()>0)? mResult.get(mResult.size()-1):null;
    }

    @Override
    public void saveAll(final ProductMyTickets product, ShopType myTicket) {
        // Does nothing when myTicket is null. Otherwise the product is linked to the ticket and
        // saved in the transaction above.
        if(myTicket!=null) {
            product.setMyTickets(myTicket);
            this.save(product);
        }
    }

    @Override
    public ProductMyTickets getListProductForShopType(int id_databalse) {
        // Matches the MyTickets_id column against a ticket's id_databalse and returns the first
        // product, or null. MyTicketsDaoImpl uses this to attach a product to each ticket.
        ArrayList<ProductMyTickets> result = (ArrayList<ProductMyTickets>) this.mProductMyTickets.queryForEq("MyTickets_id", String.valueOf(id_databalse));

        //test et renvoie le premier element
        if (result.size() > 0)
            return result.get(0);
        else
            return null;

    }

    @Override
    public ProductMyTickets getListProductForValidTicket(Context context, int product_type_id) {
        ArrayList<ProductMyTickets> result = (ArrayList<ProductMyTickets>) this.mProductMyTickets.queryForEq("productId", String.valueOf(product_type_id));

        //test et renvoie le premier element
        if (result.size() > 0) {
            // The first match gets the ticket that MyTicketsDaoImpl.getShopItemByProductId finds
            // for its own productId. If building that DAO throws, the exception is printed and the
            // product is still returned without that ticket.
            try {
                MyTicketsDaoImpl mMyTicketsDaoImpl = new MyTicketsDaoImpl(context);
                result.get(0).setMyTickets(mMyTicketsDaoImpl.getShopItemByProductId(result.get(0).getProductId()));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return result.get(0);
        } else
            return null;

    }
}
