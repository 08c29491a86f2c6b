/*
 * Stores Network rows, each with one NetworkLocation, through two ORMLite DAOs; the location DAO
 * is built in the constructor. A save writes the network and then hands its location to
 * NetworkLocationDaoImpl, which stamps it with the network's networkId. Reads load networks and
 * attach the first location whose id_databalse equals the network's id_databalse.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.INetworkdao;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Network;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NetworkDaoImpl extends RootDao implements GeneralDao<Network>, INetworkdao {

    private RuntimeExceptionDao<Network, Integer> mNetworkDao;

    NetworkLocationDaoImpl mNetworkLocationDao;

    public NetworkDaoImpl(Context context) throws SQLException {
        super(context);
        this.mNetworkDao = mDbHelper.getNetworkReponseDaoa();
        mNetworkLocationDao = new NetworkLocationDaoImpl(context);
    }

    @Override
    public void save(Network object) {
        this.mNetworkDao.createOrUpdate(object);
        // The location is stored after the network, and getNetworkLocation() must not be null
        // because the location DAO calls a setter on it.
        mNetworkLocationDao.saveAll(object.getNetworkLocation(),object);
    }

    @Override
    public void deleteAll() {
        this.mNetworkDao.delete(getAll());
        // Also empties the whole location table, including locations that matched no network.
        mNetworkLocationDao.deleteAll();
    }

    @Override
    public void delete(Network object) {
        this.mNetworkDao.delete(object);
    }

    @Override
    public List<Network> getAll() {
        // The cast assumes queryForAll returns an ArrayList; any other List type would throw
        // ClassCastException.
        ArrayList<Network> mResult =(ArrayList<Network>) this.mNetworkDao.queryForAll();
        for (final Network mNetwork : mResult){
            List<NetworkLocation> mLocations = mNetworkLocationDao.getLocationFromNetworkId(String.valueOf(mNetwork.getId_databalse()));
            // Only the first matching location is kept. A network with none keeps the location
            // value loaded from its own row.
            if (!mLocations.isEmpty()) mNetwork.setNetworkLocation(mLocations.get(0));
        }

        return mResult;
    }

    @Override
    public Network getByID(int ID) {
        return null;
    }

    @Override
    public void saveAll(Network network,NetworkLocation networkLocation) {
        network.setNetworkLocation(networkLocation);
        this.save(network);
    }

    @Override
    public ArrayList<Network> getNetworkById(String networkId) {


        // networkId is matched as a string, and each match gets its location the same way as in
        // getAll.
        List<Network> result = this.mNetworkDao.queryForEq("networkId", String.valueOf(networkId));

        for (final Network mNetwork : result){
            List<NetworkLocation> mLocations = mNetworkLocationDao.getLocationFromNetworkId(String.valueOf(mNetwork.getId_databalse()));
            if (!mLocations.isEmpty()) mNetwork.setNetworkLocation(mLocations.get(0));
        }
        return (ArrayList<Network>)result;
    }

}
