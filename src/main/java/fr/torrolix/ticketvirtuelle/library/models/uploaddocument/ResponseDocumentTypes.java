/*
 * Holder for the DocumentType list inside a documents reply; its setter is named setDocumentTypes
 * though it writes the documents field that getDocuments returns.
 */
package fr.torrolix.ticketvirtuelle.library.models.uploaddocument;

import fr.torrolix.ticketvirtuelle.library.models.DocumentType;

import java.util.List;

public class ResponseDocumentTypes {

    private List<DocumentType> documents;

    public ResponseDocumentTypes() {
    }

    public List<DocumentType> getDocuments() {
        return documents;
    }

    public void setDocumentTypes(List<DocumentType> documents) {
        this.documents = documents;
    }
}
