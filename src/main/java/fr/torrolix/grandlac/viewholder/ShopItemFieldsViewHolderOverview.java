/*
 * Shows one product field of a shop item in a list row: the field label becomes the hint, and the
 * display text of the chosen option is filled in when one is stored. The choice is looked up in a
 * nested map, keyed first by shop item id and then by field id, which holds the chosen option id.
 * If the stored id matches none of the field's options, the hint colour changes instead of any
 * text being set. A divider below the row is shown or hidden from the row's position compared with
 * the given size.
 */
package fr.torrolix.grandlac.viewholder;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import fr.torrolix.grandlac.R;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;

import java.util.HashMap;

public class ShopItemFieldsViewHolderOverview extends RecyclerView.ViewHolder {

    ShopItem shopItem = null;
    TextInputLayout fieldChoicesLayout;
    EditText fieldChoices;
    View longDivider;
    private Context context;

    public ShopItemFieldsViewHolderOverview(View itemView) {
        super(itemView);
        context = itemView.getContext();
        fieldChoices = (EditText) itemView.findViewById(R.id.payment4_field);
        fieldChoicesLayout = (TextInputLayout) itemView.findViewById(R.id.payment4_fieldInputLayout);
        longDivider = itemView.findViewById(R.id.view_holder_panier_fields_divider_long);
    }


    /**
     * fieldsValueShop maps shopItemId to a map of fieldId to the chosen option id. When the outer
     * map is null, only the hint, the divider and the visibility are set.
     */
    public void bindViewHolder(HashMap<String, HashMap<String, String>> fieldsValueShop, ShopItem shopItem, Fields field, int position, int size) {

        fieldChoices.setHint(field.getLabel());

        if (fieldsValueShop != null) {
            HashMap<String, String> hashItemShop = fieldsValueShop.get(shopItem.getShopItemId());

            String value = hashItemShop.get(field.getId());
            if (value != null) {
                // test des values pour affichage
                boolean isFound = false;
                // Options are tried in list order and the first whose id equals the stored value
                // wins. Its text fills the field, and the label moves to the floating hint of the
                // layout.
                for (Values value1 : field.getValues()) {
                    if (value1.getId() != null && value1.getId().equals(value)) {
                        fieldChoicesLayout.setHint(field.getLabel());
                        fieldChoicesLayout.setHintEnabled(true);
                        fieldChoices.setText(value1.getValues());
                        isFound = true;
                        break;
                    }
                }
                // A stored id that matches no option leaves the text as it was and recolours only
                // the hint.
                if (!isFound) {
                    fieldChoices.setHintTextColor(context.getResources().getColor(R.color.tickets_c2));
                }
            }
        }

        // For example, position 1 with size 3 shows the long divider, while position 3 with size 3
        // hides it.
        if (position < size) {
            longDivider.setVisibility(View.VISIBLE);
        } else {
            longDivider.setVisibility(View.GONE);
        }

        fieldChoices.setVisibility(View.VISIBLE);
    }

}
