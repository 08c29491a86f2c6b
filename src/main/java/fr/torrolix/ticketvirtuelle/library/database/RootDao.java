/*
 * Base class for the DAO classes, holding the Context and the DatabaseHelper from which subclasses
 * obtain their ORMLite DAOs.
 */
package fr.torrolix.ticketvirtuelle.library.database;

import android.content.Context;

import java.sql.SQLException;

public class RootDao {

    protected DatabaseHelper mDbHelper;
    protected Context mContext;

    /**
     * Fetches the helper through DatabaseHelper.getInstance, so subclasses can read mDbHelper in
     * their own constructors right after super(context).
     */
    public RootDao(Context mContext) throws SQLException {
        this.mContext = mContext;
        mDbHelper = DatabaseHelper.getInstance(mContext);
    }

    public DatabaseHelper getmDbHelper() {
        return mDbHelper;
    }

    /**
     * Replacing the helper after construction does not change the DAO objects that subclasses
     * already took from it in their constructors.
     */
    public void setmDbHelper(DatabaseHelper mDbHelper) {
        this.mDbHelper = mDbHelper;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
