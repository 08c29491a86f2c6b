/*
 * Declares bulk saving of a collection of MyCard objects.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import fr.torrolix.ticketvirtuelle.library.models.MyCard;

import java.util.Collection;

public interface ICardDao {

    public void saveAll(Collection<MyCard> myCardCollection);
}
