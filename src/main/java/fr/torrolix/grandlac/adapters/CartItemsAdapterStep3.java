/*
 * Cart adapter for the third payment step. Rows are inflated from view_holder_payment_step3 and
 * bound by a CartViewHolderStep3 that reports to a CartItemListener; item binding and the total
 * come from AbstractCartItemsAdapter.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.grandlac.viewholder.CartViewHolderStep3;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;

import java.util.List;

public class CartItemsAdapterStep3 extends AbstractCartItemsAdapter<CartViewHolderStep3> {
    private CartItemListener listener;

    public CartItemsAdapterStep3(List<PanierItem> items, Context context, CartItemListener listener) {
        super(items, context);
        this.items = items;
        this.context = context;
        this.listener = listener;
        updateTotal();
    }

    @Override
    public CartViewHolderStep3 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_payment_step3, parent, false);
        // Every holder created shares the one listener passed to the constructor.
        return new CartViewHolderStep3(view, listener);
    }

}
