/*
 * Declares two callbacks. One takes a product id, a ticket count, an ItemType and an optional
 * ShopItem. The other takes an optional ShopItem when moving to the document fragment.
 */
package fr.torrolix.grandlac.callback;

import fr.torrolix.grandlac.helper.ItemType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import io.reactivex.annotations.Nullable;

public interface ShopItemNumberListener {
    void
    addInPanier(int productId, int numberOfticket, ItemType shopItemType, @Nullable ShopItem item);

    void goToDocumentFragment(@Nullable ShopItem pShopItem);
}
