/*
 * Saves a NetworkLocation tied to a Network, and returns all locations stored for a network, found
 * by its string id.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Network;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkLocation;

import java.util.ArrayList;

public interface NetworkLocationDao {

    public void saveAll(NetworkLocation mNetworkLocation, Network network);

    public ArrayList<NetworkLocation> getLocationFromNetworkId(String networkId);
}
