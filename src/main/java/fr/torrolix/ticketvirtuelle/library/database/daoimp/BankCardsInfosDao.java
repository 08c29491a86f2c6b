/*
 * Persists EXTRA records through an ORMLite RuntimeExceptionDao taken from the shared
 * DatabaseHelper, following the GeneralDao contract; the DAO wraps SQLException in a
 * RuntimeException.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

import java.sql.SQLException;
import java.util.List;

public class BankCardsInfosDao extends RootDao implements GeneralDao<EXTRA> {

    private RuntimeExceptionDao<EXTRA, Integer> bankCardInfosDao;
    public BankCardsInfosDao(Context context) throws SQLException {
        super(context);
        bankCardInfosDao = mDbHelper.getbankCardInfosDao();
    }

    @Override
    public void save(EXTRA bankCardInfos) {
        // createOrUpdate inserts when no row has the object's id and updates the existing row
        // otherwise.
        bankCardInfosDao.createOrUpdate(bankCardInfos);
    }

    @Override
    public void deleteAll() {
        // Loads every row through getAll and then deletes them as one collection, so the table is
        // read once before it is cleared.
        bankCardInfosDao.delete(getAll());
    }

    @Override
    public void delete(EXTRA bankCardInfos) {
        bankCardInfosDao.delete(bankCardInfos);
    }

    @Override
    public List<EXTRA> getAll() {
        List<EXTRA> list = bankCardInfosDao.queryForAll();
        return list;
    }

    @Override
    public EXTRA getByID(int id) {
        return null;
    }
}
