/*
 * Cart adapter for the first payment step. Rows use view_holder_payment_step1 and a
 * CartViewHolderStep1 wired to both a CartItemListener and a ShopItemFieldValueSetListener. Item
 * binding and the total come from AbstractCartItemsAdapter.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.grandlac.listeners.ShopItemFieldValueSetListener;
import fr.torrolix.grandlac.viewholder.CartViewHolderStep1;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;

import java.util.List;

public class CartItemsAdapterStep1 extends AbstractCartItemsAdapter<CartViewHolderStep1> {


    private CartItemListener listener;
    private ShopItemFieldValueSetListener shopItemFieldValueSetListener;



    public CartItemsAdapterStep1(List<PanierItem> items, Context context, CartItemListener listener
            , ShopItemFieldValueSetListener shopItemFieldValueSetListener) {
        super(items, context);
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.shopItemFieldValueSetListener = shopItemFieldValueSetListener;
        // Recomputes the same total that the superclass constructor already produced from the same
        // list.
        updateTotal();
    }

    @Override
    public CartViewHolderStep1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_payment_step1, parent, false);
        return new CartViewHolderStep1(view, listener, shopItemFieldValueSetListener);
    }


}
