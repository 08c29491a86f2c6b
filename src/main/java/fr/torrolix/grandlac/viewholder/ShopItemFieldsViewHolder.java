/*
 * Renders one product field as a dropdown with a hint label, used inside the cart's field list.
 * bindViewHolder acts only on fields whose type is SELECT, trimmed and in any case, and passes
 * them to processSelectField. That method builds the choices, reports selections to the listener,
 * restores any earlier choice the listener returns and sets the divider style. Other field types
 * leave the row as it was.
 */
package fr.torrolix.grandlac.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.ShopItemFieldValueSetListener;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;

import java.util.ArrayList;
import java.util.List;

import me.srodrigo.androidhintspinner.HintAdapter;
import me.srodrigo.androidhintspinner.HintSpinner;

public class ShopItemFieldsViewHolder extends RecyclerView.ViewHolder {

    Spinner fieldChoices;
    View shortDivider;
    View longDivider;
    ShopItem shopItem = null;
    /**
     * Rebuilt on each SELECT bind in the same order as the field's values, so a spinner index maps
     * straight back into field.getValues().
     */
    List<String> spinnerChoices = null;

    private ShopItemFieldValueSetListener listener;

    private Context context;


    /**
     * The listener must be non-null: it is called both when the user picks a value and to read
     * back the stored one.
     */
    public ShopItemFieldsViewHolder(View itemView, ShopItemFieldValueSetListener listener) {
        super(itemView);
        context = itemView.getContext();

        this.listener = listener;

        fieldChoices = itemView.findViewById(R.id.field_choices);
        shortDivider = itemView.findViewById(R.id.view_holder_panier_fields_divider_short);
        longDivider = itemView.findViewById(R.id.view_holder_panier_fields_divider_long);
    }


    public void bindViewHolder(ShopItem shopItem, Fields fields, int position, int dataSize) {

        if (shopItem != null && fields != null) {

            if (fields.getType() != null) {
                this.shopItem = shopItem;

                if (fields.getType().trim().equalsIgnoreCase("SELECT")) {
                    //Select type
                    processSelectField(fields, position, dataSize);
                }
            }
        }
    }

    /**
     * This method will process "SELECT" type fields
     */
    private void processSelectField(final Fields field, int position, int dataSize) {
        if (field == null) {
            return;
        }
        if (field.getValues() != null && !field.getValues().isEmpty()) {

            spinnerChoices = new ArrayList<>();

            for (Values values : field.getValues()) {
                spinnerChoices.add(values.getValues());
            }


            String label = field.getLabel();

            // A mandatory flag of "1" puts "(*) " before the label, so "Size" becomes "(*) Size".
            if (field.getMandatory() != null && field.getMandatory().equalsIgnoreCase("1")) {
                label = "(*) " + field.getLabel();
            }


            HintAdapter hintAdapter = new HintAdapter(context, label, spinnerChoices);

            HintSpinner hintSpinner = new HintSpinner<>(fieldChoices, hintAdapter, new HintSpinner.Callback<String>() {
                @Override
                public void onItemSelected(int position, String itemAtPosition) {
                    listener.selectValueForField(shopItem.getShopItemId(), field.getId(), field.getValues().get(position));
                }
            });
            hintSpinner.init();


            // The stored choice is an id compared with each Values id. The first match is selected
            // in the spinner; null or no match leaves the selection as init set it.
            String valueForItem = listener.getSelectValuaqeForField(shopItem.getShopItemId(), field.getId());

            if (valueForItem != null) {
                for (int i = 0; i < field.getValues().size(); i++) {
                    if (field.getValues().get(i) != null && field.getValues().get(i).getId().equals(valueForItem)) {
                        fieldChoices.setSelection(i);
                        break;
                    }
                }
            }


            // With dataSize 3, position 2 gets the short divider; only a position equal to or
            // above dataSize switches to the long one.
            if (position < dataSize) {
                shortDivider.setVisibility(View.VISIBLE);
                longDivider.setVisibility(View.GONE);
            } else {
                shortDivider.setVisibility(View.GONE);
                longDivider.setVisibility(View.VISIBLE);
            }


            // Made visible only after a non-empty SELECT field has been set up; other cases leave
            // the spinner's visibility unchanged.
            fieldChoices.setVisibility(View.VISIBLE);
        }

    }
}
