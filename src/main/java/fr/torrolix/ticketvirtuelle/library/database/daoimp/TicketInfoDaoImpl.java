/*
 * Stores and reads TicketInfo rows through an ORMLite DAO taken from the shared helper. The
 * generic id lookup returns null. The ticket-specific lookup gathers a fleet id from all rows of a
 * ticket and puts it on the last row before returning that row.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TicketInfo;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class TicketInfoDaoImpl extends RootDao implements GeneralDao<TicketInfo> {
    /**
     * Tickeet infos object
     */
    private RuntimeExceptionDao<TicketInfo, Integer> ticketInfoDao = mDbHelper.getIcketInfoDa();
    ProductMyTicketsDaoImpl mProductDao;

    public TicketInfoDaoImpl(Context context) throws SQLException {
        super(context);
        mProductDao = new ProductMyTicketsDaoImpl(context);
    }

    @Override
    public void save(final TicketInfo object) {
        ticketInfoDao.createOrUpdate(object);
    }


    /**
     * Delete all Ticket infos
     */
    @Override
    public void deleteAll() {
        ticketInfoDao.delete(getAll());
    }

    /**
     * Delete Ticket infos
     *
     * @param object TicketInfo object
     */
    @Override
    public void delete(TicketInfo object) {
        ticketInfoDao.delete(object);
        // Clears the DAO's object cache so that a later read does not hand back a cached instance
        // of the deleted row.
        ticketInfoDao.clearObjectCache();
    }

    /**
     * @return List of all Ticket infos
     */
    @Override
    public List<TicketInfo> getAll() {
        return ticketInfoDao.queryForAll();
    }

    @Override
    public TicketInfo getByID(int id) {
        return null;
    }


    /**
     * Get ticket infos for  by ID
     */
    public TicketInfo getTicketInfoFoorTorrolixTicker(int id) {
        try {
            // Fetches every TicketInfo row linked to the given ticket id.
            List<TicketInfo> lst = ticketInfoDao.queryForEq("torrolixTickets_id",id);
            TicketInfo obj;
            String fleetIid = null;
            // The last non-empty fleet id wins. Rows with "A", null and "B" give "B"; if no row
            // has one, the value is null.
            for (Iterator<TicketInfo> iterator = lst.iterator(); iterator.hasNext(); ) {
                obj = iterator.next();
                if (obj.getFleetId() != null) {
                    if (!obj.getFleetId().isEmpty())
                    {
                        fleetIid = obj.getFleetId();
                    }
                }
            }
            // The last row in result order is returned carrying that fleet id. The change is made
            // on the returned object only and is not written back. An empty list makes get(-1)
            // throw.
            TicketInfo objTicketréutnr = lst.get(lst.size() - 1);
            objTicketréutnr.setFleetId(fleetIid);
            return objTicketréutnr;
        } catch (Exception e) {
            // Any exception, including one from an empty result, yields null.
            return null;
        }
    }
}
