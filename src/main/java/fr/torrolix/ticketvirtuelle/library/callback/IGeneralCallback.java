/*
 * Success and error callbacks, each offered with and without a message string.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

public interface IGeneralCallback {


    void successRequest(String succesMessage);

    void successRequest();

    void errorRequest(String errorMessage);

    void errorRequest();


}
