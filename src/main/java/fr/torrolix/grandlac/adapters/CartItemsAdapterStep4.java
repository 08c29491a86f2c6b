/*
 * Cart adapter for the fourth payment step, with rows from view_holder_payment_step4. It takes no
 * listener; each CartViewHolderStep4 receives the userChoices map instead.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.viewholder.CartViewHolderStep4;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class CartItemsAdapterStep4 extends AbstractCartItemsAdapter<CartViewHolderStep4> {

    /**
     * Two-level string-keyed map; the same map object is handed to every holder this adapter
     * creates.
     */
    protected HashMap<String, HashMap<String, String>> userChoices;



    public CartItemsAdapterStep4(HashMap<String, HashMap<String, String>> userChoices, List<PanierItem> items, Context context) {
        super(items, context);
        this.items = items;
        this.context = context;
        this.userChoices = userChoices;
        updateTotal();

    }

    @Override
    public CartViewHolderStep4 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_payment_step4, parent, false);
        return new CartViewHolderStep4(view, userChoices);
    }
}
