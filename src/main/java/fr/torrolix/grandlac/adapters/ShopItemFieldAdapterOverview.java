/*
 * Shows every field of one shop item as a read-only overview row. The field list is taken from the
 * ShopItem when the adapter is built. Each row receives the shared user-choices map, the shop
 * item, its field, its position and the last row's index, and the holder works out what to display
 * from these.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.viewholder.ShopItemFieldsViewHolderOverview;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.HashMap;
import java.util.List;

public class ShopItemFieldAdapterOverview extends RecyclerView.Adapter<ShopItemFieldsViewHolderOverview> {
    private static final String TAG = "ShopItemFieldAO";
    private List<Fields> items;
    private Context context;
    private ShopItem shopItem;
    /**
     * A nested map shared with every holder. The adapter passes it on unchanged and never reads it
     * itself.
     */
    HashMap<String, HashMap<String, String>> userChoices;

    public ShopItemFieldAdapterOverview(Context context, ShopItem shopItem,HashMap<String, HashMap<String, String>> userChoices) {
        this.shopItem = shopItem;
        // shopItem must be non-null. The fields list is fetched once and that reference is kept
        // for counting and binding.
        items = shopItem.getFields();
        this.userChoices = userChoices;
        this.context = context;
    }

    @NonNull
    @Override
    public ShopItemFieldsViewHolderOverview onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_payment_step4_shopitem_fields_overview, parent, false);
        return new ShopItemFieldsViewHolderOverview(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ShopItemFieldsViewHolderOverview holder, int position) {
        // Guards against a position outside the list. In that case the holder keeps whatever it
        // showed before, and only an error is logged.
        if(items != null && items.size() > position) {
            // The last argument is the index of the last row. With three fields it is 2, so the
            // holder can tell whether it is the final row.
            holder.bindViewHolder(userChoices, shopItem , items.get(position), position, getItemCount()-1);
        }
        else{
            Logger.INSTANCE.e(TAG, "Should not have empty data in ShopItemFieldAdapterOverview::onBindViewHolder");
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
