/*
 * Callback pair that reports completion with any number of untyped results, or an error message.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

public interface CompletListener {
    void onComplete(Object... data);

    void onError(String error);
}
