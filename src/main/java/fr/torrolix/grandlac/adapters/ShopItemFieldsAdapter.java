/*
 * Shows the fields of one shop item as editable rows in the first payment step. The fields list is
 * read from the ShopItem when the adapter is built. The ShopItemFieldValueSetListener is handed to
 * each holder when it is created, so every row reports values to the same listener, and binding
 * supplies the shop item, the field, the position and the last row's index.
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
import fr.torrolix.grandlac.listeners.ShopItemFieldValueSetListener;
import fr.torrolix.grandlac.viewholder.ShopItemFieldsViewHolder;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import java.util.List;

public class ShopItemFieldsAdapter extends RecyclerView.Adapter<ShopItemFieldsViewHolder> {
    private static final String TAG = "ShopItemFieldsA";
    private List<Fields> items;
    private ShopItemFieldValueSetListener listener;
    private Context context;
    private ShopItem shopItem;

    public ShopItemFieldsAdapter(Context context, ShopItem shopItem, ShopItemFieldValueSetListener listener) {
        this.shopItem = shopItem;
        // shopItem must be non-null. The fields reference is read once and used for both the count
        // and binding.
        items = shopItem.getFields();
        this.listener = listener;
        this.context = context;
    }

    public ShopItemFieldsAdapter(Context context, ShopItem shopItem) {
        this.shopItem = shopItem;
        items = shopItem.getFields();
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ShopItemFieldsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_payment_step1_shopitem_fields, parent, false);
        // The listener is fixed when the holder is created, not when it is bound, so recycled
        // holders keep the adapter's listener.
        return new ShopItemFieldsViewHolder(view, listener);
    }


    @Override
    public void onBindViewHolder(@NonNull ShopItemFieldsViewHolder holder, int position) {
        // A position beyond the list leaves the holder unbound and logs an error.
        if(items != null && items.size() > position) {
            // getItemCount()-1 is the index of the last row, for example 4 fields give 3.
            holder.bindViewHolder(shopItem, items.get(position), position, getItemCount()-1);
        }
        else{
            Logger.INSTANCE.e(TAG, "Should not have empty data in ShopItemFieldsAdapter::onBindViewHolder");
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
