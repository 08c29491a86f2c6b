/*
 * Single-method callback passing a custom identifier string to the receiver's pickJustificatifs
 * handler.
 */
package fr.torrolix.grandlac.listeners;

public interface PickJustificatfListener {

    void pickJustificatifs(String customId);
}
