/*
 * Reads, deletes and stores UserDocument rows through the document DAO of the database helper
 * inherited from RootDao, matching rows by the user_id column.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp

import android.content.Context
import com.j256.ormlite.table.TableUtils
import fr.torrolix.ticketvirtuelle.library.database.RootDao
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument
import java.sql.SQLException
import timber.log.Timber

class UserDocumentDao(context: Context) : RootDao(context) {

    /**
     * Returns null when the query throws SQLException and an empty list when no rows match, so
     * callers can tell a failure from no documents.
     */
    fun getDocuments(userId: Int): List<UserDocument>? {
        return try {
            mDbHelper.documentDao.queryBuilder().where().eq("user_id", userId).query()
        } catch (e: SQLException) {
            Timber.e(e)
            null
        }
    }

    /**
     * Clears the whole table for every user, and unlike the other methods lets SQLException reach
     * the caller.
     */
    @Throws(SQLException::class)
    fun deleteAll() {
        TableUtils.clearTable(mDbHelper.connectionSource, UserDocument::class.java)
    }

    /**
     * Deletes only rows whose user_id equals user.id_database and returns how many were removed,
     * or 0 when there were none.
     */
    fun deleteAll(user: User): Int {
        var result = 0

        val list = mDbHelper.documentDao.queryForEq("user_id", user.id_database)

        if (!list.isNullOrEmpty()) {
            result = mDbHelper.documentDao.delete(list)
        }
        return result
    }

    /**
     * Saves each document on its own, so a failing row is logged and skipped while the others are
     * still written.
     */
    fun saveAll(userDocuments: List<UserDocument>) {
        for (document in userDocuments) {
            try {
                mDbHelper.documentDao.createOrUpdate(document)
            } catch (e: SQLException) {
                Timber.e(e)
            }
        }
    }
}
