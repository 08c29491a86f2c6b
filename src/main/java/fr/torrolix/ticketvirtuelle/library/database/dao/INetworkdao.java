/*
 * Saves a Network along with a NetworkLocation, and returns as a list the Network records matching
 * a string identifier.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.networkresponse.Network;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkLocation;

import java.util.ArrayList;

public interface INetworkdao {

    public void saveAll(Network network, NetworkLocation locationNetwork);

    public ArrayList<Network> getNetworkById(String reseauId);
}
