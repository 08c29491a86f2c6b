/*
 * Marker interface with no methods, implemented by DocumentsTypeDaoImpl alongside GeneralDao.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

public interface IProfileDocumentsInterfaceDao {

}
