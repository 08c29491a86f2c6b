/*
 * Persists users together with their address, documents and parent record through four ORMLite
 * DAOs, and reads them back by user id, by database id or ordered by parent status. save runs the
 * whole write in one transaction inside a block synchronized on a string literal: it stamps the
 * current user's email, writes the user, writes the children, then writes the user again.
 * Documents are replaced rather than merged, because the user's existing document rows are deleted
 * before the new ones are created. The query helpers catch SQLException, print the stack trace and
 * return null.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IUserInterfaceDao;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserParent;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class UserDaoImpl extends RootDao implements GeneralDao<User>, IUserInterfaceDao {

    /**
     * client Dao
     */
    private RuntimeExceptionDao<User, Integer> mUseDao = mDbHelper.getUserDao();

    /**
     * Adresse Dao
     */
    private RuntimeExceptionDao<UserAddress, Integer> mUserAdresse = mDbHelper.getUserAdresseDao();

    /**
     * Parent Dao
     */
    private RuntimeExceptionDao<UserParent, Integer> mUserParent = mDbHelper.getUserParentDao();

    /**
     * User Documents
     */
    private RuntimeExceptionDao<UserDocument, Integer> mUserDocument = mDbHelper.getUserDocumentDao();

    /**
     * Constructor
     */
    public UserDaoImpl(Context context) throws SQLException {
        super(context);
    }

    /**
     * SAve user and associates data
     */
    @Override
    public void save(final User object) {
        // serialize inserts and run them in a single transaction
        if (object != null){
            // String literals are interned, so this lock is shared with any code in the JVM that
            // synchronizes on the same literal, and concurrent saves run one at a time.
            synchronized ("dblock") {
                try {
                    // callInTransaction commits when call returns and rolls back if it throws. A
                    // failure reaches the SQLException handler below.
                    TransactionManager.callInTransaction(mUseDao.getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            // The current user's email from DataHelper replaces whatever the
                            // object carried. This step is skipped when there is no current user.
                            if(DataHelper.getCurrentUser() != null) {
                                object.setUserMail(DataHelper.getCurrentUser().getEmail());
                            }
                            // The first write gives the user a row and an id, which the address,
                            // document and parent rows then reference.
                            mUseDao.createOrUpdate(object);
                            if (object != null) {

                                if (object.getAddress() != null) {
                                    UserAddress adresse = object.getAddress();
                                    adresse.setUser(object);
                                    mUserAdresse.createOrUpdate(adresse);
                                }
                                // Documents are replaced only when the incoming collection is
                                // non-empty. A null or empty collection leaves the stored
                                // documents untouched.
                                if (object != null && object.getDocuments() != null && object.getDocuments() != null) {
                                Collection<UserDocument> users = object.getDocuments();
                                if (users != null && !users.isEmpty()) {
                                    // Deleting the stored documents first means that saving the
                                    // same user twice does not duplicate its document rows.
                                    List<UserDocument> lstUserDocs = getUserDocuments(object);
                                    if (lstUserDocs != null && !lstUserDocs.isEmpty())
                                        mUserDocument.delete(lstUserDocs);

                                    for (UserDocument userDocument : users) {
                                        userDocument.setUser(object);
                                        mUserDocument.create(userDocument);

                                    }
                                }
                                }

                                // A parent record is stored only for a user whose getParent is
                                // false and who has a UserParent attached.
                                if (!object.getParent() && object.getUserParent() != null) {
                                    object.getUserParent().setUser(object);
                                    mUserParent.createOrUpdate(object.getUserParent());
                                }

                            }
                            // Writes the user again after its children have been saved.
                            mUseDao.createOrUpdate(object);

                            return null;

                        }
                    });

                } catch (SQLException e) {
                    // The error is printed but not rethrown, so the caller is not told that the
                    // save failed.
                    e.printStackTrace(System.err);
                }


            }
        }

    }

    /**
     * Delete all inserted users from the database.
     */
    @Override
    public void deleteAll() {
        mUseDao.delete(getAll());
    }

    /**
     * @param object User to delete.
     */
    @Override
    public void delete(User object) {
        mUseDao.delete(object);
    }

    /**
     * Delete user according to its user ID.
     */
    public void deleteByUserId(String userID) {
        // Deletes each matching user row one at a time. If nothing matches, nothing happens.
        List<User> userList = getUsersByUserId(userID);
        if (userList != null && userList.size() > 0) {
            for (User user : userList) {
                delete(user);
            }
        }
    }

    /**
     * @return List of all exit users.
     */
    @Override
    public List<User> getAll() {
        return mUseDao.queryForAll();
    }

    public List<UserAddress> getAddress() {
        return mUserAdresse.queryForAll();
    }

    public List<UserParent> getParent() {
        return mUserParent.queryForAll();
    }

    @Override
    public User getByID(int id) {
        return null;
    }

    /**
     * Get users by Common user id.
     *
     * @param userID user ID
     * @return List of users
     */
    public List<User> getUsersByUserId(String userID) {
        try {
            // For each matching user, the first address row linked by database id is attached in
            // memory. Users with no address row keep the address they already held.
            List<User> users = mUseDao.queryBuilder().where().
                    eq("userId", userID).query();
            if (users != null && !users.isEmpty()) {
                for (User mUser : users) {
                    List<UserAddress> addresseLst = mUserAdresse.queryForEq("user_id", mUser.getId_database());
                    if (addresseLst != null && !addresseLst.isEmpty()) {
                        mUser.setAddress(addresseLst.get(0));
                    }
                }


            }
            return users;
        } catch (SQLException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public User getUsersByDatabaseId(int id_database) {
        try {
            // Returns the first row with that database id, or null if there is none.
            List<User> users = mUseDao.queryBuilder().where().eq("id_databalse", id_database).query();
            if (users != null && !users.isEmpty() ) {
                return users.get(0);
            }
            return null;
        } catch (SQLException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public List<User> getOtherUsersByUserId(String userID) {
        try {
            List<User> users = mUseDao.queryBuilder().where().
                    ne("userId", userID).query();
            return users;
        } catch (SQLException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }


    /**
     * Get all users, parents first.
     */
    public List<User> getAllUsers() {
        try {
            // Sorts isParent in descending order, so rows with true come before rows with false.
            List<User> users = mUseDao.queryBuilder().orderBy("isParent", false).query();
            return users;
        } catch (SQLException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public List<UserDocument> getUserDocuments(User user) {

        // Matches on the user's local database id, so the user must already have been saved.
        return mUserDocument.queryForEq("user_id", user.getId_database());

    }

    /**
     * A null user gives null. Otherwise the first parent row linked to the user's database id is
     * returned, or null if there is none.
     */
    public UserParent getParentUser(User user) {
        if (user == null) {
            return null;
        }
        List<UserParent> users = mUserParent.queryForEq("user_id", user.getId_database());
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }
        return null;
    }
}
