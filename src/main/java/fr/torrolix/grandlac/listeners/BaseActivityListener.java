/*
 * Marker interface that declares no methods, so implementing it adds no obligations.
 */
package fr.torrolix.grandlac.listeners;

public interface BaseActivityListener {

}
