/*
 * Single-method callback that sets or clears the selected state of the item at a position.
 */
package fr.torrolix.grandlac.listeners;

public interface RadioButtonListener {

    void setSelect(int position, boolean select);
}
