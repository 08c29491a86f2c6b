/*
 * Wraps a map from string keys to collections of ShopType; toString delegates to the map's own
 * toString, so it prints shopType=null when no map has been set.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

import java.util.Collection;
import java.util.Map;

public class MapOfList {

    private Map<String, Collection<ShopType>> shopType;

    public MapOfList() {
    }

    public Map<String, Collection<ShopType>> getShopType() {
        return shopType;
    }

    public void setShopType(Map<String, Collection<ShopType>> shopType) {
        this.shopType = shopType;
    }

    @Override
    public String toString() {
        return "MapOfList{" +
                "shopType=" + shopType +
                '}';
    }

}
