/*
 * Declares one callback that receives a NavigationDrawerItemInterface item to open.
 */
package fr.torrolix.grandlac.callback;

import fr.torrolix.grandlac.config.NavigationDrawerItemInterface;

public interface NavigationDrawerItemClickListener {
    void openSelectMenuItem(NavigationDrawerItemInterface item);
}
