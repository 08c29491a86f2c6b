package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IProfilStatusInterfaceDao;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;

import java.sql.SQLException;
import java.util.List;

/**
 * Class  implementing {@link GeneralDao} and {@link IProfilStatusInterfaceDao}.
 * This class executes User profile's status object queries, updates and inserts.
 */
public class ProfilStatusDaoImpl extends RootDao implements GeneralDao<Status>, IProfilStatusInterfaceDao {
    //Statut du pofils utilisateur  object DAO.
    private RuntimeExceptionDao<Status, Integer> mStatusDao = mDbHelper.getStatusDao();

    public ProfilStatusDaoImpl(Context context)throws SQLException{
        super(context);
    }

    /**
     * Insert or update status of the User profile.
     */
    @Override
    public void save(Status object) {
        // createOrUpdate inserts when the id has no row yet and updates that row otherwise.
        mStatusDao.createOrUpdate(object);
    }
    /**
     *Delete all User profile's status
     */
    @Override
    public void deleteAll() {
        List<Status> lstStatus = getAll();
        // Rows are only deleted when at least one exists; the list is queried again for the delete
        // call.
        if (lstStatus != null && !lstStatus.isEmpty()) {
            mStatusDao.delete(getAll());
        }
    }

    /**
     *Delete an User   profile's status
     */
    @Override
    public void delete(Status object) {
        mStatusDao.delete(object);
    }

    /**
     * Return list of all User profile's status
     */
    @Override
    public List<Status> getAll() {
        return mStatusDao.queryForAll();
    }

    /**
     * Lookup by ID is not supported; always returns null.
     */
    @Override
    public Status getByID(int id) {
        return null;
    }


}
