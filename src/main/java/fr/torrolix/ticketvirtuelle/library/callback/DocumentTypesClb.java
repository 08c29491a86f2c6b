/*
 * Receives the outcome of loading document types, each with a Context: the list of DocumentType on
 * success, or an error string.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import android.content.Context;

import fr.torrolix.ticketvirtuelle.library.models.DocumentType;

import java.util.List;

public interface DocumentTypesClb {

    void documentTypesSuccess(Context context, List<DocumentType> documentTypeList);

    void documentTypesFailure(Context context, String error);
}
