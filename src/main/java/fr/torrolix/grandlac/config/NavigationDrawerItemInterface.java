package fr.torrolix.grandlac.config;

/**
 * All navigation drawer item objects will need to implement this interface
 */
public interface NavigationDrawerItemInterface {

    /**
     * Integer, so callers must null-check before unboxing.
     */
    Integer getViewId();

    Integer getTitle();
}
