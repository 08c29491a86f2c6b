/*
 * Reads and writes NetworkLocation rows through one ORMLite DAO. NetworkDaoImpl uses this class to
 * store a network's location and to find it again when loading networks.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.NetworkLocationDao;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Network;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NetworkLocationDaoImpl extends RootDao implements GeneralDao<NetworkLocation>, NetworkLocationDao {

    private RuntimeExceptionDao<NetworkLocation, Integer> mNetworkLocationDao;

    public NetworkLocationDaoImpl(Context context) throws SQLException {
        super(context);
        this.mNetworkLocationDao = mDbHelper.getNetworkLocationDao();
    }

    @Override
    public void save(NetworkLocation object) {
        this.mNetworkLocationDao.createOrUpdate(object);
    }

    @Override
    public void deleteAll() {
        // Loads every row with queryForAll and deletes them all in one collection delete.
        this.mNetworkLocationDao.delete(getAll());
    }

    @Override
    public void delete(NetworkLocation object) {
        this.mNetworkLocationDao.delete(object);
    }

    @Override
    public List<NetworkLocation> getAll() {
        return this.mNetworkLocationDao.queryForAll();
    }

    @Override
    public NetworkLocation getByID(int ID) {
        return null;
    }

    @Override
    public void saveAll(NetworkLocation networkLocation, Network network) {
        // Copies the network's networkId onto the location before writing it; nothing else links
        // the two rows here.
        networkLocation.setNetworkId(network.getNetworkId());
        this.save(networkLocation);
    }

    @Override
    public ArrayList<NetworkLocation> getLocationFromNetworkId(String id) {
        // Matches on the id_databalse column, so a caller passes a database id as a string, for
        // example "3" for a network whose id_databalse is 3. The cast assumes queryForEq returns
        // an ArrayList.
        return (ArrayList<NetworkLocation>) this.mNetworkLocationDao.queryForEq("id_databalse",String.valueOf(id));
    }
}
