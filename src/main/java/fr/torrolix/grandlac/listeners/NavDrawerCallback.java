/*
 * Single-method callback that reports a clicked position as an int index.
 */
package fr.torrolix.grandlac.listeners;

public interface NavDrawerCallback {

    void OnclickPosition(int pos);
}
