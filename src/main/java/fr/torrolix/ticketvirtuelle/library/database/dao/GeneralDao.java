/*
 * Generic persistence contract: save one element, delete one or all, list all, and look up by
 * integer id.
 */
package fr.torrolix.ticketvirtuelle.library.database.dao;

import java.util.List;

public interface GeneralDao<T> {

    public void save(T element);
    public void deleteAll();
    public void delete(T element);
    public List<T> getAll();
    public T getByID(int id);

}
