package fr.torrolix.grandlac.callback;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

/**
 * Event carrying the shop item whose detail page should open, posted by "voir plus" on a row.
 */
public class ShowPageDetail {
    ShopItem mItem;

    /**
     * The second argument is always null at the callers and is not kept.
     */
    public ShowPageDetail(ShopItem mItem, Object unused) {
        this.mItem = mItem;
    }

    public ShopItem getItem() {
        return mItem;
    }
}
