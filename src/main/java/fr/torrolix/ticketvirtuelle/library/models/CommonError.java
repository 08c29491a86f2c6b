package fr.torrolix.ticketvirtuelle.library.models;

/**
 * The "error" object of a reply: a code and a message, as GeneralError reads them.
 */
public class CommonError extends GeneralError {

    /**
     * Same text as getMessage, under the name the Kotlin callers read.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
