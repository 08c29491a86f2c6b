/*
 * Stores DocumentType records in the local database through an ORMLite RuntimeExceptionDao
 * obtained from the shared DatabaseHelper, and implements the generic DAO contract plus an empty
 * marker interface.
 */
package fr.torrolix.ticketvirtuelle.library.database.daoimp;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.database.RootDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.GeneralDao;
import fr.torrolix.ticketvirtuelle.library.database.dao.IProfileDocumentsInterfaceDao;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;

import java.sql.SQLException;
import java.util.List;

public class DocumentsTypeDaoImpl extends RootDao implements GeneralDao<DocumentType>, IProfileDocumentsInterfaceDao {

    private RuntimeExceptionDao<DocumentType, Integer> mDocumentsDao;

    public DocumentsTypeDaoImpl(Context context) throws SQLException {
        super(context);
         mDocumentsDao = mDbHelper.getDocumentsTypeDao();
    }

    @Override
    public void save(DocumentType pDocumentType) {

        // Inserts when no row has this id, and updates the existing row otherwise.
        mDocumentsDao.createOrUpdate(pDocumentType);
    }

    @Override
    public void deleteAll() {

        List<DocumentType> documentTypeList = getAll();

        // Skips the delete when the query gives null or an empty list, so no delete is issued
        // against an empty table.
        if (documentTypeList != null && !documentTypeList.isEmpty()){
            mDocumentsDao.delete(getAll());
        }
        
    }

    @Override
    public void delete(DocumentType pDocumentType) {
        mDocumentsDao.delete(pDocumentType);
    }

    @Override
    public List<DocumentType> getAll() {
        // queryForAll returns every stored row; an empty table yields an empty list.
        List<DocumentType> list = mDocumentsDao.queryForAll();
        return list;
    }

    @Override
    public DocumentType getByID(int id) {
        return null;
    }
}
