/*
 * Persists MyCard entities through an ORMLite RuntimeExceptionDao taken from the shared
 * DatabaseHelper: save upserts, getAll reads the whole table, and deleteAll removes whatever
 * getAll currently returns.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.ICardDao;
import fr.torrolix.ticketvirtuelle.library.models.MyCard;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class MyCardDao extends RootDao implements GeneralDao<MyCard>, ICardDao {

    // Object for persisting to database
    private RuntimeExceptionDao<MyCard, Integer> mMyCardDao;

    public MyCardDao(Context context) throws SQLException {
        super(context);
        mMyCardDao = mDbHelper.getMyCardDao();
    }

    @Override
    public void save(MyCard pMyCard) {
        // createOrUpdate chooses insert or update by whether a row with the same id already
        // exists.
        mMyCardDao.createOrUpdate(pMyCard);
    }

    @Override
    public void deleteAll() {
        // No emptiness check precedes the delete, so an empty table still reaches
        // mMyCardDao.delete with an empty list.
        mMyCardDao.delete(getAll());
    }

    @Override
    public void delete(MyCard pMyCard) {
        mMyCardDao.delete(pMyCard);
    }

    @Override
    public List<MyCard> getAll() {
        List<MyCard> list = mMyCardDao.queryForAll();
        return list;
    }

    @Override
    public MyCard getByID(int id) {
        return null;
    }

    @Override
    public void saveAll(Collection<MyCard> myCardCollection) {

    }
}
