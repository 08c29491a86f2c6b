/*
 * Two-way contract. One method stores a chosen value for a field id, and the other returns a
 * stored value looked up by field id and label.
 */
package fr.torrolix.grandlac.listeners;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;

public interface ShopItemFieldValueSetListener {

    void selectValueForField(String idField, String idValue, Values label);

    String getSelectValuaqeForField(String idField, String libelleValue);

}
