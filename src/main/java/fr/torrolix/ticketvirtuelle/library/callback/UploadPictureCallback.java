/*
 * Receives a result string on success, or a message string on failure.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

public interface UploadPictureCallback {


    void onSucessus(String result);

    void errorSuccess(String message);

}
