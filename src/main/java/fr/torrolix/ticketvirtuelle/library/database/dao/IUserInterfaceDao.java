/*
 * Empty marker interface that declares no methods.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

public interface IUserInterfaceDao {

}
