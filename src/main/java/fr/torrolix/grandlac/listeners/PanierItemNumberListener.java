/*
 * Callback contract to change the count of the item at a position, or to delete that item.
 */
package fr.torrolix.grandlac.listeners;

public interface PanierItemNumberListener {

    void changePanierItem(int position, int number);

    void deletePanierItem(int position);
}
