/*
 * Single-method callback asking the receiver to delete the item at a given list position.
 */
package fr.torrolix.grandlac.listeners;

public interface CartItemListener {

    void deletePanierItem(int position);
}
