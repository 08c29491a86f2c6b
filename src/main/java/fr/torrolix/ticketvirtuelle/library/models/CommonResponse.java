/*
 * Base of server reply models: holds a CommonError that subclasses such as the card-list Response
 * inherit.
 */
package fr.torrolix.ticketvirtuelle.library.models;

public class CommonResponse {
    private CommonError error;
    private String errorMessage;

    public CommonError getError() {
        return error;
    }

    public void setError(CommonError error) {
        this.error = error;
    }
}
