/*
 * Callback contract with two no-argument click handlers, one for upload and one for scan.
 */
package fr.torrolix.grandlac.listeners;

public interface ActionListener {

    void onUploadClick();

    void onScanClick();
}
