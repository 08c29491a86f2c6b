/*
 * Keeps TorrolixTicket rows and their TicketInfo rows in step. Save writes the ticket first and
 * then its info. Delete looks up the info by the ticket's database id and removes both. Every read
 * sets the info on each returned ticket. The getAll overload filtered by user and network also
 * deletes tickets whose end date is more than 24 hours past, so that read changes the database.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.helpers.TimeUtils;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TicketInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores TorrolixTicket rows, while each ticket's TicketInfo is stored through TicketInfoDaoImpl and
 * attached by hand after every query.
 */
public class TorrolixTicketsDaoImpl extends RootDao implements GeneralDao<TorrolixTicket> {

    /**
     * Tag used for TicketLogger debug messages.
     */
    private static String TAG = "TorrolixTicketsDao";

    /**
     * ORMLite DAO for TorrolixTicket rows with Integer ids, obtained from
     * DatabaseHelper.getTorrolixTickeDao.
     */
    private RuntimeExceptionDao<TorrolixTicket, Integer> shopTypeIntegerRuntimeExceptionDao;
    /**
     * Separate DAO for TicketInfo rows; every read and delete here reaches it through the ticket's
     * database id.
     */
    private TicketInfoDaoImpl mTicketInfoTorrolix;

    public TorrolixTicketsDaoImpl(Context context) throws SQLException {
        super(context);
        shopTypeIntegerRuntimeExceptionDao = mDbHelper.getTorrolixTickeDao();
        mTicketInfoTorrolix = new TicketInfoDaoImpl(context);
    }

    @Override
    public void save(TorrolixTicket torrolixTicket) {

        // The ticket is written before its info, so the info's link points at a ticket that is
        // already stored.
        shopTypeIntegerRuntimeExceptionDao.createOrUpdate(torrolixTicket);
        TicketInfo ticketInfo = torrolixTicket.getTicketInfo();
        // A ticket without info is saved on its own, and no info row is created.
        if (ticketInfo != null) {

            // Links the info to its ticket before the info is stored.
            ticketInfo.setTorrolixTickets(torrolixTicket);

            mTicketInfoTorrolix.save(ticketInfo);
        }

    }

    @Override
    public void deleteAll() {
        // Deletes each ticket through delete, so each ticket's info row and the object cache are
        // handled the same way as a single delete.
        List<TorrolixTicket> tickets = getAll();
        for (TorrolixTicket ticket : tickets) {
            delete(ticket);
        }
    }

    @Override
    public void delete(TorrolixTicket ticket) {
        // A null ticket is ignored, so callers may pass a lookup result without checking it.
        if (ticket == null) {
            return;
        }

        // Looked up by the ticket's database id; when no info exists, null is passed to
        // mTicketInfoTorrolix.delete.
        TicketInfo ticketInfoTorrolixTicker = mTicketInfoTorrolix.getTicketInfoFoorTorrolixTicker(ticket.getId_databalse());
        shopTypeIntegerRuntimeExceptionDao.delete(ticket);
        mTicketInfoTorrolix.delete(ticketInfoTorrolixTicker);

        // Clears ORMLite's object cache so that later queries do not return a cached instance of
        // the deleted ticket.
        shopTypeIntegerRuntimeExceptionDao.clearObjectCache();
    }

    /**
     * Removes only the ticket rows whose ticketId column matches; unlike delete, it does not touch
     * their TicketInfo rows or the object cache.
     */
    public void deleteForTicketId(String ticketId) {
        shopTypeIntegerRuntimeExceptionDao.delete(shopTypeIntegerRuntimeExceptionDao.queryForEq("ticketId", ticketId));
    }

    @Override
    public List<TorrolixTicket> getAll() {
        // Reads every ticket whatever its user or network; the overload below filters them.
        List<TorrolixTicket> list = shopTypeIntegerRuntimeExceptionDao.queryForAll();
        ArrayList<TorrolixTicket> results = new ArrayList<>();

        // A null or empty query result skips the loop, so the method returns an empty list and
        // never null.
        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                TorrolixTicket mTicket = list.get(i);

                // Valable jusqu'au
                mTicket.setTicketInfo(mTicketInfoTorrolix.getTicketInfoFoorTorrolixTicker(mTicket.getId_databalse()));

                results.add(mTicket);
            }
        }

        return results;
    }

    @Override
    public TorrolixTicket getByID(int id) {
        return null;
    }


    /**
     * Returns null rather than an empty list when either id is null; otherwise returns the tickets
     * of that user and network that have info and are not more than 24 hours past their end date.
     */
    public ArrayList<TorrolixTicket> getAll(String userId, String networkId) {
        if (userId == null || networkId == null) return null;
        List<TorrolixTicket> list = shopTypeIntegerRuntimeExceptionDao.queryForAll();
        ArrayList<TorrolixTicket> results = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TorrolixTicket mTicket = list.get(i);
                TicketInfo ticketInfo = mTicketInfoTorrolix.getTicketInfoFoorTorrolixTicker(mTicket.getId_databalse());
                // Tickets with no info, or with a null or different user id or network id, are
                // logged and skipped but stay in the database; for example, a ticket with user id
                // u1 is skipped when u2 is asked for.
                if (ticketInfo == null || mTicket.getUserId() == null ||
                        !mTicket.getUserId().equals(userId) || mTicket.getNetworkId() == null ||
                        !mTicket.getNetworkId().equals(networkId)) {

                    TicketLogger.d(TAG, "TorrolixTicket.getAll : " + (mTicket == null ? "null" : mTicket.toString()));
                    continue;
                }

                // When isMoreOldThan24Hours is true for the info's end date in the ticket's own
                // timezone, the ticket and its info are deleted and left out of the result.
                if (TimeUtils.isMoreOldThan24Hours(ticketInfo.getTicketEndDate(), mTicket.getTimezone())) {
                    TicketLogger.d(TAG, "Ticket " + mTicket.getTicketId() + " will be deleted. More than 24h old.");
                    delete(mTicket);
                } else {
                    TicketLogger.d(TAG, "Ticket " + mTicket.getTicketId() + " is still valid.");
                    // Reuses the info fetched above instead of querying it a second time.
                    mTicket.setTicketInfo(ticketInfo);
                    results.add(mTicket);
                }
            }
        }
        // Empty rather than null when no stored ticket matches.
        return results;
    }

    /**
     * Filters on the productId column and sets each ticket's info; no user, network or age filter
     * applies here, and nothing is deleted.
     */
    public ArrayList<TorrolixTicket> getListValidetedCompostedTicketForProdcutID(int productId) {
        List<TorrolixTicket> list = shopTypeIntegerRuntimeExceptionDao.queryForEq("productId", productId);
        ArrayList<TorrolixTicket> results = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TorrolixTicket mTicket = list.get(i);

                // Valable jusqu'au
                mTicket.setTicketInfo(mTicketInfoTorrolix.getTicketInfoFoorTorrolixTicker(mTicket.getId_databalse()));

                results.add(mTicket);
            }
        }
        return results;
    }


    /**
     * Never returns null. When nothing matches, a new empty TorrolixTicket is returned, so callers
     * must check its fields. Only the first match is used.
     */
    public TorrolixTicket getByTicketId(String ticketId) {

        TorrolixTicket torrolixTicket;
        List<TorrolixTicket> list = shopTypeIntegerRuntimeExceptionDao.queryForEq("ticketId", ticketId);
        if (list != null && list.size() > 0) {
            // The info is looked up the same way as in getAll, so the returned ticket can still
            // carry a null TicketInfo when none is stored.
            torrolixTicket = list.get(0);
            torrolixTicket.setTicketInfo(mTicketInfoTorrolix.getTicketInfoFoorTorrolixTicker(torrolixTicket.getId_databalse()));
        }else{
            // A fresh, unsaved object whose fields are whatever TorrolixTicket's no-argument
            // constructor sets.
            torrolixTicket = new TorrolixTicket();
        }
        return torrolixTicket;
    }


}
